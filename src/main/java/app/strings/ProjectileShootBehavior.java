package app.strings;

final class ProjectileShootBehavior extends ItemAction {
  public static boolean disabled;

  @Override
  protected void clearSlot(ActionContext ctx) {
    ctx.getWorld().playEvent(
          -1285370110 ^ -1285370648,
          ctx.getPlayer(),
          361522639 ^ 361522639
    );
  }

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    Direction facing = ConnectableBlock.facingFromMeta(ctx.getItemId());
    double x = ctx.getX() + facing.getStepX();
    double y = ctx.getPlayer().getY() + 0.2f;
    double z = ctx.getZ() + facing.getStepZ();
    // The projectile is built with the stack and spawned before one item is taken from it.
    Bat entity = new Bat(ctx.getWorld(),
          x, y, z, stack);
    ctx.getWorld().spawnEntity(entity);
    // The XOR pair yields 1.
    stack.split(-609500991 ^ -609500992);

    return stack;
  }
}
