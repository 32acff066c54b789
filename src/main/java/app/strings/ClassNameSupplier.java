/*
 * Gives the canonical name of the runtime class of the GameClient's hypixelClass object, through
 * call or callAsObject.
 */
package app.strings;

import java.util.concurrent.Callable;

class ClassNameSupplier implements Callable {
   final GameClient this$0;

   ClassNameSupplier(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }

   @Override
   public String call() {
      return this.this$0.hypixelClass.getClass().getCanonicalName();
   }

   public Object callAsObject() {
      return this.call();
   }
}
