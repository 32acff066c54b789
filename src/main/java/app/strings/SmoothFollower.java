/*
 * Keeps a LivingEntity's body yaw and head yaw in step, one update() call at a time. While the
 * entity moves horizontally, the body takes its yaw and the head is held within 75 degrees of it.
 * While it stands still, the body follows the head within a limit that narrows once the head has
 * stayed nearly still for more than ten calls. The fields frames and lastPosition carry that
 * stillness count and reference yaw between calls, so each instance should serve one entity.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SmoothFollower {
   private LivingEntity state;
   private int frames;
   private float lastPosition;
   private static final long key;
   private static boolean $assertionsOff;

   public SmoothFollower(final LivingEntity state) {
      this.state = state;
   }

   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   // Returns an angle that stays within maxDelta degrees of target, as close to current as allowed
   private float clampDelta(float target, float current, float maxDelta) {
      long keyed = key ^ 0x76BAAE5E4AF7L;
      // Example: with target 100, current 0 and maxDelta 75, delta 100 is clamped to 75, so the
      // result is 25.
      float delta = MathHelper.wrapDegreesFloat(target - current);
      if (delta < -maxDelta) {
         delta = -maxDelta;
      }

      if (delta >= maxDelta) {
         delta = maxDelta;
      }

      return target - delta;
   }

   public void update() {
      long keyed = key ^ 0x172A2826B11CL;
      double dx = this.state.posX - this.state.prevPosX;
      double dz = this.state.posZ - this.state.prevPosZ;
      // Moving horizontally: the body takes the yaw and the head is kept near it
      if (dx * dx + dz * dz > 2.500000277905201E-7) {
         if ($assertionsOff) {
            throw null;
         }

         this.state.bodyYaw = this.state.yaw;
         this.state.headYaw = this.clampDelta(this.state.bodyYaw, this.state.headYaw, 75.0F);
         this.lastPosition = this.state.headYaw;
         this.frames = 0;
         if ($assertionsOff) {
            throw null;
         }

         return;
      }

      float limit = 75.0F;
      // A head turn of more than 15 degrees from the reference yaw restarts the still count and
      // moves the reference to the current head yaw.
      float turn = Math.abs(this.state.headYaw - this.lastPosition);
      if (turn > 15.0F) {
         if ($assertionsOff) {
            throw null;
         }

         this.frames = 0;
         this.lastPosition = this.state.headYaw;
      } else {
         this.frames += 1;
         if ($assertionsOff) {
            throw null;
         }

         // After ten still frames the allowed body-to-head offset shrinks to zero
         if (this.frames > 10) {
            if ($assertionsOff) {
               throw null;
            }

            // At frames 15 the limit is (1 - 0.5) * 75 = 37.5. From frames 20 on it is 0, so the
            // body snaps to the head yaw.
            limit = Math.max(1.0F - (this.frames - 10) / 10.0F, 0.0F) * 75.0F;
         }
      }

      // The body is pulled toward the head by only as much as the current limit requires.
      this.state.bodyYaw = this.clampDelta(this.state.headYaw, this.state.bodyYaw, limit);
   }

   static {
      key = Bootstrap3.forClass(0x6503C1B6A6D91662L, 0xBA29693E9BEDF86BL, MethodHandles.lookup().lookupClass()).derive(0xC390C56E5B92L);
   }
}
