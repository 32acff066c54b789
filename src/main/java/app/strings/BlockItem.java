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
     * Places the block against the clicked face, or into the clicked block where that can be replaced,
     * where the player may edit and the block may stand (World.canPlace); the damage gives the meta through score.
     */
    @Override
    public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        if (!world.getBlockState(pos).getBlock().isReplaceable(world, pos)) {
            pos = pos.offsetByDirection(side);
        }
        if (stack.count == 0 || !player.canEdit(pos, side, stack) || !world.canPlace(this.block, pos, false, side, null, stack)) {
            return false;
        }
        Table state = this.block.getStateForPlacement(world, pos, side, hitX, hitY, hitZ, score(stack.getMetadata()), player);
        if (!world.setBlockState(pos, state, 3)) {
            return false;
        }
        if (world.getBlockState(pos).getBlock() == this.block) {
            applyStackData(world, pos, stack);
            this.block.onBlockPlacedBy(world, pos, state, player, stack);
        }
        world.playSound(pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F, this.block.soundType.getPlaceSound(), (this.block.soundType.getVolume() + 1.0F) / 2.0F, this.block.soundType.getPitch() * 0.8F);
        --stack.count;
        return true;
    }

    /** Whether the block can go against the clicked face, or into the clicked block where that can be replaced. */
    public boolean canUse(World world, BlockPos pos, Direction side, Player player, ItemStack stack) {
        if (!world.getBlockState(pos).getBlock().isReplaceable(world, pos)) {
            pos = pos.offsetByDirection(side);
        }
        return world.canPlace(this.block, pos, false, side, null, stack);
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
