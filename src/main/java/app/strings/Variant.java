package app.strings;

/** The pictures a painting can show, by the key saved with it and the size in pixels (16 to a block). */
public enum Variant {
    SMALL_A("SmallA", 16, 16),
    SMALL_B("SmallB", 16, 16),
    SMALL_C("SmallC", 16, 16),
    WIDE_A("WideA", 32, 16),
    WIDE_B("WideB", 32, 16),
    TALL_A("TallA", 16, 32),
    SQUARE_A("SquareA", 32, 32),
    SQUARE_B("SquareB", 32, 32),
    LARGE_WIDE("LargeWide", 64, 32),
    LARGE_A("LargeA", 64, 64),
    LARGE_TALL("LargeTall", 64, 48);

    public static final Variant DEFAULT = SMALL_A;

    public final String key;
    public final int width;
    public final int height;

    Variant(String key, int width, int height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }
}
