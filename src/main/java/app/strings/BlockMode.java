/*
 * Maps stone metadata 0 to 5 to named modes, and each mode to the plain stone or stone brick state
 * it looks like, and back again. byMetadata and fromMeta read a table indexed by metadata.
 * forModelBlock goes the other way by comparing a state by identity against each mode's
 * toBlockState, which works because BlockState equality is identity.
 */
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
    /**
     * values() is in declaration order, so the index equals meta only because the constants are
     * declared with meta 0 to 5 in that order; reordering them breaks byMetadata.
     */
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
        // Any meta out of range falls back to index 0. For example, -1 or 7 gives DEFAULT (stone),
        // while 3 gives ACTIVE.
        return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
    }

    public static BlockMode fromMeta(int meta) {
        return byMetadata(meta);
    }

    /** The plain stone state that this mode hides as. */
    public BlockState toBlockState() {
        switch (this) {
            case OFF:
                return Blocks.cobblestone.getDefaultState();
            case CHARGING:
                return Blocks.STONEBRICK.getDefaultState();
            case ACTIVE:
                return (BlockState) Blocks.STONEBRICK.getStateFromMeta(ColoredBlock2.metaSecond);
            case OVERLOAD:
                return (BlockState) Blocks.STONEBRICK.getStateFromMeta(ColoredBlock2.metaThird);
            case BROKEN:
                return (BlockState) Blocks.STONEBRICK.getStateFromMeta(ColoredBlock2.metaFourth);
            default:
                return Blocks.STONE.getDefaultState();
        }
    }

    /** The mode that hides as the given stone state (see ModeBlock.isModeActive); plain stone otherwise. */
    public static BlockMode forModelBlock(BlockState state) {
        // The first mode whose state is the same instance wins; a state that no mode produces,
        // such as a stone variant, falls through to DEFAULT.
        for (BlockMode mode : BY_META) {
            if (state == mode.toBlockState()) {
                return mode;
            }
        }
        return DEFAULT;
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
