/*
 * Future listener that disconnects a NetworkManager, passing the stored TextMessage, once the
 * watched Netty future completes.
 */
package app.strings;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

class OperationListener implements GenericFutureListener {
   final NetworkManager handler;
   final ServerContext2 owner;
   final TextMessage promise;

   OperationListener(ServerContext2 owner, NetworkManager handler, TextMessage promise) {
      super();
      this.owner = owner;
      this.handler = handler;
      this.promise = promise;
   }

   /**
    * The future's outcome is not checked, so the disconnect runs after success, failure or
    * cancellation alike.
    */
   public void operationComplete(Future future) {
      this.handler.disconnect(this.promise);
   }
}
