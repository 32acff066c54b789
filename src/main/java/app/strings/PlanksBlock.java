package app.strings;

/** Planks: one block for every kind of wood, the kind stored as the metadata. */
public class PlanksBlock extends Block {
    public static final CustomType VARIANT = CustomType.of("variant", CropStage.class);

    public PlanksBlock() {
        super(Material.WOOD);
        this.setDefaultState(this.stateDefinition.getBaseState().put(VARIANT, CropStage.OAK));
    }

    @Override
    public int damageDropped(BlockState state) {
        return ((CropStage) state.getValue(VARIANT)).getMeta();
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        return (BlockState) this.getDefaultState().put(VARIANT, CropStage.byMeta(meta));
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((CropStage) state.getValue(VARIANT)).getMeta();
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {VARIANT});
    }
}
