/*
 * Makes a flat, non-opaque block that covers the whole footprint at 1/64 block high. It can only
 * rest on still water, and boats pass through it. Shape, placement and colour come from fixed
 * values rather than from block state.
 */
package app.strings;

import java.util.List;

public class FlatBlock extends PoweredBlock {

    @Override
    public int getLightOpacity(Table state) {
        return 0;
    }

    @Override
    public int getBlockColor() {
        return 7455580;
    }

    @Override
    public int getMetadataBonus(WorldAccess access, BlockPos pos, int bonus) {
        return 2129968;
    }

    protected FlatBlock() {
        // Gives 0 to 1 in x and z, and 0.015625 (1/64) in height.
        this.setBounds(0.5F - 0.5F, 0.0F, 0.5F - 0.5F, 0.5F + 0.5F, 0.015625F, 0.5F + 0.5F);
        this.setCreativeTab(Category4.SECOND);
    }

    
@Override
public void addCollisionBoxes(World worldIn, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 collidingEntity)
{
	// Boats get no collision boxes, so they glide over it; a null entity still gets them.
	if (collidingEntity == null || !(collidingEntity instanceof Boat))
	{
	super . addCollisionBoxes(worldIn, pos, state, mask, list, collidingEntity);
	}
}

    @Override
    protected boolean isValidNeighbor(Block neighbor) {
        return neighbor == Blocks.WATER;
    }

    @Override
    public BoundingBox getShape(World world, BlockPos pos, Table state) {
        // Offsets the local bounds by pos, giving the box in world coordinates.
        return new BoundingBox((double) pos.getX() + this.minX, (double) pos.getY() + this.minY, (double) pos.getZ() + this.minZ,
                (double) pos.getX() + this.maxX, (double) pos.getY() + this.maxY, (double) pos.getZ() + this.maxZ);
    }

    @Override
    public boolean shouldConnect(World world, BlockPos pos, Table state) {
        // Outside heights 0 to 255, the check fails before any state is read.
        if (pos.getY() < 0 || pos.getY() >= 256) {
            return false;
        }
        Table adjacent = world.getBlockState(pos.stepDown());
        // Requires water material below with age 0; water at any other age rejects the block.
        return adjacent.getFactory().getMaterial() == Material.WATER && (Integer) adjacent.getValue(RedstoneWireBlock2.age) == 0;
    }

    @Override
    public int colorOf(Table state) {
        // Same constant as getBlockColor, so colour does not vary with state.
        return 7455580;
    }
}
