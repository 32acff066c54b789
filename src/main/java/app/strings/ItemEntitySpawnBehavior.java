/*
 * Spawns a Boat 1.125 blocks along the facing taken from the item id and takes one item, choosing
 * the height from the block in front. With flow state 0, air in front spawns one block up, and a
 * lenientDefault block with air below spawns level. Anything else goes to a separate plain
 * ItemAction with the stack unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class ItemEntitySpawnBehavior extends ItemAction {
  private static final long key = Bootstrap3.create(
          0x6da16c9017335a6bL ^ 0xaa0541a1e643b441L,
          0x20f822546f18149fL ^ 0x1b8cc4003fbf5037L,
          MethodHandles.lookup().lookupClass()
  ).scale(0x83aba63d656163fbL ^ 0x83ab1d392add6d89L);

  public static boolean disabled;

  private final ItemAction fallback = new ItemAction();

  @Override
  protected void clearSlot(ActionContext ctx) {
    // Fires a fixed world event for ctx.getPlayer() with data 0.
    ctx.getWorld().playEvent(
          1630732565 ^ 1630733053,
          ctx.getPlayer(),
          1393985362 ^ 1393985362
    );
  }

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    long seed = key ^ (0x2bedb53f1a677633L ^ 0x2bedb464e3abd331L);
    Direction facingFront = ConnectableBlock.facingFromMeta(ctx.getItemId());
    World world = ctx.getWorld();
    // The float factor widens to double, so facing +X from x 10.5 gives 11.625; y gets the same
    // offset only for vertical facings.
    double x = ctx.getX() + facingFront.getStepX() * 1.125f;
    double y = ctx.getY() + facingFront.getStepY() * 1.125f;
    double z = ctx.getZ() + facingFront.getStepZ() * 1.125f;
    int flowState = Flags.secondaryState();
    BlockPos targetPos = ctx.getPlayer().offsetByDirection(facingFront);
    Modifier material = world.getBlockState(targetPos)
            .getBlock()
            .getMaterial();
    double dyIfValid;

    boolean matches = Material.AIR.equals(material);
    if (flowState == 0 && matches) {
      if (disabled) throw null;
      dyIfValid = 1.0;
    } else {
      // with a non-zero flow state only the first material check decides
      if (flowState == 0) {
        matches = Material.lenientDefault.equals(material);
        if (disabled) throw null;
        if (!matches) {
          return fallback.apply(ctx, stack);
        }
        if (disabled) throw null;
        matches = Material.AIR.equals(world.getBlockState(targetPos.down())
                .getBlock()
                .getMaterial());
        if (disabled) throw null;
      }
      // With a non-zero flow state this test still holds the first AIR result, so air in front
      // then spawns with dy 0.0 rather than 1.0.
      if (!matches) {
        return fallback.apply(ctx, stack);
      }
      dyIfValid = 0.0;
    }

    world.spawnEntity(new Boat(
            world, x, y + dyIfValid, z
    ));
    // One item is taken only after a spawn. Fallback returns leave the stack unchanged.
    stack.split(-513295647 ^ -513295648);
    return stack;
  }
}
