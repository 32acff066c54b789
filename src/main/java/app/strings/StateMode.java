/*
 * Names the three dirt kinds and maps each to its metadata number and its name. The extra
 * constants refer to the same three values.
 */
package app.strings;

/** The kinds of dirt, by metadata: plain, coarse and podzol (which shows snow on top). */
public enum StateMode implements Named {
    NORMAL(0, "dirt"),
    ALTERNATE(1, "coarse_dirt"),
    SPECIAL(2, "podzol");

    public static final StateMode PLAIN = NORMAL;
    public static final StateMode MODE_B = ALTERNATE;
    public static final StateMode MODE_C = SPECIAL;
    public static final StateMode PODZOL = SPECIAL;
    public static final StateMode patchVariant = SPECIAL;
    private static final StateMode[] BY_META = values();

    private final int meta;
    private final String name;

    StateMode(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMeta() {
        return this.meta;
    }

    public static StateMode fromMeta(int meta) {
        // The constants are declared in metadata order, so the index equals meta. Input out of
        // range, such as 5 or -1, falls back to index 0, plain dirt.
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
