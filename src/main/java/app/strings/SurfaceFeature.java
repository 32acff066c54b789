/*
 * Makes 20 random tries at the origin's height to stand a two- to four-block reed column on an air
 * block. The block below it must have water on at least one horizontal side.
 */
package app.strings;

import java.util.Random;

public class SurfaceFeature extends AbstractTickRule {

    @Override
    public boolean generate(World world, Random random, BlockPos origin) {
        for (int i = 0; i < 20; i++) {
            // x and z offsets are in -3..3, and the height never changes.
            BlockPos p = origin.add(random.nextInt(4) - random.nextInt(4), 0, random.nextInt(4) - random.nextInt(4));

            if (!world.isAirBlock(p)) {
                continue;
            }

            BlockPos below = p.down();

            // At least one horizontal neighbour of the block below must be water.
            boolean nearWater = world.getBlockState(below.west()).getBlock().getMaterial() == Material.WATER
                    || world.getBlockState(below.east()).getBlock().getMaterial() == Material.WATER
                    || world.getBlockState(below.north()).getBlock().getMaterial() == Material.WATER
                    || world.getBlockState(below.south()).getBlock().getMaterial() == Material.WATER;

            if (!nearWater) {
                continue;
            }

            // The inner draw gives 1..3 and the outer one picks below it, so count is 2..4; an
            // inner 1 forces count 2.
            int count = 2 + random.nextInt(random.nextInt(3) + 1);

            for (int j = 0; j < count; j++) {
                // canSurvive is checked at the base position p on each pass, not at the cell being
                // set.
                if (!Blocks.REEDS.canSurvive(world, p)) {
                    continue;
                }

                world.setBlockState(p.up(j), Blocks.REEDS.getDefaultState(), 2);
            }
        }


        return true;
    }
}
