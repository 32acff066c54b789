/*
 * Merges two child filters' outputs for the same region cell by cell, using the first as the base
 * and the second as a mask. Base cells that equal the defaultBiome or savanna id are always kept.
 * Elsewhere, a cell is replaced only where the mask holds the coldTaiga id. initWorldSeed passes
 * the seed to both children before applying it to this filter.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class CompositeFilter extends ImageFilter {

   private static final long KEY = Bootstrap3.create(0xbbc3f2f74e3b38f0L ^ 0x90912e5ffa514c8dL,
                                                     0x9b7749e034d0368L ^ 0x25f5c71fdae3870cL,
                                                     MethodHandles.lookup().lookupClass())
                                             .decode(0x8a5f7a2dc8fca14bL ^ 0x8a5f701130eae2bfL);
   /**
    * Supplies the base value of every cell; this is what the result holds wherever the mask does
    * not apply.
    */
   private        ImageFilter first;
   /**
    * Read only as a mask; its values reach the result only through the coldTaiga branch.
    */
   private        ImageFilter second;
   public static boolean assertionsDisabled;

   public CompositeFilter(long seed, ImageFilter first, ImageFilter second) {
      super(seed);
      this.first = first;
      this.second = second;
   }

   @Override
   public int[] filter(int regionX, int regionY, int regionWidth, int regionHeight) {
      long localKey = KEY ^ (0x56f3dfd695364da3L ^ 0x56f3969c5c48e83eL);
      int flag = Flags.get();
      // Both children are asked for the identical region, so index i in base, mask and result all
      // refer to the same cell.
      int[] base = this.first.filter(regionX, regionY, regionWidth, regionHeight);
      int[] mask = this.second.filter(regionX, regionY, regionWidth, regionHeight);
      // One slot per cell of the requested region, in the same row-major order as the child
      // arrays.
      int[] result = ArrayFactory.borrow(regionWidth * regionHeight);

      for(int index = 0; index < regionWidth * regionHeight; ++index) {
         if(flag != 0) {
            return base;
         }

         if(assertionsDisabled) {
            throw null;
         }

         if(base[index] == Biome.defaultBiome.id || base[index] == Biome.savanna.id) {
            // these base values are never overlaid
            result[index] = base[index];
         } else if(mask[index] == Biome.coldTaiga.id) {
            // Where the mask is the river (7 coldTaiga), the cold plains (12 forest) take the frozen
            // river (11 birchMutated) and mushroom cells (14 ocean2, 15 sky) the mushroom shore.
            if(base[index] == Biome.forest.id) {
               // For example, base forest under a coldTaiga mask becomes birchMutated.
               result[index] = Biome.birchMutated.id;
            } else if(base[index] == Biome.ocean2.id || base[index] == Biome.sky.id) {
               result[index] = Biome.sky.id;
            } else {
               // The mask value here is the coldTaiga id, and the mask & 255 keeps only its low
               // eight bits.
               result[index] = mask[index] & 255;
            }
         } else {
            result[index] = base[index];
         }
      }

      return result;
   }

   @Override
   public void initWorldSeed(long seed) {
      // Both children are seeded before this filter, so all three share the same world seed.
      this.first.initWorldSeed(seed);
      this.second.initWorldSeed(seed);
      super.initWorldSeed(seed);
   }
}
