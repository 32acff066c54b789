/*
 * Reads and writes a block state made of a horizontal facing and an eye flag, both packed into one
 * metadata number. Placement sets the facing from the placer, and collision and comparator output
 * read the eye flag from the world. The collision code uses the block's one shared bounds box,
 * setting it and then restoring it around each box it adds.
 */
package app.strings;

import java.util.List;

/**
 * The frame of the end portal: it faces away from the one who placed it and holds an eye or not.
 * The ender eye item fills it (StringDecryptor22); a frame with an eye gives a comparator full power.
 */
public class PortalFrameBlock extends Block {
    public static final EnumProperty FACING = EnumProperty.create("facing", Direction.Plane.HORIZONTAL);
    public static final BooleanProperty EYE = BooleanProperty.create("eye");

    public PortalFrameBlock() {
        super(Material.ROCK);
        this.setDefaultState(this.stateDefinition.getBaseState().put(FACING, Direction.NORTH).put(EYE, Boolean.FALSE));
        // Full width and 0.8125 high, which is 13 of 16 parts of a block.
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.8125F, 1.0F);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void addCollisionBoxesToList(World world, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 entity) {
        // The bounds are shared by every position of this block, so they are set first in case an
        // earlier call left the eye box in place.
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.8125F, 1.0F);
        super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        if (((Boolean) world.getBlockState(pos).getValue(EYE)).booleanValue()) {
            // A raised box, 0.375 wide and centred from 0.3125 to 0.6875, running from the frame's
            // top up to full block height.
            this.setBounds(0.3125F, 0.8125F, 0.3125F, 0.6875F, 1.0F, 0.6875F);
            super.addCollisionBoxesToList(world, pos, state, mask, list, entity);
        }
        // Restored so that later readers of the bounds see the frame box and not the eye box.
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.8125F, 1.0F);
    }

    @Override
    public Table getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
        // The facing is the opposite of the placer's, so a placer looking north gives a
        // south-facing frame.
        return this.getDefaultState().put(FACING, placer.getHorizontalFacing().getOpposite()).put(EYE, Boolean.FALSE);
    }

    @Override
    public boolean hasComparatorOutput() {
        return true;
    }

    @Override
    public int getComparatorOutput(World world, BlockPos pos) {
        return ((Boolean) world.getBlockState(pos).getValue(EYE)).booleanValue() ? 15 : 0;
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        // Bit 4 holds the eye and the low two bits hold the facing index, so meta 6 gives an eye
        // and horizontal index 2; getMetaFromState packs the same way.
        return (BlockState) this.getDefaultState().put(EYE, Boolean.valueOf((meta & 4) != 0))
                .put(FACING, Direction.byHorizontalIndex(meta & 3));
    }

    @Override
    public int getMetaFromState(BlockState state) {
        int meta = ((Direction) state.getValue(FACING)).getHorizontalIndex();
        if (((Boolean) state.getValue(EYE)).booleanValue()) {
            meta |= 4;
        }
        return meta;
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {FACING, EYE});
    }
}
