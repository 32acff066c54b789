package app.strings;

/** The painting under the name its item and its spawn packet use; the painting is VariantEntity. */
public class TileEntity2 extends VariantEntity {
    public TileEntity2(World world, BlockPos pos, Direction facing) {
        super(world, pos, facing);
    }
}
