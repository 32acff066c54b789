/*
 * Tests an entity's name against expectedValue with case-sensitive String.equals; apply casts to
 * Entity2 and calls matches.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class TaggedRule
implements Predicate {
   private static final long seed = Bootstrap3.open(0xDCABFAA5474B4E2L ^ 0x904C77278C535CAL, 0x1EA421B90C0915C1L ^ 0xC50677D21C434EA5L, MethodHandles.lookup().lookupClass()).get(0x64C46F0C66FC2E1AL ^ 0x64C46872B4EB0634L);
   final String expectedValue;
   final boolean expectMatch;
   private static boolean assertionsOff;

   TaggedRule(String string, boolean bl) {
      this.expectedValue = string;
      this.expectMatch = bl;
   }

   public boolean matches(Entity2 entity) {
      long key = seed ^ (0xB043233A41D51528L ^ 0xB04304CC2793D63BL);
      int flag = Flags.primary();
      boolean nameMatches;
      try {
         // A null expectedValue never equals a name, so nameMatches is false for every entity.
         nameMatches = entity.getName().equals(this.expectedValue);
         // a set flag returns the plain name comparison
         if (flag == 0) {
            // Accepts only when the comparison result differs from expectMatch: with expectMatch
            // true, an entity named exactly expectedValue is rejected and every other name is
            // accepted.
            if (nameMatches == this.expectMatch) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
            nameMatches = true;
            if (assertionsOff) {
               throw null;
            }
         }
      }
      catch (FlowException e) {
         // rethrow returns the same exception, so it propagates unchanged.
         throw TaggedRule.rethrow(e);
      }
      if (assertionsOff) {
         throw null;
      }
      return nameMatches;
   }

   @Override
   public boolean apply(Object object) {
      return this.matches((Entity2)object);
   }

   private static FlowException rethrow(FlowException e) {
      return e;
   }
}
