/*
 * Spawns an entity built from the stack's metadata one block along the horizontal facing and takes
 * one item. When the entity is a LivingEntity it also gets the stack's display name.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class ItemUseBehavior extends ItemAction {
  private static final long key = Bootstrap3.create(
          0x76130c84902d10f4L ^ 0x5a22850b7e8a81d7L,
          0x54e5d83514fc93e1L ^ 0x82af241486b7df00L,
          MethodHandles.lookup().lookupClass()
  ).scale(0x4c88231187e54e63L ^ 0x4c88360bc452b5eeL);

  public static boolean disabled;

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    long seed = key ^ (0xd7045e2f68a76b50L ^ 0xd70429e4907392e6L);
    Direction state = ConnectableBlock.facingFromMeta(ctx.getItemId());
    double x = ctx.getX() + state.getStepX();
    // Height is the player's Y plus 0.2, so a vertical facing leaves x and z at ctx's values and
    // does not change y.
    double y = ctx.getPlayer().getY() + 0.2f;
    double z = ctx.getZ() + state.getStepZ();
    Entity2 entity = CropBlock5.spawnEntity(ctx.getWorld(), stack.getMetadata(), x, y, z);
    // A null result fails instanceof, so no name is set, but one item is still taken below.
    if (entity instanceof LivingEntity) {
      if (disabled) throw null;

      if (stack.hasDisplayName()) {
        if (disabled) throw null;
        entity.setCustomName(stack.getDisplayName());
        if (disabled) throw null;
      }
    }
    stack.split(-75088294 ^ -75088293);
    return stack;
  }
}
