/*
 * Makes 64 attempts to place the feature's default state at random positions around an origin. It
 * writes only into air where the feature's shouldConnect check accepts the position, and it
 * reports success on every call.
 */
package app.strings;

import java.util.Random;

public class LiquidPlacer extends AbstractTickRule {
    private PoweredBlock feature;
    public static boolean assertionsDisabled;

    public LiquidPlacer(PoweredBlock feature) {
        this.feature = feature;
    }

    @Override
    public boolean generate(World world, Random random, BlockPos origin) {
        int i = 0;

        while(i < 64) {
            // Each offset is the difference of two draws, so x and z fall in -7..7 and y in -3..3,
            // weighted toward zero.
            BlockPos pos = origin.offsetBy(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
            if (world.isAirBlock(pos)) {
                boolean canPlace;
                // In worlds with no sky, positions at height 255 or above are rejected without
                // consulting the feature.
                if (world.provider.hasNoSky() && pos.getY() >= 255) {
                    canPlace = false;
                } else {
                    canPlace = this.feature.shouldConnect(world, pos, this.feature.getDefaultState());
                }

                if (assertionsDisabled) {
                    throw null;
                }

                if (canPlace) {
                    // The loop keeps going after a success, so one call may fill several
                    // positions.
                    world.setBlockState(pos, this.feature.getDefaultState(), 2);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }

            ++i;
        }

        return true;
    }
}
