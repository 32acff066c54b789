package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature5 extends AbstractTickRule
{
    /**
     * Generates the feature terrain
     */
    @Override
    public boolean generate(World world, Random rand, BlockPos chunk)
    {
        BlockPos offset;

        for (int i = 0; i < 64; i++)
        {
            // Differences of two uniform draws give offsets of -7..7 horizontally and -3..3
            // vertically, clustered near the chunk.
            offset = chunk.offsetBy(rand.nextInt(8) - rand.nextInt(8), rand.nextInt(4) - rand.nextInt(4), rand.nextInt(8) - rand.nextInt(8));
            boolean placeable = Blocks.MELON_BLOCK.canPlaceAt(world, offset);
            if (checksDisabled)
                throw null;
            // The plant is set only where it can be placed and the block at offset.stepDown() is
            // grass.
            if (placeable && world.getBlockState(offset.stepDown()).getBlock() == Blocks.grass)
                world.setBlockState(offset, Blocks.MELON_BLOCK.defaultState(), 2);
        }
        return true;
    }

    // Computed once when the class is initialised
    private static final long key = Bootstrap3.qkey(0x8c05f3288a7dde6aL ^ 0xa0f97c45ec7d5cc2L,
            0xbd7de62405f01df1L ^ 0x85f490996ea266f4L, MethodHandles.lookup().lookupClass())
            .scale(0xd94c2c709802a495L ^ 0xd94c9f2100997bd9L);

    public static boolean checksDisabled;
}
