/*
 * Scatters tall grass of one type around a ground point. generate walks down from the given
 * position past air and leaves to the first other block or to y 0. It then makes 128 random tries
 * near that point. At each try that is air and that TALL_GRASS.shouldConnect accepts, it sets the
 * stored block state. It returns true however much was placed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature6 extends AbstractTickRule {

    /**
     * Built once in the constructor from TALL_GRASS's default state with typeProperty set to the
     * given type, and reused for every placement.
     */
    private final BlockState blockProvider;
    public static boolean assertionsDisabled;

    private static final long lookupKey = Bootstrap3.create(
            0x9EF43B1A63FCBB07L ^ 0x7D16F96238F02C83L,
            0xDAB1AED34632EAD9L ^ 0xB125FFCC85F216B3L,
            MethodHandles.lookup().lookupClass()
    ).scale(0x73672DCF57C0A56EL ^ 0x7367CA68D2D8392BL);

    public ScatterFeature6(Palette type) {
        this.blockProvider = Blocks.TALL_GRASS.getDefaultState().put(BushBlock.typeProperty, type);
    }

    @Override
    public boolean generate(World flags, Random random, BlockPos blockPos) {
        long key = lookupKey ^ 0xD94A95187B275715L ^ 0xD94AA03272EF5C13L;
        int start;
        // Walk down through air and leaves until solid ground or the bottom of the world
        while (true) {
            Block tmpBlock = flags.getBlockState(blockPos).getBlock();
            if (tmpBlock.getMaterial() != Material.deadAirMaterial
                    && tmpBlock.getMaterial() != Material.leavesMaterial) {
                // start is 0 on both exits, so the placement loop below always runs its full
                // count.
                start = (-430434805 ^ -430434805);
                break;
            }
            start = blockPos.getY();
            if (assertionsDisabled) {
                throw null;
            }
            if (start <= 0) {
                start = (-430434805 ^ -430434805);
                break;
            }
            if (assertionsDisabled) {
                throw null;
            }
            blockPos = blockPos.down();
        }

        // cnt works out to 128, the number of placement tries.
        int cnt = (-451016557 ^ -451016685);

        for (int i = start; i < cnt; ++i) {
            // Each axis offset is the difference of two draws. For x and z it is nextInt(8) −
            // nextInt(8), from −7 to 7, and for y it is nextInt(4) − nextInt(4), from −3 to 3. An
            // offset of 0 is the most likely value, so the tries cluster near the ground block.
            BlockPos blockPos1 = blockPos.offsetBy(
                    random.nextInt(707537491 ^ 707537499) - random.nextInt(1879719102 ^ 1879719094),
                    random.nextInt(-1697027503 ^ -1697027499) - random.nextInt(-629141620 ^ -629141624),
                    random.nextInt(-444836507 ^ -444836499) - random.nextInt(-1134839206 ^ -1134839214));
            // Only air cells are tried, so existing blocks, including the ground itself, are never
            // replaced.
            boolean free = flags.isAirBlock(blockPos1);
            if (assertionsDisabled) {
                throw null;
            }
            if (free) {
                if (assertionsDisabled) {
                    throw null;
                }
                // shouldConnect, given the world, the candidate position and the stored state, is
                // the only placement test beyond the air check.
                boolean canPlace = Blocks.TALL_GRASS.shouldConnect(flags, blockPos1, this.blockProvider);
                if (assertionsDisabled) {
                    throw null;
                }
                if (canPlace) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Flag value 2 is passed on every grass block.
                    flags.setBlockState(blockPos1, this.blockProvider, (1721433412 ^ 1721433414));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
        }

        // Returns true even when no try placed anything.
        return (0x29650B1A ^ 0x29650B1B) != 0;
    }
}
