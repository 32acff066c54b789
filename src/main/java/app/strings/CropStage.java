/*
 * Wood kinds indexed by metadata, with byMeta as the only way back from a metadata value. BY_META
 * is values(), so each constant's place in the declaration must equal its meta value.
 */
package app.strings;

/** The kinds of wood that planks, logs, saplings and leaves come in, by metadata. */
public enum CropStage implements Named {
    OAK(0, "oak"),
    SPRUCE(1, "spruce"),
    BIRCH(2, "birch"),
    JUNGLE(3, "jungle"),
    ACACIA(4, "acacia"),
    DARK_OAK(5, "dark_oak");

    public static final CropStage DEFAULT = OAK;
    private static final CropStage[] BY_META = values();

    private final int meta;
    private final String name;

    CropStage(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMetadata() {
        return this.meta;
    }

    public int getMeta() {
        return this.meta;
    }

    public static CropStage byMeta(int meta) {
        // A value outside 0 to 5 falls back to slot 0, so byMeta(7) and byMeta(-1) both return OAK
        // rather than throwing.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static CropStage byData(int meta) {
        return byMeta(meta);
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
