/*
 * Moves position down past air and leaves, stopping at y 0, then makes four tries to place a dead
 * bush near the first other block found. Each try picks a random offset and places the bush only
 * where the spot is air and deadBush.shouldConnect accepts it. It returns true whether or not any
 * bush was placed.
 */
package app.strings;

import java.util.Random;

public class ScatterFeature2 extends AbstractTickRule
{


    @Override
    public boolean generate(World flags, Random random, BlockPos position)
    {
        int start = 0;

            // move down while the block is air or leaves, stopping at the bottom
            for (Block block = flags.getBlockState(position).getBlock(); block.getMaterial() == Material.air || block.getMaterial() == Material.leaves; block = flags.getBlockState(position).getBlock())
            {
                // Stops the descent at height 0 so stepDown never goes below it.
                if (position.getY() <= 0)break;
                position = position.stepDown();
            }


        for (int attempt = start; attempt < 4; ++attempt)
        {
            // The difference of two nextInt(8) calls ranges from -7 to 7 and favours values near
            // 0; y uses -3 to 3.
            int x = random.nextInt(8) - random.nextInt(8);
            int y = random.nextInt(4) - random.nextInt(4);
            int z = random.nextInt(8) - random.nextInt(8);
            BlockPos pos = position.offsetBy(x, y, z);
            if (flags.isAirBlock(pos))
            {
                if (Blocks.deadBush.shouldConnect(flags, pos, Blocks.deadBush.getDefaultState()))
                {
                    flags.setBlockState(pos, Blocks.deadBush.getDefaultState(), 2);
                }
            }
        }

        return true;
    }
}
