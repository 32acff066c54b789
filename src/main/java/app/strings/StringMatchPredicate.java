/*
 * Matches entities through EntityRegistry.isNamed against expected. The negate field inverts the
 * outcome.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class StringMatchPredicate implements Predicate {
   final String expected;
   final boolean negate;
   private static final long key = Bootstrap3.create(0x3ee2d541655a2fdL ^ 0x7555d5a2dacb6316L, 0xa2c6cf22bf56cb9bL ^ 0x74a2b48449ba805dL, MethodHandles.lookup().lookupClass()).scale(0xb00e8673a11f7b68L ^ 0xb00e3cec2a54cedeL);
   private static boolean assertionsOff;

   StringMatchPredicate(String expected, boolean negate) {
      this.expected = expected;
      this.negate = negate;
   }

   @Override
   public boolean apply(Object entity) {
      return this.matches((Entity2)entity);
   }

   public boolean matches(Entity2 entity) {
      long seed = key ^ (0x41a61d0e90489f71L ^ 0x41a64b76b48a3e8fL);
      try {
         boolean named = EntityRegistry.isNamed(entity, this.expected);
         // Passes when the isNamed result differs from negate. With negate false the entity must
         // be named expected; with negate true it must not be.
         if (named == this.negate) {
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
