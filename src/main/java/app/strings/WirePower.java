/*
 * Names six plant variants by a metadata number from 0 to 5, with lookup back from the number.
 */
package app.strings;

/** The kinds of double-tall plant, by metadata. Grass and fern take the biome's tint. */
public enum WirePower implements Named {
    SUNFLOWER(0, "sunflower"),
    SYRINGA(1, "syringa"),
    GRASS(2, "double_grass"),
    FERN(3, "double_fern"),
    ROSE(4, "double_rose"),
    PAEONIA(5, "paeonia");

    public static final WirePower DEFAULT = SUNFLOWER;
    public static final WirePower TINTED = GRASS;
    public static final WirePower TINTED_VARIANT = FERN;
    /**
     * values() follows declaration order, which matches meta 0 to 5, so the array index is the
     * meta.
     */
    private static final WirePower[] BY_META = values();

    private final int meta;
    private final String name;

    WirePower(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getLevel() {
        return this.meta;
    }

    public static WirePower fromLevel(int meta) {
        // Out-of-range meta falls back to index 0: fromLevel(3) is FERN, while fromLevel(7) or
        // fromLevel(-1) is SUNFLOWER.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static WirePower byMeta(int meta) {
        return fromLevel(meta);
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
