package app.strings;

import java.util.concurrent.Callable;

class ValueSupplier implements Callable {
   final Minecraft2 this$0;

   public Object callAsObject() {
      return this.call();
   }

   ValueSupplier(Minecraft2 minecraft2) {
      this.this$0 = minecraft2;
   }

   @Override
   public String call() {
      return Minecraft2.describeState(this.this$0);
   }
}
