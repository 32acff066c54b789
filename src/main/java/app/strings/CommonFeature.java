package app.strings;

import java.util.Random;

/**
 * A plain tree: a trunk of logs, one or two blocks wide, under a crown of leaves that narrows
 * towards the top, with vines hung from the crown when asked. It grows only on soil and where
 * nothing but replaceable blocks stand in its way. The other trees of the game set its sizes, wood
 * and crown.
 */
public class CommonFeature extends AbstractGenerator {
   private final int minHeight;
   private final int extraHeight;
   private final Table wood;
   private final Table leaves;
   private final boolean vines;
   private final int trunkWidth;
   private final int crownHeight;
   private final int crownRadius;

   public CommonFeature(boolean notify) {
      this(notify, 4, woodOf(0), leavesOf(0), false);
   }

   public CommonFeature(boolean notify, int minHeight, Table wood, Table leaves, boolean vines) {
      this(notify, minHeight, 3, wood, leaves, vines, 1, 4, 2);
   }

   protected CommonFeature(boolean notify, int minHeight, int extraHeight, Table wood, Table leaves, boolean vines, int trunkWidth, int crownHeight, int crownRadius) {
      super(notify);
      this.minHeight = minHeight;
      this.extraHeight = extraHeight;
      this.wood = wood;
      this.leaves = leaves;
      this.vines = vines;
      this.trunkWidth = trunkWidth;
      this.crownHeight = crownHeight;
      this.crownRadius = crownRadius;
   }

   /** The log of the wood kind (the metadata the saplings use). */
   protected static Table woodOf(int kind) {
      return kind < 4 ? Blocks.LOG.getStateFromMeta(kind) : Blocks.LOG2.getStateFromMeta(kind - 4);
   }

   protected static Table leavesOf(int kind) {
      return kind < 4 ? Blocks.LEAVES.getStateFromMeta(kind) : Blocks.LEAVES2.getStateFromMeta(kind - 4);
   }

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      int height = this.minHeight + (this.extraHeight > 0 ? random.nextInt(this.extraHeight) : 0);
      if (pos.getY() < 1 || pos.getY() + height + 1 > 256) {
         return false;
      }
      for (int y = pos.getY(); y <= pos.getY() + height + 1; ++y) {
         int radius = y - pos.getY() < height - this.crownHeight ? this.trunkWidth - 1 : this.crownRadius;
         for (int x = pos.getX() - radius; x <= pos.getX() + radius + this.trunkWidth - 1; ++x) {
            for (int z = pos.getZ() - radius; z <= pos.getZ() + radius + this.trunkWidth - 1; ++z) {
               BlockPos at = new BlockPos(x, y, z);
               if (y != pos.getY() && !this.isReplaceable(world.getBlockState(at).getBlock())) {
                  return false;
               }
            }
         }
      }
      for (int dx = 0; dx < this.trunkWidth; ++dx) {
         for (int dz = 0; dz < this.trunkWidth; ++dz) {
            Block ground = world.getBlockState(pos.offsetBy(dx, -1, dz)).getBlock();
            if (ground != Blocks.GRASS && ground != Blocks.DIRT) {
               return false;
            }
         }
      }
      for (int dx = 0; dx < this.trunkWidth; ++dx) {
         for (int dz = 0; dz < this.trunkWidth; ++dz) {
            this.prepareFor(world, pos.offsetBy(dx, -1, dz));
         }
      }
      int top = pos.getY() + height;
      for (int y = top - this.crownHeight + 1; y <= top + 1; ++y) {
         // The crown is widest at its bottom and one block narrower every two layers up.
         int radius = Math.max(0, this.crownRadius - (y - (top - this.crownHeight + 1)) / 2);
         for (int x = pos.getX() - radius; x <= pos.getX() + radius + this.trunkWidth - 1; ++x) {
            for (int z = pos.getZ() - radius; z <= pos.getZ() + radius + this.trunkWidth - 1; ++z) {
               boolean corner = (x == pos.getX() - radius || x == pos.getX() + radius + this.trunkWidth - 1)
                     && (z == pos.getZ() - radius || z == pos.getZ() + radius + this.trunkWidth - 1);
               if (corner && radius > 0 && (y == top + 1 || random.nextInt(2) == 0)) {
                  continue;
               }
               BlockPos at = new BlockPos(x, y, z);
               if (this.isReplaceable(world.getBlockState(at).getBlock())) {
                  this.applyFeature(world, at, this.leaves);
               }
            }
         }
      }
      for (int y = 0; y < height; ++y) {
         for (int dx = 0; dx < this.trunkWidth; ++dx) {
            for (int dz = 0; dz < this.trunkWidth; ++dz) {
               BlockPos at = pos.offsetBy(dx, y, dz);
               Block block = world.getBlockState(at).getBlock();
               if (block == Blocks.AIR || block == Blocks.LEAVES || block == Blocks.LEAVES2 || this.isReplaceable(block)) {
                  this.applyFeature(world, at, this.wood);
               }
            }
         }
      }
      if (this.vines) {
         this.hangVines(world, random, pos, top);
      }
      return true;
   }

   /** Hangs vines, a few blocks long, from the outer leaves of the crown. */
   private void hangVines(World world, Random random, BlockPos pos, int top) {
      int radius = this.crownRadius + 1;
      int bottom = top - this.crownHeight + 1;
      for (int x = pos.getX() - radius; x <= pos.getX() + radius; ++x) {
         for (int z = pos.getZ() - radius; z <= pos.getZ() + radius; ++z) {
            boolean edge = Math.abs(x - pos.getX()) == radius || Math.abs(z - pos.getZ()) == radius;
            if (!edge || random.nextInt(3) != 0) {
               continue;
            }
            // Vine metadata: the side of its block it clings to, 1 south, 2 west, 4 north, 8 east.
            int meta = x < pos.getX() - this.crownRadius ? 8 : x > pos.getX() + this.crownRadius ? 2
                  : z < pos.getZ() - this.crownRadius ? 1 : 4;
            BlockPos at = new BlockPos(x, bottom + random.nextInt(Math.min(2, this.crownHeight)), z);
            for (int length = 0; length < 4 && world.isAirBlock(at); ++length) {
               this.applyFeature(world, at, Blocks.VINE.getStateFromMeta(meta));
               at = at.down();
            }
         }
      }
   }
}
