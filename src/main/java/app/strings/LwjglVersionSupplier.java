/*
 * Returns the LWJGL version string from Sys.getVersion(), through call or as a plain Object
 * through callAsObject.
 */
package app.strings;

import java.util.concurrent.Callable;

import org.lwjgl.Sys;

class LwjglVersionSupplier implements Callable {
   final GameClient this$0;

   LwjglVersionSupplier(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }

   public Object callAsObject() {
      return this.call();
   }

   @Override
   public String call() {
      return Sys.getVersion();
   }
}
