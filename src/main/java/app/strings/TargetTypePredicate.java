/*
 * Guava predicate that filters living entities by type and by distance from the owning Dolphin,
 * casting each input to LivingEntity in apply. Flags.disabled() is read once per call and chooses
 * between a player-only check and the full type plus distance check.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

/**
 * Guava predicate that accepts players, or squids, only when they are farther than 3
 * units, a squared distance of 9, from the owner.
 */
class TargetTypePredicate implements Predicate {
   private Dolphin owner;
   final Dolphin outer;
   private static final long seed = Bootstrap3.create(
      0x48515976bd6e8c60L ^ 0xbda5a8584aa9ad0dL, 0xe764d78ffc324245L ^ 0xeff6c225a8136004L, MethodHandles.lookup().lookupClass()
   )
      .scale(0xb9497374385402a3L ^ 0xb9497257b9cd093dL);
   private static boolean assertionsOff;

   @Override
   public boolean apply(Object p) {
      return this.accepts((LivingEntity)p);
   }

   public boolean accepts(LivingEntity p) {
      long key = seed ^ (0x228bf2fd65303b7L ^ 0x228f47c6e75f43eL);
      int flag = Flags.disabled();
      int result;

      try {
         // 1 marks a player; in the flagged mode this value is returned directly, so non-players
         // are rejected at any distance.
         result = p instanceof Player ? 1 : 0;
         // with the flag set, only the player check decides
         if (flag == 0) {
            if (result == 0) {
               if (assertionsOff) {
                  throw null;
               }

               // Non-players go on to the distance test only when they are AnimatedLimb instances.
               if (!(p instanceof AnimatedLimb)) {
                  return false;
               }

               if (assertionsOff) {
                  throw null;
               }
            }

            double distance = p.getDistanceSqToEntity(this.owner);
            // Three-way compare against 9: at 4 units, 16 gives 1 and passes, while at exactly 3
            // units, 9 gives 0 and fails.
            result = distance > 9.0 ? 1 : distance == 9.0 ? 0 : -1;
            if (assertionsOff) {
               throw null;
            }

            if (result <= 0) {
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

      return (result & 1) != 0;
   }

   TargetTypePredicate(Dolphin outer) {
      this.outer = outer;
      // outer and owner hold the same Dolphin, and distance is measured against owner.
      this.owner = this.outer;
   }

   private static PayloadException rethrow(PayloadException exception) {
      return exception;
   }
}
