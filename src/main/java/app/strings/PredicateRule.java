/*
 * Places a hanging entity on the side face of a clicked block. The entity class given to the
 * constructor picks which one to create. An unknown class, or a created entity whose isColliding
 * is false, still counts as handled but places nothing. Spawning happens only off the remote side.
 */
package app.strings;

 public class PredicateRule extends Item {

  private final Class targetType;

  public PredicateRule(Class targetType) {
    this.targetType = targetType;
    
    this.setOwner(CreativeTab.SECOND);
  }

  @Override
  public boolean onInteract(ItemStack itemstack, Player player, World world, BlockPos target,
      Direction side, float hitX, float hitY, float hitZ) {

    // Top and bottom faces return false, so nothing is placed there.
    if (side == Direction.DOWN || side == Direction.UP) {
      return false;
    }

    // Clicking a block's north face, for example, targets the block one step north.
    target = target.offsetByDirection(side);

    if (!player.canEdit(target, side, itemstack)) {
      return false;
    }

    HangingEntity handler = createHandler(world, target, side);

    if (handler == null) {
      return true;
    }

    if (!handler.isColliding()) {
      return true;
    }

    if (!world.isRemote) {
      world.spawnEntity(handler);
    }

    // One item is used on both sides, though only the non-remote side spawns.
    itemstack.count -= 1;
    return true;
  }

  private HangingEntity createHandler(World world, BlockPos target, Direction side) {

    if (targetType == TileEntity2.class) {
      return new TileEntity2(world, target, side);
    }

    if (targetType == Horse.class) {
      return new Horse(world, target, side);
    }

    // Any other class gives null, which onInteract reports as handled.
    return null;
  }

}
