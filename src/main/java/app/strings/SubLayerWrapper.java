/*
 * Places a small cluster of blocks. generate sinks the position until the block below is grass,
 * dirt or stone, and gives up once y falls to 3. It then fills three rough spheres of the block,
 * each centred near the previous one.
 */
package app.strings;

import java.util.Random;

/**
 * A boulder: three overlapping balls of one block dropped on the ground (grass, dirt or stone).
 * The size widens each ball by that many blocks.
 */
public class SubLayerWrapper extends AbstractTickRule {
    private final Block block;
    private final int size;

    public SubLayerWrapper(Block block, int size) {
        super(false);
        this.block = block;
        this.size = size;
    }

    @Override
    public boolean generate(World world, Random random, BlockPos pos) {
        // Air and any other block below do not stop the scan, so the position keeps sinking
        // through them.
        while (pos.getY() > 3) {
            if (!world.isAirBlock(pos.down())) {
                Block ground = world.getBlockState(pos.down()).getBlock();
                if (ground == Blocks.grass || ground == Blocks.dirt || ground == Blocks.stone) {
                    break;
                }
            }
            pos = pos.down();
        }
        if (pos.getY() <= 3) {
            return false;
        }
        for (int ball = 0; ball < 3; ++ball) {
            int rx = this.size + random.nextInt(2);
            int ry = this.size + random.nextInt(2);
            int rz = this.size + random.nextInt(2);
            // Example: size 0 with all three radii 1 gives a radius of 1.499, about 2.25 squared,
            // so the cube's corners (distance squared 3) stay empty and its edges (2) are filled.
            float radius = (float) (rx + ry + rz) * 0.333F + 0.5F;
            for (int x = -rx; x <= rx; ++x) {
                for (int y = -ry; y <= ry; ++y) {
                    for (int z = -rz; z <= rz; ++z) {
                        if (x * x + y * y + z * z <= radius * radius) {
                            world.setBlockState(pos.add(x, y, z), this.block.getDefaultState(), 4);
                        }
                    }
                }
            }
            // nextInt(2 + 2 * size) gives 0 to 2 * size + 1, so the next centre moves -(size + 1)
            // to size in x and z, and 0 or 1 down.
            pos = pos.add(-(this.size + 1) + random.nextInt(2 + this.size * 2), -random.nextInt(2), -(this.size + 1) + random.nextInt(2 + this.size * 2));
        }
        return true;
    }
}
