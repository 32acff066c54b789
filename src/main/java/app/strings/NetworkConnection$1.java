/*
 * Future listener that passes its stored message to the connection's current visitor as soon as
 * the future completes. The future's outcome is never checked, so this happens after both success
 * and failure.
 */
package app.strings;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

class NetworkConnection$1 implements GenericFutureListener {
   final TextMessage message;
   final NetworkManager connection;

   NetworkConnection$1(NetworkManager connection, TextMessage message) {
      this.connection = connection;
      this.message = message;
   }

   public void operationComplete(Future future) {
      this.connection.getVisitor().visit(this.message);
   }
}
