package app.strings;

import java.util.Random;

/**
 * A huge mushroom: a stem four to six blocks tall under a cap. The brown kind (0) has a flat cap
 * seven blocks wide, the red kind (1) a cap five wide that hangs three blocks down its sides. It
 * grows on dirt, grass or mycelium where the space is free.
 */
public class Placement extends AbstractTickRule {
   private static final int STEM = 10;
   private static final int CAP = 14;
   private final int type;

   /** A mushroom of a kind chosen when it grows. */
   public Placement() {
      super(false);
      this.type = -1;
   }

   public Placement(int type) {
      super(true);
      this.type = type;
   }

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      int kind = this.type < 0 ? random.nextInt(2) : this.type;
      Block block = kind == 0 ? Blocks.BROWN_MUSHROOM_BLOCK : Blocks.RED_MUSHROOM_BLOCK;
      int height = random.nextInt(3) + 4;
      if (pos.getY() < 1 || pos.getY() + height + 1 >= 256) {
         return false;
      }
      Block ground = world.getBlockState(pos.down()).getBlock();
      if (ground != Blocks.DIRT && ground != Blocks.GRASS && ground != Blocks.MYCELIUM) {
         return false;
      }
      for (int y = pos.getY(); y <= pos.getY() + height + 1; ++y) {
         int radius = y <= pos.getY() + 3 ? 0 : 3;
         for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
               Block at = world.getBlockState(pos.offsetBy(x, y - pos.getY(), z)).getBlock();
               if (at != Blocks.AIR && at != Blocks.LEAVES && at != Blocks.LEAVES2) {
                  return false;
               }
            }
         }
      }
      int top = pos.getY() + height;
      if (kind == 0) {
         for (int x = -3; x <= 3; ++x) {
            for (int z = -3; z <= 3; ++z) {
               if (Math.abs(x) == 3 && Math.abs(z) == 3) {
                  continue;
               }
               this.applyFeature(world, new BlockPos(pos.getX() + x, top, pos.getZ() + z), block.getStateFromMeta(CAP));
            }
         }
      } else {
         for (int y = top - 3; y <= top; ++y) {
            int radius = y < top ? 2 : 1;
            for (int x = -radius; x <= radius; ++x) {
               for (int z = -radius; z <= radius; ++z) {
                  boolean side = Math.abs(x) == radius || Math.abs(z) == radius;
                  if (y < top && (!side || Math.abs(x) == radius && Math.abs(z) == radius)) {
                     continue;
                  }
                  this.applyFeature(world, new BlockPos(pos.getX() + x, y, pos.getZ() + z), block.getStateFromMeta(CAP));
               }
            }
         }
      }
      for (int y = 0; y < height; ++y) {
         this.applyFeature(world, pos.offsetBy(0, y, 0), block.getStateFromMeta(STEM));
      }
      return true;
   }
}
