/*
 * Overrides bounce, landing and inside-block handling. Entities that are not sneaking have
 * downward motion reversed and go through fall handling with 0.0f as the second argument. They
 * also lose horizontal speed while their vertical speed is below 0.1. Sneaking entities get the
 * superclass behavior for bounce and landing. A nonzero Flags.bitMask() makes applyBounce and
 * onEntityInside return without changing anything.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FluidMotionBlock
extends ConnectingBlock {
   private static final long key = Bootstrap3.create(0x616923817642b5e6L, 0x0b91c715f30355a4L, MethodHandles.lookup().lookupClass()).derive(0xbe1382684716L);

   @Override
   public void applyBounce(World ds, Entity2 o) {
      long l = key ^ 0x74776ac870c8L;
      int mask = Flags.bitMask();
      try {
         boolean sneaking = o.isSneaking();
         if (mask != 0) {
            return;
         }
         if (sneaking) {
            super.applyBounce(ds, o);
            return;
         }
      }
      catch (PayloadException payloadException) {
         throw FluidMotionBlock.wrapException(payloadException);
      }
      // entities moving down are sent back up
      if (o.motionY < 0.0) {
         // For example motionY -0.5 becomes 0.5; zero or upward motion is left as it is.
         o.motionY = -o.motionY;
      }
   }

   /**
    * Returns its argument unchanged, so each catch rethrows the same exception.
    */
   private static PayloadException wrapException(PayloadException payloadException) {
      return payloadException;
   }

   public FluidMotionBlock() {
      super(Material.blankModifier, false);
      this.setCreativeTab(Category4.SECOND);
      this.slipperiness = 0.8f;
   }

   @Override
   public void onLandOn(World ds, BlockPos bw, Entity2 o, float f) {
      long l = key ^ 0x76a7f1b8b06bL;
      try {
         if (o.isSneaking()) {
            super.onLandOn(ds, bw, o, f);
            return;
         }
      }
      catch (PayloadException payloadException) {
         throw FluidMotionBlock.wrapException(payloadException);
      }
      o.fall(f, 0.0f);
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public void onEntityInside(World ds, BlockPos bw, Entity2 o) {
      long l = key ^ 0x7671aada2cf9L;
      int mask = Flags.bitMask();
      if (mask != 0) {
         return;
      }
      try {
         // slow down horizontal motion of entities that are not bouncing much
         if (Math.abs(o.motionY) < 0.1 && !o.isSneaking()) {
            // Because vertical speed is under 0.1, the factor stays from 0.4 up to just under
            // 0.42; motionY 0.05 gives 0.41, so motionX 1.0 drops to 0.41.
            double d = 0.4 + Math.abs(o.motionY) * 0.2;
            o.motionX *= d;
            o.motionZ *= d;
         }
      }
      catch (PayloadException payloadException) {
         throw FluidMotionBlock.wrapException(payloadException);
      }
      // Reached whether or not the slowdown applied; only a nonzero mask skips it.
      super.onEntityInside(ds, bw, o);
   }
}
