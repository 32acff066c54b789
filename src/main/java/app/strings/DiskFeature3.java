/*
 * Replaces dirt and grass with one block in a round patch centred on a water position, covering
 * the five layers from two below to two above it.
 */
package app.strings;

import java.util.Random;

public class DiskFeature3 extends AbstractTickRule {
    private Block block;
    private int radius;

    public DiskFeature3(Block block, int radius) {
        this.block = block;
        this.radius = radius;
    }

    @Override
    public boolean generate(World world, Random random, BlockPos origin) {
        // Returns false without changing anything unless the origin's material is water.
        if (world.getBlockState(origin).getBlock().getMaterial() != Material.WATER) {
            return false;
        }

        // The reach falls in [2, radius-1]; radius 4 gives 2 or 3. A radius of 2 or less gives
        // nextInt a bound that is not positive, and it throws.
        int reach = random.nextInt(radius - 2) + 2;
        int h = 2;

        for (int x = origin.getX() - reach; x <= origin.getX() + reach; ++x) {
            for (int z = origin.getZ() - reach; z <= origin.getZ() + reach; ++z) {
                int dx = x - origin.getX();
                int dz = z - origin.getZ();

                // Skips corners of the square, leaving a disc where dx²+dz² ≤ reach².
                if (dx * dx + dz * dz > reach * reach) {
                    continue;
                }

                for (int y = origin.getY() - h; y <= origin.getY() + h; ++y) {
                    BlockPos p = new BlockPos(x, y, z);

                    Block n = world.getBlockState(p).getBlock();

                    if (n == Blocks.DIRT || n == Blocks.GRASS) {
                        world.setBlockState(p, block.getDefaultState(), 2);
                    }
                }
            }
        }

        return true;
    }
}
