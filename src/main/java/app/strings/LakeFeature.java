/*
 * Moves pos 8 back on x and z, sinks it through air to the ground and then 4 more, and uses that
 * as the corner of a 16 by 8 by 16 box. Four to seven random ellipsoids are marked in a flat
 * boolean grid, every shore cell is checked, and only when all pass are the marked cells filled:
 * liquid below y 4 and air from 4 up.
 */
package app.strings;

import java.util.Random;

/**
 * A lake of the given liquid: a few overlapping blobs, together no more than 16 by 8 by 16, sunk
 * into the ground with the liquid in their lower half and air above it. It is not dug where the
 * shore would be liquid already or open to air below the surface.
 */
public class LakeFeature extends AbstractTickRule {
   private final Block liquid;

   public LakeFeature(Block liquid) {
      this.liquid = liquid;
   }

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      pos = pos.offsetBy(-8, 0, -8);
      while (pos.getY() > 5 && world.isAirBlock(pos)) {
         pos = pos.down();
      }
      // Reached only when pos started at y 4 or below, since the walk down never goes under 5.
      if (pos.getY() <= 4) {
         return false;
      }
      pos = pos.offsetBy(0, -4, 0);
      // Cell x, y, z is at (x * 16 + z) * 8 + y; for example x 2, z 3, y 1 is (32 + 3) * 8 + 1 =
      // 281.
      boolean[] inside = new boolean[16 * 16 * 8];
      int blobs = random.nextInt(4) + 4;
      for (int i = 0; i < blobs; ++i) {
         double sizeX = random.nextDouble() * 6.0D + 3.0D;
         double sizeY = random.nextDouble() * 4.0D + 2.0D;
         double sizeZ = random.nextDouble() * 6.0D + 3.0D;
         // The centre keeps the blob off the box's edge: for sizeX 6, centreX lies from 4 up to
         // 12, so the blob spans at most 1 to 15.
         double centerX = random.nextDouble() * (16.0D - sizeX - 2.0D) + 1.0D + sizeX / 2.0D;
         double centerY = random.nextDouble() * (8.0D - sizeY - 4.0D) + 2.0D + sizeY / 2.0D;
         double centerZ = random.nextDouble() * (16.0D - sizeZ - 2.0D) + 1.0D + sizeZ / 2.0D;
         // Cells on the box's outer faces are never marked, so every shore cell of the lake still
         // lies inside the box.
         for (int x = 1; x < 15; ++x) {
            for (int z = 1; z < 15; ++z) {
               for (int y = 1; y < 7; ++y) {
                  double dx = (x - centerX) / (sizeX / 2.0D);
                  double dy = (y - centerY) / (sizeY / 2.0D);
                  double dz = (z - centerZ) / (sizeZ / 2.0D);
                  if (dx * dx + dy * dy + dz * dz < 1.0D) {
                     inside[(x * 16 + z) * 8 + y] = true;
                  }
               }
            }
         }
      }
      for (int x = 0; x < 16; ++x) {
         for (int z = 0; z < 16; ++z) {
            for (int y = 0; y < 8; ++y) {
               if (inside[(x * 16 + z) * 8 + y] || !isShore(inside, x, y, z)) {
                  continue;
               }
               Block block = world.getBlockState(pos.offsetBy(x, y, z)).getBlock();
               Modifier material = block.getMaterial();
               // A shore cell in the upper, air half must not be of a ready material, and one in
               // the lower half must be explicit or already this liquid; a failure returns before
               // any block is set.
               if (y >= 4 && material.isReady()) {
                  return false;
               }
               if (y < 4 && !material.isExplicit() && block != this.liquid) {
                  return false;
               }
            }
         }
      }
      for (int x = 0; x < 16; ++x) {
         for (int z = 0; z < 16; ++z) {
            for (int y = 0; y < 8; ++y) {
               if (inside[(x * 16 + z) * 8 + y]) {
                  world.setBlockState(pos.offsetBy(x, y, z), y >= 4 ? Blocks.AIR.getDefaultState() : this.liquid.getDefaultState(), 2);
               }
            }
         }
      }
      return true;
   }

   /** Whether the cell lies outside the lake but next to it. */
   private static boolean isShore(boolean[] inside, int x, int y, int z) {
      return x < 15 && inside[((x + 1) * 16 + z) * 8 + y]
            || x > 0 && inside[((x - 1) * 16 + z) * 8 + y]
            || z < 15 && inside[(x * 16 + z + 1) * 8 + y]
            || z > 0 && inside[(x * 16 + z - 1) * 8 + y]
            || y < 7 && inside[(x * 16 + z) * 8 + y + 1]
            || y > 0 && inside[(x * 16 + z) * 8 + y - 1];
   }
}
