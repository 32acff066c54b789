/*
 * Fills one item from water at the block the player looks at. A raycast picks the target, and two
 * edit checks run before the water test. On water, one item is used up and a stat is counted. The
 * filled item either becomes the returned stack or goes to the inventory, or is dropped. The water
 * block itself is not changed.
 */
package app.strings;

/**
 * Fills the used item at a targeted water block; the filled result goes to the
 * player's inventory or is dropped.
 */
public class ForwardRule extends Item {

  public ForwardRule() {
    setOwner(Category4.THIRD);
  }

  @Override
  public ItemStack onAdded(ItemStack item, World world, Player player) {

    Context hit = raycast(world, player, true);

    // A miss or a non-block hit returns the stack untouched.
    if (hit == null || hit.mode != Context.Mode.BLOCK) {
      return item;
    }
    BlockPos target = hit.getResolver();

    // Both the hit block and its neighbour on the hit face must be editable.
    if (!world.isModifiable(player, target)
        || !player.canEdit(target.offsetByDirection(hit.route), hit.route, item)) {
      return item;
    }

    Block block = world.getBlockState(target).getBlock();

    if (block.getMaterial() == Material.WATER) {
      item.count -= 1;

      player.addStat(Registry.blockRow[Item.idOf(this)]);

      // Using the last item, e.g. count 1 going to 0, makes the returned filled stack replace the
      // held one.
      if (item.count <= 0) {
        return new ItemStack(Items.FILLED_ITEM);
      }

      // When the inventory cannot take it, one filled item is dropped instead.
      if (!player.inventory.add(new ItemStack(Items.FILLED_ITEM))) {
        player.dropItem(new ItemStack(Items.FILLED_ITEM, 1, 0), false);
      }
    }

    return item;
  }

}
