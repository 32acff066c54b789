/*
 * Matches living entities by the name of the team returned from getTeam. The negate field can
 * invert the result.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class NameMatchPredicate implements Predicate {
   final String expected;
   final boolean negate;
   private static final long key = Bootstrap3.create(0xe39623a4f75e8888L ^ 0x81e7f5cc871efdc0L, 0xaf2b4eb9f9711bd0L ^ 0x4e1d0b3f78f64a58L, MethodHandles.lookup().lookupClass()).scale(0x8b8b5820e1779bb0L ^ 0x8b8b545b28739fcdL);
   private static boolean assertionsOff;

   NameMatchPredicate(String expected, boolean negate) {
      this.expected = expected;
      this.negate = negate;
   }

   @Override
   public boolean apply(Object entity) {
      return this.matches((Entity2)entity);
   }

   public boolean matches(Entity2 entity) {
      long seed = key ^ (0x72ddbfe28d5f9d16L ^ 0x72ddd37d411eee7aL);
      try {
         // Any entity that is not a LivingEntity is rejected whatever negate is, so negation never
         // lets non-living entities through.
         if (!(entity instanceof LivingEntity)) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      ProgressCriterion info = ((LivingEntity)entity).getTeam();
      String name;
      if (info != null) {
         name = info.getName();
      } else {
         // An entity with no team is compared as the empty string.
         name = "";
      }

      boolean equal = name.equals(this.expected);

      try {
         // The check passes when equality differs from negate. With expected "red", a team named
         // red gives true when negate is false and false when it is true.
         if (equal == this.negate) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      return true;
   }

   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }
}
