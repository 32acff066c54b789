/*
 * Callable that yields the text form of one NetworkManager when run.
 */
package app.strings;

import java.util.concurrent.Callable;

class ToStringCallable implements Callable {
   final ServerContext2 owner;
   final NetworkManager session;

   ToStringCallable(ServerContext2 owner, NetworkManager session) {
      super();
      this.owner = owner;
      this.session = session;
   }

   @Override
   public String call() {
      // Evaluated at call time, not at construction, so it reflects the session's state then.
      return this.session.toString();
   }
}
