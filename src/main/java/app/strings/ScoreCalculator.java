/*
 * Averages a value packed as three 8-bit channels over the 3x3 column of positions around a point.
 * The three public methods differ only in which biome value is averaged: water color, getColorFor,
 * or mob cap. All of them route through accumulate.
 */
package app.strings;

public class ScoreCalculator {
    private static final Evaluator raw = new Evaluator() {
        @Override
        public int evaluate(Biome biome, BlockPos pos) {
            // Mob cap is split into three bytes like a color, so only its low 24 bits count.
            return biome.mobCap;
        }
    };
    private static final Evaluator secondary = new Evaluator() {
        @Override
        public int evaluate(Biome biome, BlockPos pos) {
            return biome.getColorFor(pos);
        }
    };

    private static final Evaluator primary = new Evaluator() {
        @Override
        public int evaluate(Biome biome, BlockPos pos) {
            return biome.getWaterColor(pos);
        }
    };

    public static int sumPrimary(WorldAccess world, BlockPos pos) {
        return accumulate(world, pos, primary);
    }

    public static int sumSecondary(WorldAccess world, BlockPos pos) {
        return accumulate(world, pos, secondary);
    }

    public static int sumRaw(WorldAccess world, BlockPos pos) {
        return accumulate(world, pos, raw);
    }

    /**
     * Each channel is summed on its own and divided separately, so no channel carries into
     * another; one 0x120000 among eight 0x000000 gives 18 / 9 = 2, or 0x020000.
     */
    private static int accumulate(WorldAccess world, BlockPos pos, Evaluator evaluator) {
        int rawSum = 0;
        int secSum = 0;
        int border = 0;

        // Offsets run from -1 to 1 in X and Z, and Y stays at pos's Y.
        for (BlockPos cursor : BlockPos.mutableRange(pos.offsetBy(-1, 0, -1),
                pos.offsetBy(1, 0, 1))) {
            Biome tile = world.getTile(cursor);
            int col = evaluator.evaluate(tile, cursor);
            rawSum += (col & 16711680) >> 16;
            secSum += (col & 65280) >> 8;
            border += col & 255;
        }

        // the 3x3 area around pos
        int total = 9;
        // Integer division truncates each channel average, so a red sum of 17 gives 1.
        return (rawSum / total & 255) << 16 | (secSum / total & 255) << 8 | border / total & 255;
    }
}
