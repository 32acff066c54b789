/*
 * Guava predicate that accepts Bossable entities; when Flags.branchFlag returns 0, it also
 * requires them to be visible. apply casts to Entity2 and delegates.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class ValidTargetPredicate implements Predicate {
   private static final long seed = Bootstrap3.create(0xe48581b2233dff59L ^ 0x3b2709b646762e12L, 0x4cf464ba29492b43L ^ 0x597dc57e1f4245eaL, MethodHandles.lookup().lookupClass()).scale(0x32b53320aef5aa43L ^ 0x32b5757ab2fa5e01L);
   private static boolean assertionsOff;

   public boolean isValidTarget(Entity2 entity) {
      long key = seed ^ (0x15412f1189fc0b8fL ^ 0x15410c0d7862605bL);
      int flag = Flags.branchFlag();
      boolean bossable = entity instanceof Bossable;
      // A non-Bossable entity returns false at once, and a nonzero flag returns true without
      // checking visibility.
      if (flag != 0 || !bossable) {
         return bossable;
      }

      if (assertionsOff) {
         throw null;
      }

      return !entity.isInvisible();
   }

   @Override
   public boolean apply(Object object) {
      return this.isValidTarget((Entity2)object);
   }
}
