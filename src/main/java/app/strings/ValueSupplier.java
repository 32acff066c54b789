/*
 * Passes its stored GameClient to GameClient.describeState and gives back the resulting text
 * through call or callAsObject.
 */
package app.strings;

import java.util.concurrent.Callable;

class ValueSupplier implements Callable {
   final GameClient this$0;

   public Object callAsObject() {
      return this.call();
   }

   ValueSupplier(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }

   @Override
   public String call() {
      return GameClient.describeState(this.this$0);
   }
}
