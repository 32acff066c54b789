/*
 * Callable that yields the string form of its biome; String.valueOf gives "null" for a null biome.
 */
package app.strings;

import java.util.concurrent.Callable;

final class BiomeValueCallableB implements Callable<String> {
   final Biome biome;

   BiomeValueCallableB(Biome biome) {
      this.biome = biome;
   }

   @Override
   public String call() {
      return String.valueOf(this.biome);
   }
}
