package app.strings;

import java.util.Random;

/** A patch of pumpkins: up to 64 tries around pos, each on grass with air above it. */
public class RareFeature extends AbstractTickRule {
   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      for (int i = 0; i < 64; ++i) {
         BlockPos at = pos.offsetBy(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
         if (world.isAirBlock(at) && world.getBlockState(at.stepNegativeY()).getBlock() == Blocks.GRASS) {
            world.setBlockState(at, Blocks.pumpkin.getStateFromMeta(random.nextInt(4)), 2);
         }
      }
      return true;
   }
}
