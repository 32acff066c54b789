/*
 * Replaces ItemAction's item drop with a projectile. Subclasses build the projectile in
 * createProjectile, and doUse aims it along the facing, spawns it and removes one item from the
 * stack. Velocity and inaccuracy have defaults of 1.1 and 6.0 that subclasses can override, and
 * clearSlot fires event 1002 in place of 1000.
 */
package app.strings;

public abstract class ProjectileAction extends ItemAction {
   @Override
   public ItemStack doUse(final ActionContext context, final ItemStack stack) {
      final World world = context.getWorld();
      final Position3 position = ConnectableBlock.offsetPosition(context);
      final Direction direction = ConnectableBlock.facingFromMeta(context.getItemId());
      final ShapeDrawer projectile = this.createProjectile(world, position);
      // Adding 0.1 to the vertical component gives even a horizontal facing a slight upward tilt.
      projectile.draw(direction.getOffsetX(), direction.getOffsetY() + 0.1f, direction.getOffsetZ(), this.getVelocity(), this.getInaccuracy());
      world.spawnEntity((Entity2)projectile);
      // The split-off item is thrown away; the call is made only to take one item out of the stack
      // that is returned.
      stack.split(1);
      return stack;
   }

   protected abstract ShapeDrawer createProjectile(final World p0, final Position3 p1);

   protected float getInaccuracy() {
      return 6.0f;
   }

   protected float getVelocity() {
      return 1.1f;
   }

   @Override
   protected void clearSlot(final ActionContext context) {
      context.getWorld().playEvent(1002, context.getPlayer(), 0);
   }
   public static boolean assertionsDisabled;
}
