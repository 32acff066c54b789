/*
 * Names the three sandstone kinds by their metadata value, and fromMeta turns a stored metadata
 * number back into its kind.
 */
package app.strings;

/** The kinds of sandstone, by metadata. */
public enum FlowerVariant implements Named {
    PRIMARY(0, "sandstone"),
    CHISELED(1, "chiseled_sandstone"),
    SMOOTH(2, "smooth_sandstone");

    /**
     * Declaration order is meta order, 0 to 2, so an index into this array is the meta itself.
     */
    private static final FlowerVariant[] BY_META = values();

    private final int meta;
    private final String name;

    FlowerVariant(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMeta() {
        return this.meta;
    }

    public int meta() {
        return this.meta;
    }

    public static FlowerVariant fromMeta(int meta) {
        // Any meta outside 0 to 2, such as -1 or 5, falls back to PRIMARY rather than throwing.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
