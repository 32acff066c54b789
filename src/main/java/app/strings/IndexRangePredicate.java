/*
 * Matches only ServerPlayer entities whose experienceLevel lies within min and max, inclusive. A
 * negative bound leaves that side open.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class IndexRangePredicate implements Predicate {
   final int min;
   final int max;
   private static final long key = Bootstrap3.create(0xe1e198d88b736a65L ^ 0x171a332f4a801ac9L, 0x3cf7f8a5994e4212L ^ 0xc7e810eb7e23a075L, MethodHandles.lookup().lookupClass()).scale(0x19d6126ef3684c06L ^ 0x19d6c2ba11c840ebL);
   private static boolean assertionsOff;

   IndexRangePredicate(int min, int max) {
      this.min = min;
      this.max = max;
   }

   @Override
   public boolean apply(Object entity) {
      return this.matches((Entity2)entity);
   }

   /**
    * For example, with min 5 and max -1, a player at level 10 passes because the upper bound is
    * skipped, and a player at level 3 fails.
    */
   public boolean matches(Entity2 entity) {
      long seed = key ^ (0x4b12f4f89736530dL ^ 0x4b12bcb42f7de41aL);
      try {
         if (!(entity instanceof ServerPlayer)) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      ServerPlayer actor = (ServerPlayer)entity;
      int value;

      try {
         // a negative bound is not checked
         if (this.min >= 0 && actor.experienceLevel < this.min) {
            return false;
         }

         value = this.max;

         // A negative max ends the check as a match, so only the lower bound applied.
         if (value < 0) {
            return true;
         }

         value = actor.experienceLevel;

         if (value > this.max) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      return true;
   }

   /**
    * Returns its argument unchanged; callers throw the result.
    */
   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }
}
