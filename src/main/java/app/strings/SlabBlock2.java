package app.strings;

/**
 * A slab: half a block high at the top or the bottom of its cell, or a full block when doubled.
 */
public abstract class SlabBlock2 extends Block {
    public static final CustomType typeProperty = CustomType.of("half", SlabType.class);

    public SlabBlock2(Modifier material) {
        super(material);
        if (this.isDouble()) {
            this.fullBlock = true;
        } else {
            this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.5f, 1.0f);
        }
        this.setLightOpacity(255);
    }

    public abstract boolean isDouble();

    public abstract String getVariantName(int meta);

    public abstract Object getTypeValue(ItemStack stack);

    @Override
    public boolean isFullHeight() {
        return this.isDouble();
    }

    public String getBaseName() {
        return this.getUnlocalizedName();
    }

    @Override
    public boolean isOpaqueCube() {
        return this.isDouble();
    }

    @Override
    public boolean isFullCube() {
        return this.isDouble();
    }
}
