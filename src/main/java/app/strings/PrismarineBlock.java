package app.strings;

/** Prismarine in its three kinds, the kind stored as the metadata. */
public class PrismarineBlock extends Block {
    public static final CustomType VARIANT = CustomType.of("variant", Kind.class);

    public PrismarineBlock() {
        super(Material.ROCK);
        this.setDefaultState(this.stateDefinition.getBaseState().put(VARIANT, Kind.ROUGH));
    }

    @Override
    public int damageDropped(BlockState state) {
        return ((Kind) state.getValue(VARIANT)).ordinal();
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        Kind[] kinds = Kind.values();
        return (BlockState) this.getDefaultState().put(VARIANT, kinds[meta < 0 || meta >= kinds.length ? 0 : meta]);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((Kind) state.getValue(VARIANT)).ordinal();
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {VARIANT});
    }

    /** The kinds by metadata; the names are those of their models. */
    public static enum Kind implements Named {
        ROUGH("prismarine"),
        BRICKS("prismarine_bricks"),
        DARK("dark_prismarine");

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
