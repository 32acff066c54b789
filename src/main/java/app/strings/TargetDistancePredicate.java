/*
 * Guava predicate over server players, measured against the owning Dolphin. By default it accepts
 * a player within 50 units (squared distance below 2500) whose gameModeController reports done.
 * Flags.disabled() is read once per call and selects the mode.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class TargetDistancePredicate implements Predicate {
   final Dolphin outer;
   private static final long seed = Bootstrap3.create(
      0xc176a91acbfffd8eL ^ 0x3f4de1d57b2251edL, 0xb26d5848dd0f093eL ^ 0xebe5d50c300f70bdL, MethodHandles.lookup().lookupClass()
   )
      .scale(0xf70a0693bffdb6d0L ^ 0xf70a24d41a143ec2L);
   private static boolean assertionsOff;

   private static PayloadException rethrow(PayloadException exception) {
      return exception;
   }

   @Override
   public boolean apply(Object p) {
      return this.isTargetInRange((ServerPlayer)p);
   }

   public boolean isTargetInRange(ServerPlayer p) {
      long key = seed ^ (0x40ed8c791e717cc6L ^ 0x40edd068f6ead5cdL);
      int flag = Flags.disabled();
      int result;

      try {
         double distance = this.outer.getDistanceSq(p);
         // Three-way compare against 2500, where -1 means closer than 50 units, 0 means exactly 50
         // and 1 means farther.
         result = distance < 2500.0 ? -1 : distance == 2500.0 ? 0 : 1;
         // with the flag set, the raw comparison result decides
         if (flag == 0) {
            if (result >= 0) {
               return false;
            }

            if (assertionsOff) {
               throw null;
            }

            result = p.gameModeController.isDone() ? 1 : 0;
            if (assertionsOff) {
               throw null;
            }

            if (result == 0) {
               return false;
            }

            if (assertionsOff) {
               throw null;
            }

            result = 1;
         }
      } catch (PayloadException exception) {
         throw rethrow(exception);
      }

      if (assertionsOff) {
         throw null;
      }

      // With the flag set, -1 and 1 both have the low bit set, so only a squared distance of
      // exactly 2500 is rejected; the default path reaches here only with result 1.
      return (result & 1) != 0;
   }

   TargetDistancePredicate(Dolphin outer) {
      this.outer = outer;
   }
}
