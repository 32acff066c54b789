/*
 * Computes a color for a block position from its biome, routing only bamboo jungle through the
 * color resolver when one exists; isEnabled is always false.
 */
package app.strings;

/**
 * バイオームごとの色計算ストラテジー
 */
final class Rule2 implements Strategy {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int compute(WorldAccess world, BlockPos pos) {
        Biome biome = ColorUtil.biomeAt(world, pos);

        // 竹林バイオーム特殊処理
        if (ColorUtil.colorResolver() != null && biome == Biome.bambooJungle) {
            return ColorUtil.colorResolver().computeForBiome(biome, pos);
        }

        // Used for all other biomes, and for bamboo jungle when there is no resolver, through the
        // biome's getColorFor.
        return biome.getColorFor(pos);
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0xac1eb7a55dac0ce9L ^ 0xb2f5323fe81bc506L,
                    0x4d2c1e2705307244L ^ 0xb3a5f85c3f858d0eL,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0x5f1a01ae9e80d38L ^ 0x5f14ce2b356031eL);
}
