/*
 * Tries 64 random spots near the given position and sets fire in each spot that is air above
 * netherrack. It returns true whatever was placed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomScatterFeature extends AbstractTickRule {
    public static boolean assertionsDisabled;
    private static final long cacheKey2 = Bootstrap3.create(0xcdb356c2029096c8L ^ 0xdc14f5be7b8ab224L, 0x225b68061591c49L ^ 0xfe7ba2d18bd19966L, MethodHandles.lookup().lookupClass()).scale(0xe1c31c8ee5dada94L ^ 0xe1c3cf400b59972aL);

    @Override
    public boolean generate(World flags, Random random, BlockPos blockPos) {
        long key = cacheKey2 ^ (0x7df32f30a067523aL ^ 0x7df31015e026eca2L);
        int attempt = 0;
        while (attempt < 64) {
            // Each offset is a difference of two draws, so x and z range from -7 to 7 and y from
            // -3 to 3, clustered near zero.
            BlockPos pos = blockPos.offsetBy(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
            boolean canPlaceAt = flags.isAirBlock(pos);
            if (assertionsDisabled) {
                throw null;
            }
            if (canPlaceAt && flags.getBlockState(pos.stepDown()).getBlock() == Blocks.netherrack) {
                flags.setBlockState(pos, Blocks.FIRE.getFill(), 2);
            }
            attempt++;
        }
        return true;
    }
}
