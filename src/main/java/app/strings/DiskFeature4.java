/*
 * Builds a round obsidian pillar on a surface of the block given to the constructor, then tops it
 * with an end crystal and a bedrock block. generate first needs the start position to be air with
 * the target block directly below. It then picks a random height and radius and checks that every
 * cell of the circular footprint rests on the target. Any failed check returns false before the
 * world is changed. Only after all checks pass does it fill the columns, spawn the crystal and set
 * the bedrock, returning true.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DiskFeature4 extends AbstractTickRule {

    /**
     * The only block a pillar may stand on; it is checked below the start position and under each
     * footprint cell.
     */
    private Block target;

    private static final long lookupKey = Bootstrap3.create(
            0x5F1AEA7ED3D677D8L ^ 0xE4277BF0531BA090L,
            0x17BC7ADFC10E665FL ^ 0x3691A60E21B09C77L,
            MethodHandles.lookup().lookupClass()
    ).scale(0x2230BA6426EDAEBCL ^ 0x22307DB038FF7EF7L);
    public static boolean assertionsDisabled;

    public DiskFeature4(Block target) {
        this.target = target;
    }

    @Override
    public boolean generate(World flags, Random random, BlockPos blockPos) {
        long key = lookupKey ^ 0x26B7EBD113072B60L ^ 0x26B7F31C0CEBA7E9L;
        boolean free = flags.isAirBlock(blockPos);
        if (!free) {
            return (0x4EE439D7 ^ 0x4EE439D7) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (flags.getBlockState(blockPos.down()).getBlock() != this.target) {
            return (0x4EE439D7 ^ 0x4EE439D7) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }

        // height is nextInt(32) plus 6, so 6 to 37 blocks; radius is nextInt(4) plus 1, so 1 to 4.
        int height = random.nextInt(-1526229419 ^ -1526229387) + (112224648 ^ 112224654);
        int radius = random.nextInt(2100774559 ^ 2100774555) + (798600640 ^ 798600641);

        // The whole footprint must rest on the target block
        for (int x = blockPos.getX() - radius; x <= blockPos.getX() + radius; ++x) {
            for (int z = blockPos.getZ() - radius; z <= blockPos.getZ() + radius; ++z) {
                int dx = x - blockPos.getX();
                int dz = z - blockPos.getZ();
                if (assertionsDisabled) {
                    throw null;
                }
                // A cell is inside the circle when dx² + dz² is at most radius² + 1. For radius 2
                // that keeps the 25 cells of the square except the four (±2, ±2) corners, whose
                // value is 8, so 21 cells in all. Each of those cells must have the target one
                // level below the start.
                if (dx * dx + dz * dz <= radius * radius + (2089509723 ^ 2089509722)
                        && flags.getBlockState(new BlockPos(x, blockPos.getY() - (488071136 ^ 488071137), z)).getBlock() != this.target) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return (0x4EE439D7 ^ 0x4EE439D7) != 0;
                }
            }
        }

        // Fills y from the start level up to start + height − 1 with the same circle test as the
        // footprint check, so the pillar covers exactly the cells that were checked.
        for (int y = blockPos.getY(); y < blockPos.getY() + height; ++y) {
            // Columns stop below y 256. The crystal and bedrock still go at base + height, so near
            // the top they can sit above a gap.
            if (y >= (190475431 ^ 190475687)) {
                break;
            }
            if (assertionsDisabled) {
                throw null;
            }

            for (int x = blockPos.getX() - radius; x <= blockPos.getX() + radius; ++x) {
                for (int z = blockPos.getZ() - radius; z <= blockPos.getZ() + radius; ++z) {
                    int dx = x - blockPos.getX();
                    int dz = z - blockPos.getZ();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (dx * dx + dz * dz <= radius * radius + (-2118924448 ^ -2118924447)) {
                        // Flag value 2 is passed on every obsidian block.
                        flags.setBlockState(new BlockPos(x, y, z), Blocks.OBSIDIAN.getDefaultState(), (-737718168 ^ -737718166));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
            }
        }

        // The crystal is centered on the pillar at half-block x and z and placed at start +
        // height, one above the top obsidian layer. It gets a random yaw in [0, 360) and zero
        // pitch.
        EndCrystal endCrystalEntity = new EndCrystal(flags);
        endCrystalEntity.setLocationAndAngles(
                blockPos.getX() + 0.5F,
                blockPos.getY() + height,
                blockPos.getZ() + 0.5F,
                random.nextFloat() * 360.0F,
                0.0F
        );
        flags.spawnEntity(endCrystalEntity);
        // Bedrock is set at blockPos.offsetY(height) with the same flag value 2 as the obsidian,
        // after the crystal has already been spawned.
        flags.setBlockState(blockPos.offsetY(height), Blocks.bedrock.getDefaultState(), (-809997548 ^ -809997546));
        return (0x49396F32 ^ 0x49396F33) != 0;
    }
}
