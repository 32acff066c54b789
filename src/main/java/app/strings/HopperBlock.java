package app.strings;

import com.google.common.base.Predicate;

import java.util.List;

/**
 * The hopper: it points down or sideways, away from the face it was placed on, and is enabled while
 * no redstone powers it. Its bowl is a floor with four walls.
 */
public class HopperBlock extends Block {
    public static final EnumProperty FACING = EnumProperty.create("facing", new Predicate<Direction>() {
        @Override
        public boolean apply(Direction side) {
            return side != Direction.UP;
        }
    });
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    public HopperBlock() {
        super(Material.METAL);
        this.setDefaultState(this.stateDefinition.getBaseState().put(FACING, Direction.DOWN).put(ENABLED, Boolean.TRUE));
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void addCollisionBoxesToList(World world, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 entity) {
        float wall = 0.125F;
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.625F, 1.0F);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        this.setBounds(0.0F, 0.0F, 0.0F, wall, 1.0F, 1.0F);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, wall);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        this.setBounds(1.0F - wall, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        this.setBounds(0.0F, 0.0F, 1.0F - wall, 1.0F, 1.0F, 1.0F);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public Table getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
        Direction facing = side.getOpposite();
        if (facing == Direction.UP) {
            facing = Direction.DOWN;
        }
        return this.getDefaultState().put(FACING, facing).put(ENABLED, Boolean.TRUE);
    }

    @Override
    public void onBlockAdded(World world, BlockPos pos, BlockState state) {
        this.updateEnabled(world, pos, state);
    }

    @Override
    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        this.updateEnabled(world, pos, state);
    }

    // power switches the hopper off
    private void updateEnabled(World world, BlockPos pos, BlockState state) {
        boolean enabled = !world.isBlockPowered(pos);
        if (enabled != ((Boolean) state.getValue(ENABLED)).booleanValue()) {
            world.setBlockState(pos, state.put(ENABLED, Boolean.valueOf(enabled)), 4);
        }
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        Direction facing = Direction.byIndex(meta & 7);
        if (facing == Direction.UP) {
            facing = Direction.DOWN;
        }
        return (BlockState) this.getDefaultState().put(FACING, facing).put(ENABLED, Boolean.valueOf((meta & 8) != 8));
    }

    @Override
    public int getMetaFromState(BlockState state) {
        int meta = ((Direction) state.getValue(FACING)).getIndex();
        if (!((Boolean) state.getValue(ENABLED)).booleanValue()) {
            meta |= 8;
        }
        return meta;
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {FACING, ENABLED});
    }
}
