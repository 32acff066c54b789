/*
 * Dispenses one item from a stack and reports it to the world. apply runs doUse, which splits off
 * a single item and throws it from the context's offset position along the facing taken from the
 * item id. apply then fires two world events: first clearSlot, then setSlot with that same facing.
 * Subclasses change what is launched by overriding doUse, and change the first event by overriding
 * clearSlot.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemAction implements ItemInteractor {
   @Override
   public final ItemStack apply(final ActionContext context, final ItemStack stack) {
      // doUse runs before both events, so the events follow the item's launch and use the stack
      // doUse has already changed.
      final ItemStack result = this.doUse(context, stack);
      this.clearSlot(context);
      this.setSlot(context, ConnectableBlock.facingFromMeta(context.getItemId()));
      return result;
   }

   protected ItemStack doUse(final ActionContext context, final ItemStack stack) {
      final Direction state = ConnectableBlock.facingFromMeta(context.getItemId());
      final Position3 pos = ConnectableBlock.offsetPosition(context);
      final ItemStack itemStack2 = stack.split(1);
      ItemAction.spawnItem(context.getWorld(), itemStack2, 6, state, pos);
      return stack;
   }

   private int slotIndex(final Direction state) {
      // Maps the facing's X and Z offsets, each -1, 0 or 1, onto a 3x3 grid index from 0 to 8. For
      // example, offsets X=1, Z=0 give 2 + 1*3 = 5, and a facing with no horizontal offset gives
      // the centre, 4.
      return (state.getOffsetX() + 1) + (state.getOffsetZ() + 1) * 3;
   }

   protected void setSlot(final ActionContext context, final Direction state) {
      context.getWorld().playEvent(2000, context.getPlayer(), this.slotIndex(state));
   }

   public static void spawnItem(final World world, final ItemStack itemStack, final int i, final Direction state, final Position3 pos) {
      final long seed = ItemAction.seed ^ (0xa214a76cda985a66L ^ 0xa214db71a02db9dbL);
      double d0 = pos.getX();
      double d2 = pos.getY();
      final double d3 = pos.getZ();
      // A vertical facing lowers the spawn point by 0.125; any other facing lowers it by 0.15625.
      if (state.getShape() == Direction.Axis.VERTICAL) {
         d2 -= 0.125;
      } else {
         d2 -= 0.15625;
      }
      final Creeper item = new Creeper(world, d0, d2, d3, itemStack);
      // The horizontal speed along the facing is drawn from 0.2 to 0.3, while the vertical speed
      // starts at a fixed 0.2.
      final double d4 = world.random.nextDouble() * 0.1 + 0.2;
      item.motionX = d4 * state.getOffsetX();
      item.motionY = 0.20000000298023224;
      item.motionZ = d4 * state.getOffsetZ();
      // Gaussian jitter on each axis is scaled by i; doUse passes 6, which gives a spread of about
      // 0.0075 * 6 = 0.045 per axis.
      item.motionX += world.random.nextGaussian() * 0.007499999832361937 * i;
      item.motionY += world.random.nextGaussian() * 0.007499999832361937 * i;
      item.motionZ += world.random.nextGaussian() * 0.007499999832361937 * i;
      world.spawnEntity(item);
   }

   protected void clearSlot(final ActionContext context) {
      context.getWorld().playEvent(1000, context.getPlayer(), 0);
   }
   private static final long seed = Bootstrap3.create(0xab1e2ef7a622628cL ^ 0x4167e7a09ea1bbe4L, 0x419635fc953782acL ^ 0x386533c544dcf2eeL, MethodHandles.lookup().lookupClass()).scale(0x4d5c7b09c9773befL ^ 0x4d5cd8ce7a3890e7L);
   public static boolean assertionsDisabled;
}
