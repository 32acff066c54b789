package app.strings;

/**
 * The item of a block: it stands for the block in inventories and places it.
 */
public class BlockItem extends Item {
    protected final Block block;

    public BlockItem(Block block) {
        this.block = block;
        Item.putBlockItem(block, this);
    }

    public Block getBlock() {
        return this.block;
    }

    /**
     * Copies the stack's "BlockEntityTag" onto the tile entity at pos, keeping its position.
     * True when the tile entity changed.
     */
    public static boolean applyStackData(World world, BlockPos pos, ItemStack stack) {
        CompoundTag data = stack.getSubTag("BlockEntityTag", false);
        if (data == null) {
            return false;
        }
        TileEntity tileEntity = world.getTileEntity(pos);
        if (tileEntity == null) {
            return false;
        }
        CompoundTag current = new CompoundTag();
        tileEntity.writeToNbt(current);
        CompoundTag before = current.copyTag();
        current.merge(data);
        current.putInt("x", pos.getX());
        current.putInt("y", pos.getY());
        current.putInt("z", pos.getZ());
        if (current.equals(before)) {
            return false;
        }
        tileEntity.readFromNbt(current);
        tileEntity.markDirty();
        return true;
    }

    public static boolean placeStack(World world, BlockPos pos, ItemStack stack) {
        return applyStackData(world, pos, stack);
    }

    public static boolean canUse(World world, BlockPos pos, ItemStack stack) {
        return applyStackData(world, pos, stack);
    }
}
