package app.strings;

final class SecondaryFallback implements Strategy {

    @Override
    public int compute(WorldAccess world, BlockPos pos) {
        ColorMap map = ColorUtil.secondaryResolver();
        // With no secondary resolver, ColorTable.paleGreen(), the birch foliage color, is returned.
        return (map != null) ? ColorUtil.secondaryResolver().compute(world, pos) : ColorTable.paleGreen();
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when no secondary resolver is set, which is exactly when compute returns
        // the birch foliage color.
        return ColorUtil.secondaryResolver() == null; // リゾルバ未設定時のみ有効
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0x455036651a4afaa0L ^ 0x71ab127aa94d0ee4L,
                    0x27dff3c99c7ec7efL ^ 0x5fde279b5cb6880eL,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0x2885e42cdc19817aL ^ 0x288537c9ec5b6896L);
}
