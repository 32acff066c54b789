/*
 * Scatters WATERLILY blocks around an origin: ten random spots are tried, and each spot that is
 * air and that WATERLILY.canPlaceAt accepts gets its default state with flag 2.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomPlacementRule extends AbstractTickRule {
   public static boolean checksDisabled;
   private static final long key = Bootstrap3.create(0x9151aba22476963dL ^ 0xb74b3365774743adL, 0xca1f310bcf5ba1fbL ^ 0xeb707f2ea1a130f7L, MethodHandles.lookup().lookupClass()).scale(0x6fda2527ac4d0230L ^ 0x6fda1b9310f73c04L);

   private static PayloadException passThrough(PayloadException e) {
      return e;
   }

   @Override
   public boolean generate(World world, Random random, BlockPos origin) {
      // Every try runs, so up to ten blocks can be placed; nextInt(8) minus nextInt(8) spans -7..7
      // (for example 7 - 0 = 7 and 0 - 7 = -7), and the y offset spans -3..3.
      for (int attempt = 0; attempt < 10; attempt++) {
         int x = origin.getX() + random.nextInt(8) - random.nextInt(8);
         int y = origin.getY() + random.nextInt(4) - random.nextInt(4);
         int z = origin.getZ() + random.nextInt(8) - random.nextInt(8);

         boolean empty = world.isAirBlock(new BlockPos(x, y, z));
         if (checksDisabled) {
            throw passThrough(null);
         }

         if (empty) {
            if (checksDisabled) {
               throw passThrough(null);
            }

            boolean placeable = Blocks.WATERLILY.canPlaceAt(world, new BlockPos(x, y, z));
            if (checksDisabled) {
               throw passThrough(null);
            }

            if (placeable) {
               if (checksDisabled) {
                  throw passThrough(null);
               }

               world.setBlockState(new BlockPos(x, y, z), Blocks.WATERLILY.defaultState(), 2);
               if (checksDisabled) {
                  throw passThrough(null);
               }
            }
         }
      }

      // Returns true even when no try placed anything, and never consults Flags.modeFlag().
      return true;
   }
}
