/*
 * Returns, when called, the held handler's runtime class name, a deferred value recorded in a
 * crash report.
 */
package app.strings;

import java.util.concurrent.Callable;

class Pipeline$1 implements Callable {
   final Texture2 handler;
   final Pipeline outer;

   @Override
   public String call() {
      return this.handler.getClass().getName();
   }

   Pipeline$1(Pipeline pipeline, Texture2 handler) {
      this.outer = pipeline;
      this.handler = handler;
   }
}
