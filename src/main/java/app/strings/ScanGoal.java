/*
 * Grows a branching cluster of blocks upward from a seed cell. generate first checks that the
 * centre is air with an anchor directly above, then places a cluster block there. It then makes
 * 1500 random picks at or above the centre. A picked cell becomes cluster only when its block's
 * modifier is lenientDefault and exactly one of its neighbours is already cluster, so each new
 * block attaches to the growing shape at a single face.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScanGoal extends AbstractTickRule {

    public static boolean assertionsDisabled;
    private static final long key = Bootstrap3.create(0x26722efde3089bf4L ^ 0xd2e9101b793f2a22L, 0x528895f4c26942b5L ^ 0xebacd1d7442f6d72L, MethodHandles.lookup().lookupClass()).scale(0x582bc12d57d62baeL ^ 0x582b2a0815079170L);

    @Override
    public boolean generate(final World world, final Random rand, final BlockPos center) {
        final long localKey = key ^ (0x848c05dc728e6ff7L ^ 0x848c25f7af9a700dL);

        try {
            // Center must be empty with an anchor at cellAbove(); otherwise nothing changes and
            // false is returned.
            if (!world.isAirBlock(center)) {
                if (assertionsDisabled) throw null;
                return false;
            }
            if (world.getBlockState(center.cellAbove()).getBlock() != Blocks.anchor) {
                if (assertionsDisabled) throw null;
                return false;
            }
        } catch (PayloadException e) {
            throw unwrap(e);
        }
        world.setBlockState(center, Blocks.cluster.getDefault(), 2);

        // generate random positions around center
        for (int index = 0; index < 1500; index++) {
            // x and z offsets span -7 to 7, while nextInt(12) gives a y offset of 0 to 11, so
            // picks never go below the centre.
            final BlockPos evalPos = center.add(rand.nextInt(8) - rand.nextInt(8), rand.nextInt(12), rand.nextInt(8) - rand.nextInt(8));

            try {
                Block marker = world.getBlockState(evalPos).getBlock();
                if (assertionsDisabled) throw null;
                if (marker.getModifier() == Modifier.lenientDefault) {
                    // count neighbouring cluster blocks, stopping once there are more than one
                    int clusterCount = 0;
                    for (Direction choice : Direction.values()) {
                        final BlockPos check = evalPos.offset(choice);
                        marker = world.getBlockState(check).getBlock();
                        if (marker == Blocks.cluster) {
                            clusterCount++;
                            if (assertionsDisabled) throw null;
                        }
                        // Stopping at two is enough because only a count of exactly one leads to
                        // placement; for example, neighbours cluster, air, cluster end the loop at
                        // 2, and the cell is skipped.
                        if (clusterCount > 1) break;
                    }
                    if (clusterCount == 1) {
                        if (assertionsDisabled) throw null;
                        world.setBlockState(evalPos, Blocks.cluster.getDefault(), 2);
                        if (assertionsDisabled) throw null;
                    }
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }
        }

        // Reaching here returns true even if no pick grew the cluster beyond the centre block.
        return true;
    }

    private static PayloadException unwrap(PayloadException exception) {
        return exception;
    }

}
