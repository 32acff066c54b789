/*
 * Wall variants keyed by a metadata number, each with the lowercase name it shows as text; a
 * constant's index in values() equals its meta because they are declared in meta order.
 */
package app.strings;

/** The kinds of wall, by metadata. */
public enum ArmType implements Named {
    NORMAL(0, "normal"),
    MOSSY(1, "mossy");

    public static final ArmType DEFAULT = NORMAL;
    private static final ArmType[] BY_META = values();

    private final int meta;
    private final String name;

    ArmType(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMetadata() {
        return this.meta;
    }

    public int getMeta() {
        return this.meta;
    }

    public static ArmType byMetadata(int meta) {
        // Any meta outside the table, such as -1 or 2, falls back to index 0, so this never
        // throws; fromMeta and getMeta just mirror byMetadata and getMetadata.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static ArmType fromMeta(int meta) {
        return byMetadata(meta);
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
