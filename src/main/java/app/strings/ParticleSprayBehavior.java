/*
 * Launches a Slime from a point 0.3 blocks past the offset position along the facing. Its velocity
 * points along the facing with small Gaussian noise, and one item is taken.
 */
package app.strings;

import java.util.Random;

final class ParticleSprayBehavior extends ItemAction {
  public static boolean disabled;

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    Direction orientation = ConnectableBlock.facingFromMeta(ctx.getItemId());
    Position3 position = ConnectableBlock.offsetPosition(ctx);
    double x = position.getX() + orientation.getStepX() * 0.3f;
    double y = position.getY() + orientation.getStepY() * 0.3f;
    double z = position.getZ() + orientation.getStepZ() * 0.3f;
    World world = ctx.getWorld();
    Random random = world.random;
    // Each axis gets the facing step plus noise with standard deviation 0.05, so facing +Y gives
    // about (0±0.05, 1±0.05, 0±0.05).
    double velocityX = random.nextGaussian() * 0.05 + orientation.getStepX();
    double velocityY = random.nextGaussian() * 0.05 + orientation.getStepY();
    double velocityZ = random.nextGaussian() * 0.05 + orientation.getStepZ();

    world.spawnEntity(new Slime(
            world, x, y, z,
            velocityX, velocityY, velocityZ
    ));

    stack.split(1761493843 ^ 1761493842);

    return stack;
  }

  @Override
  protected void clearSlot(ActionContext ctx) {
    // Plays a fixed world event for ctx.getPlayer() with data 0.
    ctx.getWorld().playEvent(
          -872887121 ^ -872886434,
          ctx.getPlayer(),
          1308580993 ^ 1308580993
    );
  }
}
