/*
 * Supplies, when called, the canonical class name of the generator it was built with.
 */
package app.strings;

import java.util.concurrent.Callable;

class GeneratorClassNameSupplier implements Callable {
   final StructureGenerator owner;

   @Override
   public String call() {
      return this.owner.getClass().getCanonicalName();
   }

   GeneratorClassNameSupplier(StructureGenerator owner) {
      this.owner = owner;
   }
}
