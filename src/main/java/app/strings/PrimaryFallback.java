package app.strings;

final class PrimaryFallback implements Strategy {

    @Override
    public int compute(WorldAccess world, BlockPos pos) {
        ColorMap map = ColorUtil.primaryResolver();
        // With no primary resolver, ColorTable.grayGreen(), the spruce foliage color, is returned.
        return (map != null) ? ColorUtil.primaryResolver().compute(world, pos) : ColorTable.grayGreen();
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when no primary resolver is set, which is exactly when compute returns the
        // spruce foliage color.
        return ColorUtil.primaryResolver() == null; // リゾルバ未設定時のみ有効
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0xe94a724f07d82c8eL ^ 0x1bcaf9891002578cL,
                    0xc4a615b77f396074L ^ 0xaa13de55b3e479fdL,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0x2d064391f5dfdac8L ^ 0x2d06ce5f1075aaf8L);
}
