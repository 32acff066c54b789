/*
 * Computes a water color for a block position from its biome, sending only bamboo jungle to the
 * water color resolver when one is set; it always reports itself disabled.
 */
package app.strings;

/**
 * バイオームごとの色計算ストラテジー
 */
final class Rule1 implements Strategy {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int compute(WorldAccess world, BlockPos pos) {
        Biome biome = ColorUtil.biomeAt(world, pos);

        // 竹林バイオーム特殊処理
        if (ColorUtil.waterColorResolver() != null && biome == Biome.bambooJungle) {
            return ColorUtil.waterColorResolver().computeForBiome(biome, pos);
        }

        // Every biome other than bamboo jungle, and bamboo jungle when no resolver is set, uses
        // the biome's own water color.
        return biome.getWaterColor(pos);
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0x40d9b28c90fa6467L ^ 0x2bb68db2ec59f1c9L,
                    0xb6bd44192c950ec8L ^ 0x355e18c9f13f1b63L,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0x26a6e5a604c2cab7L ^ 0x26a66976791e4d72L);
}
