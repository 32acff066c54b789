package app.strings;

/**
 * The tripwire hook. It hangs on the side of a solid block, facing away from it. With a second
 * hook facing back along a line of tripwire (ConnectingBlock5) the two are attached, and both
 * give full redstone power while any wire of the line is pressed and not disarmed.
 */
public class StateProperties extends Block {
    public static final EnumProperty FACING = EnumProperty.create("facing", Direction.Plane.HORIZONTAL);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty ATTACHED = BooleanProperty.create("attached");
    // The farthest a second hook may be, counting the wires between.
    private static final int MAX_LENGTH = 42;

    public StateProperties() {
        super(Material.CIRCUITS);
        this.setDefaultState(this.stateDefinition.getBaseState().put(FACING, Direction.NORTH)
                .put(POWERED, Boolean.FALSE).put(ATTACHED, Boolean.FALSE));
        this.setCreativeTab(Category4.TENTH);
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {FACING, POWERED, ATTACHED});
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
        return null;
    }

    private static boolean isSolid(WorldAccess world, BlockPos pos) {
        return world.getInventory(pos).getBlock().isNormalCube();
    }

    @Override
    public boolean canPlaceBlockOnSide(WorldAccess world, BlockPos pos, Direction side) {
        return side != Direction.UP && side != Direction.DOWN && isSolid(world, pos.offset(side.getOpposite(), 1));
    }

    @Override
    public Table getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
        Direction facing = side != Direction.UP && side != Direction.DOWN ? side : placer.getHorizontalFacing().getOpposite();
        return this.getDefaultState().put(FACING, facing).put(POWERED, Boolean.FALSE).put(ATTACHED, Boolean.FALSE);
    }

    @Override
    public void onBlockAdded(World world, BlockPos pos, Table state) {
        if (!world.isRemote) {
            this.updateHook(world, pos, state, false, false, -1, null);
        }
    }

    /** Drops the hook once the block it hangs on is gone. */
    @Override
    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        Direction facing = (Direction) state.getValue(FACING);
        if (!isSolid(world, pos.offset(facing.getOpposite(), 1))) {
            this.dropAsItem(world, pos, state, 0);
            world.removeBlock(pos);
        }
    }

    /**
     * Follows the wire from the hook at pos along its facing to a hook facing back, then sets both
     * hooks attached when such a line stands and powered when a wire of it is pressed, and keeps the
     * wires' attached flags in step. wireIndex and wireState name the wire that is changing now (-1
     * when none); removing detaches the line, as when the hook goes away; notify updates the blocks
     * around the hook at pos.
     */
    public void updateHook(World world, BlockPos pos, Table state, boolean removing, boolean notify, int wireIndex, Table wireState) {
        Direction facing = (Direction) state.getValue(FACING);
        boolean wasAttached = ((Boolean) state.getValue(ATTACHED)).booleanValue();
        boolean wasPowered = ((Boolean) state.getValue(POWERED)).booleanValue();
        Table[] wires = new Table[MAX_LENGTH];
        int other = 0;
        boolean pressed = false;
        for (int i = 1; i < MAX_LENGTH; ++i) {
            Table at = i == wireIndex ? wireState : world.getBlockState(pos.offset(facing, i));
            if (at.getBlock() == this && at.getValue(FACING) == facing.getOpposite()) {
                other = i;
                break;
            }
            if (at.getBlock() != Blocks.WIRE) {
                break;
            }
            wires[i] = at;
            // ConnectingBlock5: north is pressed, west is disarmed.
            if (((Boolean) at.getValue(ConnectingBlock5.north)).booleanValue() && !((Boolean) at.getValue(ConnectingBlock5.west)).booleanValue()) {
                pressed = true;
            }
        }
        boolean attached = !removing && other > 1;
        boolean powered = attached && pressed;
        Table hookState = this.getDefaultState().put(ATTACHED, Boolean.valueOf(attached)).put(POWERED, Boolean.valueOf(powered));
        if (other > 0) {
            BlockPos otherPos = pos.offset(facing, other);
            world.setBlockState(otherPos, hookState.put(FACING, facing.getOpposite()), 3);
            this.notifyAround(world, otherPos, facing);
        }
        if (!removing) {
            world.setBlockState(pos, hookState.put(FACING, facing), 3);
            if (notify || wasPowered != powered) {
                this.notifyAround(world, pos, facing.getOpposite());
            }
        }
        if (wasAttached != attached) {
            for (int i = 1; i < other; ++i) {
                if (wires[i] != null && i != wireIndex) {
                    world.setBlockState(pos.offset(facing, i), wires[i].put(ConnectingBlock5.east, Boolean.valueOf(attached)), 3);
                }
            }
        }
    }

    // The hook and the block it hangs on both pass the change on.
    private void notifyAround(World world, BlockPos pos, Direction facing) {
        world.notifyNeighbors(pos, this);
        world.notifyNeighbors(pos.offset(facing, 1), this);
    }

    @Override
    public boolean isSignalSource() {
        return true;
    }

    @Override
    public int getSignalStrength(WorldAccess world, BlockPos pos, BlockState state, Direction side) {
        return ((Boolean) state.getValue(POWERED)).booleanValue() ? 15 : 0;
    }

    @Override
    public void setBlockBoundsBasedOnState(WorldAccess world, BlockPos pos) {
        Direction facing = (Direction) world.getInventory(pos).getValue(FACING);
        float w = 0.1875F;
        if (facing == Direction.EAST) {
            this.setBounds(0.0F, 0.2F, 0.5F - w, w * 2.0F, 0.8F, 0.5F + w);
        } else if (facing == Direction.WEST) {
            this.setBounds(1.0F - w * 2.0F, 0.2F, 0.5F - w, 1.0F, 0.8F, 0.5F + w);
        } else if (facing == Direction.SOUTH) {
            this.setBounds(0.5F - w, 0.2F, 0.0F, 0.5F + w, 0.8F, w * 2.0F);
        } else {
            this.setBounds(0.5F - w, 0.2F, 1.0F - w * 2.0F, 0.5F + w, 0.8F, 1.0F);
        }
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        return (BlockState) this.getDefaultState().put(FACING, Direction.byHorizontalIndex(meta & 3))
                .put(ATTACHED, Boolean.valueOf((meta & 4) != 0)).put(POWERED, Boolean.valueOf((meta & 8) != 0));
    }

    @Override
    public int getMetaFromState(BlockState state) {
        int meta = ((Direction) state.getValue(FACING)).getHorizontalIndex();
        if (((Boolean) state.getValue(ATTACHED)).booleanValue()) {
            meta |= 4;
        }
        if (((Boolean) state.getValue(POWERED)).booleanValue()) {
            meta |= 8;
        }
        return meta;
    }
}
