/*
 * Turns the dirt and clay blocks inside a flat circular disk around position, three layers thick,
 * into blockState, but only when position holds water. It returns false when there is no water
 * there and true once the disk has been processed.
 */
package app.strings;

import java.util.Random;

public class DiskFeature extends AbstractTickRule
{

    private int radius;

    private Block blockState = Blocks.clay;


    public DiskFeature(int rand)
    {
        this.radius = rand;
    }

    @Override
    public boolean generate(World flags, Random random, BlockPos position)
    {


        int i = 0;
        // The loop body runs at most once: it returns false, since i is still 0, when position is
        // not water.
        while (flags.getBlockState(position).getBlock().getMaterial() != Material.water)
        {
            return i != 0;
        }

        // Gives size from 2 to radius - 1 (radius 5 gives 2..4), so radius must exceed 2 or
        // nextInt throws.
        int size = random.nextInt(radius - 2) + 2;
        int halfHeight = 1;
        for (int x = position.getX() - size; x <= position.getX() + size; ++x)
        {
            for (int z = position.getZ() - size; z <= position.getZ() + size; ++z)
            {
                int dx = x - position.getX();
                int dz = z - position.getZ();
                // Keeps only columns inside the circle; with size 2, dx 2 and dz 1 give 5 > 4 and
                // are skipped.
                if (dx * dx + dz * dz > size * size)continue;
                for (int y = position.getY() - halfHeight; y <= position.getY() + halfHeight; ++y)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    Block block = flags.getBlockState(pos).getBlock();
                    if (block != Blocks.dirt && block != Blocks.clay)continue;

                    flags.setBlockState(pos, blockState.getDefaultState(), 2);
                }
            }

        }
        i = 1;
        return i != 0;
    }
}
