/*
 * Shared helpers for generators that build stacked round layers: randomOffset picks a random size,
 * hasClearSpace and hasSupport gate placement, and the two fill methods write Blocks.leaves into
 * discs through applyAtIndex. checkAndPrepare runs the space test before the support test, so
 * prepareFor only touches the ground once the whole volume has been found replaceable.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class RadialFeature extends AbstractGenerator {
    /**
     * height is passed to every applyAtIndex call; depth is only stored here, and spread stays
     * mutable.
     */
    protected final int minOffset, height, depth;
    protected int spread;
    private static final long obfKey = Bootstrap3.create(0x3e6c54ef156b7501L ^ 0x7a2ff4d4c7ff81f3L, 0x181be7d2accc91faL ^ 0x7954412eed6445d7L, MethodHandles.lookup().lookupClass()).scale(0x3876e295c39dc20cL ^ 0x3876fe164e046749L);

    public RadialFeature(boolean restrictRadius, int minOffset, int spread, int depth, int height) {
        super(restrictRadius);
        this.minOffset = minOffset;
        this.spread = spread;
        this.depth = depth;
        this.height = height;
    }

    protected int randomOffset(Random random) {
        long key = obfKey ^ (0x1c7fbdce426f2f20L ^ 0x1c7fe83f16e741f5L);
        // The result is minOffset plus 0 to 2, plus 0 to spread-1 when spread exceeds 1; with
        // minOffset 4 and spread 3 it lies in 4..8.
        int offset = random.nextInt(3) + minOffset;
        if (spread > 1) {
            offset += random.nextInt(spread);
        }
        return offset;
    }

    // Layer whose circle is centred between blocks, so it reaches one extra row and column
    protected void fillLayerOffset(World flags, BlockPos pos, int radius) {
        long key = obfKey ^ (0xddead5246abbb2f0L ^ 0xddeae1abc81493eeL);
        int r2 = radius * radius;
        for (int dx = -radius; dx <= radius + 1; dx++) {
            for (int dz = -radius; dz <= radius + 1; dz++) {
                int prev2 = dx - 1, prev3 = dz - 1;
                // A cell is kept if any corner of the unit square between (dx-1,dz-1) and (dx,dz)
                // is inside the circle. With radius 1, dx 2 and dz 0, the corner (1,0) gives 1 ≤
                // 1, so the cell is filled.
                if (dx * dx + dz * dz <= r2 || prev2 * prev2 + prev3 * prev3 <= r2 || dx * dx + prev3 * prev3 <= r2 || prev2 * prev2 + dz * dz <= r2) {
                    BlockPos target = pos.offsetBy(dx, 0, dz);
                    Modifier state = flags.getBlockState(target).getBlock().getMaterial();
                    // Only cells whose material is lenientDefault or joinedModifier are
                    // overwritten, so other blocks inside the disc stay as they are.
                    if (state == Material.lenientDefault || state == Material.joinedModifier) {
                        applyAtIndex(flags, target, Blocks.leaves, height);
                    }
                }
            }
        }
    }

    /**
     * Plain disc around pos; radius 0 fills only pos itself.
     */
    protected void fillLayer(World flags, BlockPos pos, int radius) {
        long key = obfKey ^ (0x96c07dd16ec723dcL ^ 0x96c042fc999fb872L);
        int r2 = radius * radius;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= r2) {
                    BlockPos target = pos.offsetBy(dx, 0, dz);
                    Modifier state = flags.getBlockState(target).getBlock().getMaterial();
                    if (state == Material.lenientDefault || state == Material.joinedModifier) {
                        applyAtIndex(flags, target, Blocks.leaves, height);
                    }
                }
            }
        }
    }

    protected boolean checkAndPrepare(World flags, Random random, BlockPos pos, int radius) {
        long key = obfKey ^ (0xc09883778716b364L ^ 0xc098d5179ffefdc5L);
        return !hasClearSpace(flags, pos, radius) ? false : hasSupport(pos, flags) ? true : false;
    }

    private boolean hasSupport(BlockPos pos, World flags) {
        long key = obfKey ^ (0x7b469f201a6f4459L ^ 0x7b46db3e19ac143fL);
        BlockPos below = pos.stepDown();
        Block block = flags.getBlockState(below).getBlock();
        if (block != Blocks.grass && block != Blocks.dirt) return false;
        // Both tests run before any prepareFor call, so a rejected site leaves the ground
        // untouched.
        if (pos.getY() < 2) return false;
        // Prepares the 2 by 2 footprint below pos, extending through stepX and stepSouth.
        prepareFor(flags, below);
        prepareFor(flags, below.stepX());
        prepareFor(flags, below.stepSouth());
        prepareFor(flags, below.stepSouth().stepX());
        return true;
    }

    // Every block of the stacked layers must lie within heights 0..255 and be replaceable
    private boolean hasClearSpace(World flags, BlockPos pos, int radius) {
        long key = obfKey ^ (0xee7dc0211903cc34L ^ 0xee7d998289775ecbL);
        if (pos.getY() < 1 || pos.getY() + radius + 1 > 256) return false;
        for (int y = 0; y <= 1 + radius; y++) {
            // The base layer is checked 3 by 3 and every higher layer 5 by 5; with radius 3 that
            // covers layers y..y+4.
            int layerRadius = 2;
            if (y == 0) layerRadius = 1;
            else if (y >= 1 + radius - 2) layerRadius = 2;
            for (int dx = -layerRadius; dx <= layerRadius; dx++) {
                for (int dz = -layerRadius; dz <= layerRadius; dz++) {
                    if (pos.getY() + y >= 0 && pos.getY() + y < 256) {
                        if (!isReplaceable(flags.getBlockState(pos.offsetBy(dx, y, dz)).getBlock())) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
