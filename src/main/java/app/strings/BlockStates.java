package app.strings;

/**
 * The kinds of wood, by block metadata. The crop, leaf and plant blocks name the same values after
 * what they stand for there (growth stages, the wood that bears a plant).
 */
public enum BlockStates implements Named {
    OAK(0, "oak"),
    SPRUCE(1, "spruce"),
    BIRCH(2, "birch"),
    JUNGLE(3, "jungle"),
    SPROUT(4, "acacia"),
    RIPE(5, "dark_oak");

    public static final BlockStates STAGE_0 = OAK;
    public static final BlockStates STAGE_1 = SPRUCE;
    public static final BlockStates STAGE_2 = BIRCH;
    public static final BlockStates STAGE_3 = JUNGLE;
    public static final BlockStates EMPTY = OAK;
    public static final BlockStates HOST = JUNGLE;
    public static final BlockStates SUPPORTING_WOOD = JUNGLE;
    public static final BlockStates PRIMARY = JUNGLE;
    public static final BlockStates SECONDARY = OAK;

    private static final BlockStates[] BY_META = new BlockStates[values().length];

    static {
        for (BlockStates type : values()) {
            BY_META[type.meta] = type;
        }
    }

    private final int meta;
    private final String name;

    BlockStates(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMeta() {
        return this.meta;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /** The type of the given metadata; out of range gives the first. */
    public static BlockStates fromMeta(int meta) {
        if (meta < 0 || meta >= BY_META.length) {
            meta = 0;
        }
        return BY_META[meta];
    }

    public static BlockStates byMetadata(int meta) {
        return fromMeta(meta);
    }
}
