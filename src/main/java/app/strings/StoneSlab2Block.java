/*
 * A stone slab block whose properties depend on isDouble. A single slab holds VARIANT and its half
 * (typeProperty); a double slab holds VARIANT and SEAMLESS. The constructor, both meta conversions
 * and createBlockState branch on isDouble the same way, so the state container and the defaults
 * agree.
 */
package app.strings;

/**
 * The second stone slabs, of red sandstone; laid out as {@link StoneSlabBlock}: the kind in the low
 * three bits, bit 8 the upper half (or, for the double slab, the seamless flag).
 */
public class StoneSlab2Block extends SlabBlock2 {
    public static final BooleanProperty SEAMLESS = BooleanProperty.create("seamless");
    public static final CustomType VARIANT = CustomType.of("variant", Kind.class);

    public StoneSlab2Block() {
        super(Material.ROCK);
        // The base state holds whichever property set createBlockState chose, so only the property
        // that exists for this form is set.
        Table state = this.blockState.getBaseState();
        if (this.isDouble()) {
            state = state.with(SEAMLESS, false);
        } else {
            state = state.with(typeProperty, SlabType.BOTTOM);
        }
        this.setDefaultState(state.with(VARIANT, Kind.RED_SANDSTONE));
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
        // Returns the base name, a dot and the kind's name, so the base name is followed by
        // ".red_sandstone".
        return super.getBaseName() + "." + Kind.byMeta(meta).getName();
    }

    @Override
    public Object getTypeValue(ItemStack stack) {
        // The item's damage is masked like block metadata, so the half or seamless bit never
        // changes the kind.
        return Kind.byMeta(stack.getDamage() & 7);
    }

    @Override
    public Table getStateFromMeta(int meta) {
        Table state = this.getDefaultState().with(VARIANT, Kind.byMeta(meta & 7));
        if (this.isDouble()) {
            return state.with(SEAMLESS, (meta & 8) != 0);
        }
        // For example, meta 8 on a single slab gives red sandstone, top half. getMetaFromState
        // turns that back into 0 | 8 = 8.
        return state.with(typeProperty, (meta & 8) != 0 ? SlabType.TOP : SlabType.BOTTOM);
    }

    @Override
    public int getMetaFromState(Table state) {
        int meta = ((Kind) state.getValue(VARIANT)).getMeta();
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

    /** The kinds of the second stone slab, by metadata. */
    public static enum Kind implements Named {
        RED_SANDSTONE(0, "red_sandstone");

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
            // Kind has one value, so any meta, such as 7, resolves to RED_SANDSTONE.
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
