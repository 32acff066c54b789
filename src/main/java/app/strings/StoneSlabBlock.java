/*
 * Maps each stone slab kind and its half or seamless flag to a metadata number and back, giving
 * single slabs and double slabs different state properties. The constructor's default state,
 * createBlockState, getStateFromMeta and getMetaFromState all branch on isDouble, so each must
 * keep using the same pair of properties.
 */
package app.strings;

/**
 * The stone slabs: one block for eight kinds of stone, the kind in the low three bits and the upper
 * half in bit 8. The double slab (a subclass whose isDouble is true) has no half; its bit 8 is the seamless flag.
 */
public class StoneSlabBlock extends SlabBlock2 {
    public static final BooleanProperty SEAMLESS = BooleanProperty.create("seamless");
    public static final CustomType VARIANT = CustomType.of("variant", Kind.class);

    public StoneSlabBlock() {
        super(Material.ROCK);
        Table state = this.blockState.getBaseState();
        // A state may only set properties declared by createBlockState, so the double slab gets
        // SEAMLESS and the single slab gets the half type.
        if (this.isDouble()) {
            state = state.with(SEAMLESS, false);
        } else {
            state = state.with(typeProperty, SlabType.BOTTOM);
        }
        this.setDefaultState(state.with(VARIANT, Kind.STONE));
        this.setCreativeTab(Category4.FIRST);
    }

    @Override
    public boolean isFullHeight() {
        return this.isDouble();
    }

    @Override
    public Property3 getVariantProperty() {
        return VARIANT;
    }

    @Override
    public String getVariantName(int meta) {
        return super.getBaseName() + "." + Kind.byMeta(meta).getName();
    }

    @Override
    public Object getTypeValue(ItemStack stack) {
        // Masking with 7 drops the half bit, so a top and a bottom slab item give the same kind.
        return Kind.byMeta(stack.getDamage() & 7);
    }

    @Override
    public Table getStateFromMeta(int meta) {
        Table state = this.getDefaultState().with(VARIANT, Kind.byMeta(meta & 7));
        if (this.isDouble()) {
            return state.with(SEAMLESS, (meta & 8) != 0);
        }
        // For example, meta 12 gives BRICK (12 & 7 = 4) on the top half, because bit 8 is set.
        return state.with(typeProperty, (meta & 8) != 0 ? SlabType.TOP : SlabType.BOTTOM);
    }

    @Override
    public int getMetaFromState(Table state) {
        int meta = ((Kind) state.getValue(VARIANT)).getMeta();
        // The same bit 8 is read as SEAMLESS for a double slab and as the top half for a single
        // one, so QUARTZ on top gives 7 | 8 = 15.
        if (this.isDouble() ? (Boolean) state.getValue(SEAMLESS) : state.getValue(typeProperty) == SlabType.TOP) {
            meta |= 8;
        }
        return meta;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return this.isDouble() ? new BlockStateContainer(this, new Property3[] { SEAMLESS, VARIANT })
                : new BlockStateContainer(this, new Property3[] { typeProperty, VARIANT });
    }

    /** The kinds of stone slab, by metadata. */
    public static enum Kind implements Named {
        STONE(0, "stone"),
        SAND(1, "sandstone"),
        WOOD(2, "wood_old"),
        COBBLESTONE(3, "cobblestone"),
        BRICK(4, "brick"),
        SMOOTHBRICK(5, "stone_brick"),
        NETHERBRICK(6, "nether_brick"),
        QUARTZ(7, "quartz");

        /**
         * byMeta indexes this array, which works because the constants are declared in the same
         * order as their meta values 0 to 7.
         */
        private static final Kind[] BY_META = values();
        private final int meta;
        private final String name;

        Kind(int meta, String name) {
            this.meta = meta;
            this.name = name;
        }

        public int getMeta() {
            return this.meta;
        }

        public static Kind byMeta(int meta) {
            // Out-of-range input falls back to STONE. getVariantName passes meta unmasked, so
            // byMeta(9) names the stone kind.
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
}
