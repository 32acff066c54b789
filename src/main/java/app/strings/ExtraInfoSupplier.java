package app.strings;

import java.util.concurrent.Callable;

class ExtraInfoSupplier implements Callable {
   final Minecraft2 this$0;

   ExtraInfoSupplier(Minecraft2 minecraft2) {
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
