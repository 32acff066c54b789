/*
 * The constructor makes a single-item stack whose maximum damage is the material's level.
 * onInteract either returns false and leaves the world unchanged, or places default farmland and
 * then damages the stack by one.
 */
package app.strings;

/**
 * A hoe: it tills grass and dirt with air above into farmland, wearing by one use each time.
 */
public class NamedObjectC extends Item {
    protected final ToolMaterial material;

    public NamedObjectC(ToolMaterial material) {
        this.material = material;
        this.setMaxStackSize(1);
        this.setMaxDamage(material.getLevel());
        this.setFull3D();
        this.setOwner(Category4.EIGHTH);
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        Block block = world.getBlockState(pos).getBlock();
        // Clicking the bottom face, any block other than grass or dirt, or a block with anything
        // but AIR above it all return false before any change is made.
        if (side == Direction.DOWN || block != Blocks.grass && block != Blocks.dirt
                || world.getBlockState(pos.offsetByDirection(Direction.UP)).getBlock() != Blocks.AIR) {
            return false;
        }
        world.setBlockState(pos, Blocks.farmland.getDefaultState());
        stack.damageItem(1, player);
        return true;
    }

    public String getMaterialName() {
        return this.material.toString();
    }
}
