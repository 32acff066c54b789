/*
 * Places vines in a column: starting at pos, it climbs one block per step until y reaches 128. At
 * each air position, it tries the horizontal sides in order and places one vine on the first side
 * that can hold it. At non-air positions, it jitters the position sideways at random. It always
 * reports success.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class MutationOperator extends AbstractTickRule {
   private static final long key = Bootstrap3.create(0x43b26ddca863e7ceL ^ 0x7e36c757a08c7dc8L, 0xd5b599b2cab01e52L ^ 0xd09e498504c34878L, MethodHandles.lookup().lookupClass()).derive(0x3c39e0f625d3b710L ^ 0x3c396ab70e3b13dbL);
   public static boolean assertionsDisabled;

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      long derivedKey = key ^ (0x62691c762e7e75e5L ^ 0x62695761f79e12e7L);
      for (; pos.getY() < 128; pos = pos.up()) {
         boolean air = world.isAirBlock(pos);
         if (air) {
            if (assertionsDisabled) {
               throw null;
            }

            for (Direction side : Direction.Plane.HORIZONTAL.facings()) {
               if (Blocks.VINE.canPlaceOnSide(world, pos, side)) {
                  // Each attachment property is set for the side opposite the one checked, e.g.
                  // side SOUTH sets NORTH true, and flag 2 is passed to setBlockState.
                  BlockState state = Blocks.VINE.getDefaultState().withProperty(AttachedPlantBlock.NORTH, Boolean.valueOf(side == Direction.SOUTH)).withProperty(AttachedPlantBlock.EAST, Boolean.valueOf(side == Direction.WEST)).withProperty(AttachedPlantBlock.SOUTH, Boolean.valueOf(side == Direction.NORTH)).withProperty(AttachedPlantBlock.WEST, Boolean.valueOf(side == Direction.EAST));
                  world.setBlockState(pos, state, 2);
                  break;
               }
            }
         } else {
            // Each offset is nextInt(4) - nextInt(4), ranging from -3 to 3. The y is unchanged
            // here, and the loop's up() still raises it by one, so the loop always ends.
            pos = pos.add(random.nextInt(4) - random.nextInt(4), 0, random.nextInt(4) - random.nextInt(4));
         }
      }

      return true;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }
}
