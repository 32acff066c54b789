package app.strings;

import java.util.Random;

/**
 * A spring: one block of liquid set into the stone of a cave wall, with stone above and below it
 * and open to the air on exactly one side, so that it runs out from there.
 */
public class BlockFeature extends AbstractTickRule {
   private final Block liquid;

   public BlockFeature(Block liquid) {
      this.liquid = liquid;
   }

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      if (world.getBlockState(pos.up()).getBlock() != Blocks.STONE || world.getBlockState(pos.down()).getBlock() != Blocks.STONE) {
         return false;
      }
      Block here = world.getBlockState(pos).getBlock();
      if (here != Blocks.STONE && here.getMaterial() != Material.AIR) {
         return false;
      }
      int stone = 0;
      int open = 0;
      for (Direction side : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
         BlockPos next = pos.offset(side, 1);
         if (world.getBlockState(next).getBlock() == Blocks.STONE) {
            ++stone;
         } else if (world.isAirBlock(next)) {
            ++open;
         }
      }
      if (stone == 3 && open == 1) {
         world.setBlockState(pos, this.liquid.getDefaultState(), 2);
         // The liquid starts flowing at once rather than on a later neighbour change.
         world.scheduleUpdate(pos, this.liquid, 0);
      }
      return true;
   }
}
