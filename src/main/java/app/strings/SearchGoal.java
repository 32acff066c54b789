/*
 * Grows a branching cluster of blocks downward beneath an anchor. generate requires the origin to
 * be air with an anchor directly above, seeds a cluster block at the origin, and then makes 1500
 * random picks at or below it. A pick becomes cluster only if its block's modifier is
 * lenientDefault and exactly one neighbour is already cluster, so the shape extends one face
 * contact at a time and a new block never joins two existing cluster blocks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SearchGoal extends AbstractTickRule {

   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(0x4e90a19877bc303dL ^ 0x80f44e3133128f42L, 0xe380eeba676ffc4fL ^ 0x3d60ad9243f44842L, MethodHandles.lookup().lookupClass()).scale(0xf31390e427fb698L ^ 0xf3103b9c05dc827L);

   @Override
   public boolean generate(World world, Random random, BlockPos origin) {
      long localKey = key ^ (0x1e80afd23a89d34aL ^ 0x1e80a4339c688ce4L);

      try {
         // Origin must be empty with an anchor at cellAbove(); otherwise nothing changes and false
         // is returned.
         if(!world.isAirBlock(origin)) {
            if(assertionsDisabled) {
               throw null;
            }
            return false;
         }

         if(world.getBlockState(origin.cellAbove()).getBlock() != Blocks.anchor) {
            if(assertionsDisabled) {
               throw null;
            }
            return false;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      world.setBlockState(origin, Blocks.cluster.getDefault(), 2);

      int attempt = 0;
      while(attempt < 1500) {
         // Negating nextInt(12) puts the pick 0 to 11 cells below the origin; for example, a draw
         // of 5 gives y-5. The x and z offsets span -7 to 7.
         BlockPos pos = origin.add(random.nextInt(8) - random.nextInt(8), -random.nextInt(12), random.nextInt(8) - random.nextInt(8));

         try {
            Block block = world.getBlockState(pos).getBlock();
            if(assertionsDisabled) {
               throw null;
            }

            if(block.getModifier() == Modifier.lenientDefault) {
               // count neighbouring cluster blocks, stopping once there are more than one
               int neighbors = 0;
               for(Direction direction : Direction.values()) {
                  block = world.getBlockState(pos.offset(direction)).getBlock();
                  if(block == Blocks.cluster) {
                     ++neighbors;
                     if(assertionsDisabled) {
                        throw null;
                     }
                  }

                  if(neighbors > 1) {
                     break;
                  }
               }

               // A pick whose count reached two broke out early and is skipped here, as is one
               // with no cluster neighbour, which would start a detached block.
               if(neighbors == 1) {
                  if(assertionsDisabled) {
                     throw null;
                  }

                  world.setBlockState(pos, Blocks.cluster.getDefault(), 2);
                  if(assertionsDisabled) {
                     throw null;
                  }
               }
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         ++attempt;
      }

      return true;
   }

   /**
    * Returns its argument unchanged, so the catches rethrow the original exception.
    */
   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }
}
