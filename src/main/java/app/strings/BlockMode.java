package app.strings;

/** The stones that a hidden monster block looks like, by metadata. */
public enum BlockMode implements Named {
    DEFAULT(0, "stone"),
    OFF(1, "cobblestone"),
    CHARGING(2, "stone_brick"),
    ACTIVE(3, "mossy_brick"),
    OVERLOAD(4, "cracked_brick"),
    BROKEN(5, "chiseled_brick");

    public static final BlockMode PRIMARY = DEFAULT;
    private static final BlockMode[] BY_META = values();

    private final int meta;
    private final String name;

    BlockMode(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMetadata() {
        return this.meta;
    }

    public int getMeta() {
        return this.meta;
    }

    public static BlockMode byMetadata(int meta) {
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static BlockMode fromMeta(int meta) {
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
