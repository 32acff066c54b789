package app.strings;

/**
 * The brewing stand: one property per bottle slot of its block entity tells whether a bottle
 * stands there, so the block shows the bottles it holds. The block entity does the brewing and a
 * right-click opens its menu.
 */
public class FurnaceBlock extends Block implements SlotFactory {
    public static final BooleanProperty[] PROPERTIES = {
        BooleanProperty.create("has_bottle_0"), BooleanProperty.create("has_bottle_1"), BooleanProperty.create("has_bottle_2")
    };

    public FurnaceBlock(Modifier material) {
        super(material);
    }

    @Override
    public TileEntity createSlot(World world, int meta) {
        return new FurnaceBlockEntity();
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        if (world.isRemote) {
            return true;
        }
        TileEntity entity = world.getTileEntity(pos);
        if (entity instanceof FurnaceBlockEntity) {
            player.openContainer((FurnaceBlockEntity) entity);
        }
        return true;
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, PROPERTIES);
    }
}
