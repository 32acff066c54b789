/*
 * Returns the text of OpenGlHelper.describe() from call, and callAsObject hands that same String
 * back as an Object.
 */
package app.strings;

import java.util.concurrent.Callable;

class ExtraInfoSupplier implements Callable {
   final GameClient this$0;

   ExtraInfoSupplier(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }

   @Override
   public String call() {
      return OpenGlHelper.describe();
   }

   public Object callAsObject() {
      return this.call();
   }
}
