package app.strings;

/** Red sandstone in its three kinds, the kind stored as the metadata. */
public class RedSandstoneBlock extends Block {
    public static final CustomType TYPE = CustomType.of("type", Kind.class);

    public RedSandstoneBlock() {
        super(Material.ROCK);
        this.setDefaultState(this.stateDefinition.getBaseState().put(TYPE, Kind.DEFAULT));
    }

    @Override
    public int damageDropped(BlockState state) {
        return ((Kind) state.getValue(TYPE)).ordinal();
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        Kind[] kinds = Kind.values();
        return (BlockState) this.getDefaultState().put(TYPE, kinds[meta < 0 || meta >= kinds.length ? 0 : meta]);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((Kind) state.getValue(TYPE)).ordinal();
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {TYPE});
    }

    /** The kinds by metadata; the names are those of their models. */
    public static enum Kind implements Named {
        DEFAULT("red_sandstone"),
        CHISELED("chiseled_red_sandstone"),
        SMOOTH("smooth_red_sandstone");

        private final String name;

        Kind(String name) {
            this.name = name;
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
}
