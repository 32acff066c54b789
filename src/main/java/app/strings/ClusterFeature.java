/*
 * Places a small bush on the ground. generate walks down from the given position past air and
 * leaves, and requires dirt or grass where the walk stops. It then sets a log one block above that
 * ground with applyAtIndex and builds a three-layer pyramid of leaves around and above the log.
 * The two int fields set in the constructor are only handed to applyAtIndex, height with the log
 * and radius with each leaf. The supplied Random decides which layer corners are dropped.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ClusterFeature extends CommonFeature {

    /**
     * Neither field sets the size of the leaf pyramid, which is fixed by the loops in generate.
     */
    private int radius, height;
    public static boolean assertionsDisabled;

    private static final long lookupKey = Bootstrap3.create(
            0xA276AFABEE0796B8L ^ 0x76FB3760F7824B49L,
            0xFCFF1284B3D5672CL ^ 0x1056F66437423ECEL,
            MethodHandles.lookup().lookupClass()
    ).scale(0x922D7ACDDABE4EFAL ^ 0x922DA54D61E85F96L);

    /**
     * Arguments come height first, then radius, which is the reverse of the field declaration
     * order; the super call always passes false.
     */
    public ClusterFeature(int height, int radius) {
        super((954604328 ^ 954604328) != 0);
        this.height = height;
        this.radius = radius;
    }

    @Override
    public boolean generate(World flags, Random random, BlockPos pos) {
        long key = lookupKey ^ 0x81E026C7F1FE0C42L ^ 0x81E04DB5349A59CEL;
        int check = Flags.getFlowCheck();
        Block tmpBlock;
        // Walk down through air and leaves until solid ground or the bottom of the world
        while (true) {
            tmpBlock = flags.getBlockState(pos).getBlock();
            if (tmpBlock.getMaterial() != Material.deadAirMaterial) {
                if (check != 0) {
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                if (tmpBlock.getMaterial() != Material.leavesMaterial) {
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (check == 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Stopping at y 0 keeps the walk from going lower when every block down the column
                // is air or leaves; the block there is then tested like any other ground.
                if (pos.getY() <= 0) {
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                pos = pos.down();
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (check != 0) {
                break;
            }
        }
        // Re-reads the block where the walk stopped, which is either the first block that is
        // neither air nor leaves or the block at y 0.
        tmpBlock = flags.getBlockState(pos).getBlock();
        if (check != 0) {
            return ((pos.getX() - (343478730 ^ 343478728)) & 1) != 0;
        }
        // Placement goes on only over dirt or grass; any other block returns true with nothing
        // placed.
        if (tmpBlock != Blocks.DIRT) {
            if (assertionsDisabled) {
                throw null;
            }
            if (tmpBlock != Blocks.GRASS) {
                return (0x5EC5B50 ^ 0x5EC5B51) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        // The log goes one above the ground block, and pos now marks that spot, so the bottom leaf
        // layer shares the log's y.
        pos = pos.up();
        applyAtIndex(flags, pos, Blocks.LOG, this.height);

        // There are three layers, at y offsets 0 to 2, and minX is each layer's half-width: 2,
        // then 1, then 0. That gives a 5 by 5 layer, a 3 by 3 layer and a single block.
        for (int y = pos.getY(); y <= pos.getY() + (221687702 ^ 221687700); y++) {
            int minX = (343478730 ^ 343478728) - (y - pos.getY());

            for (int x = pos.getX() - minX; x <= pos.getX() + minX; ++x) {
                int dx = x - pos.getX();

                for (int z = pos.getZ() - minX; z <= pos.getZ() + minX; ++z) {
                    int dz = z - pos.getZ();

                    // Corners of each layer are left out at random
                    if (Math.abs(dx) == minX) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        int absZ = Math.abs(dz);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (absZ == minX) {
                            int roll = random.nextInt(338196767 ^ 338196765);
                            if (assertionsDisabled) {
                                throw null;
                            }
                            if (roll == 0) {
                                continue;
                            }
                        }
                    }

                    BlockPos blockPos = new BlockPos(x, y, z);
                    // Leaves go only where no full block stands.
                    if (!flags.getBlockState(blockPos).getBlock().isOpaqueCube()) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        applyAtIndex(flags, blockPos, Blocks.LEAVES, this.radius);
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
            }
        }

        // Reached after a full placement; it returns true, the same value as the exit taken when
        // the ground is neither dirt nor grass.
        return (0x5EC5B50 ^ 0x5EC5B51) != 0;
    }
}
