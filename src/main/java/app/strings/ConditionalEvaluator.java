/*
 * Computes an int color for a block position from its biome, trying a conditional resolver, then
 * an active dispatcher option, then a biome field, while reporting itself as never enabled.
 */
package app.strings;

/**
 * 条件分岐処理ストラテジー
 */
final class ConditionalEvaluator implements Strategy {

    @Override
    public boolean isEnabled() {
        // Always false, whether or not any resolver or option is set.
        return false;
    }

    /**
     * 条件分岐による色計算
     */
    @Override
    public int compute(WorldAccess world, BlockPos pos) {
        Biome biome = ColorUtil.biomeAt(world, pos);

        // リゾルバ → オプション → バイオーム既定値の順に判定
        if (ColorUtil.conditionalResolver() != null) {
            return ColorUtil.conditionalResolver().computeForBiome(biome, pos);
        } else if (Dispatcher.colorOption.isActive()) {
            // No extra arguments are passed, so only the biome and the option reach resolve.
            return Dispatcher.resolve(biome, Dispatcher.colorOption, new Object[0]);
        } else {
            // Last fallback: the biome's mobCap value is returned unchanged as the color.
            return biome.mobCap;
        }
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0x5e45850b14cb98aL ^ 0xba869088494a6e2dL,
                    0x453ffcac09caf7dL ^ 0xa1f3d934a9f1a7dbL,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0xccbf069676a66921L ^ 0xccbfd084bae6ee88L);
}
