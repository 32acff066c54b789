/*
 * Two variants each carry a metadata number and a name; byMetadata turns a stored number back into
 * a variant, and getName and toString both give the name.
 */
package app.strings;

/** The kinds of sand, by metadata, with their map colours. */
public enum PlantVariant implements Named {
    PRIMARY(0, "sand"),
    SECONDARY(1, "red_sand");

    public static final PlantVariant PLAIN = PRIMARY;
    public static final PlantVariant ALTERNATE = SECONDARY;
    /**
     * Indexing by metadata works only because each constant's meta equals its ordinal, 0 and 1.
     */
    private static final PlantVariant[] BY_META = values();

    private final int meta;
    private final String name;

    PlantVariant(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMetadata() {
        return this.meta;
    }

    public int getMeta() {
        return this.meta;
    }

    public static PlantVariant byMetadata(int meta) {
        // Out-of-range numbers fall back to index 0, so byMetadata(2) or byMetadata(-1) gives
        // PRIMARY.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static PlantVariant fromMeta(int meta) {
        return byMetadata(meta);
    }

    public Category2 getCategory() {
        // Anything but PRIMARY, here only SECONDARY, takes color15.
        return this == PRIMARY ? Category2.color2 : Category2.color15;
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
