/*
 * Makes 64 random tries near the origin to place a pumpkin with a random horizontal facing on an
 * air block that sits on grass and passes canPlaceAt.
 */
package app.strings;

import java.util.Random;

public class RandomPatchFeature extends AbstractTickRule {

    @Override
    public boolean generate(World world, Random random, BlockPos origin) {
        for (int i = 0; i < 64; i++) {
            // Each offset is the difference of two draws, so x and z lie in -7..7 and y in -3..3,
            // bunched near zero.
            BlockPos p = origin.add(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4),
                    random.nextInt(8) - random.nextInt(8));

            if (!world.isAirBlock(p)) {
                continue;
            }

            if (world.getBlockState(p.down()).getBlock() != Blocks.GRASS) {
                continue;
            }

            Block n = Blocks.pumpkin;

            if (n.canPlaceAt(world, p)) {
                world.setBlockState(p, Blocks.pumpkin.getDefaultState()
                                .withProperty(CrystalFeature.FACING, Direction.Plane.HORIZONTAL.random(random)),
                        2);
            }
        }

        return true;
    }
}
