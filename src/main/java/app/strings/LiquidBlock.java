package app.strings;

/** The name some files give to a liquid block, {@link RedstoneWireBlock2}. */
public abstract class LiquidBlock extends RedstoneWireBlock2 {
    public static final IntegerProperty LEVEL = age;

    protected LiquidBlock(Modifier material) {
        super(material);
    }

    /** The part of the cell that a liquid of this level leaves empty at the top. */
    public static float getHeightFraction(int level) {
        return getBrightnessFraction(level);
    }

    public static float getHeightPercent(int level) {
        return getBrightnessFraction(level);
    }
}
