/*
 * Supplies, as a Callable, the canonical class name of the runtime class of the GameClient's
 * hypixelClass object.
 */
package app.strings;

import java.util.concurrent.Callable;

class ClassNameProvider implements Callable {
   final GameClient this$0;

   public Object callAsObject() {
      return this.call();
   }

   @Override
   public String call() {
      return this.this$0.hypixelClass.getClass().getCanonicalName();
   }

   ClassNameProvider(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }
}
