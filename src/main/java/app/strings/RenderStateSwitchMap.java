/*
 * Maps each visibility constant's ordinal to a fixed case number from 1 to 4 for canRenderName's
 * switch.
 */
package app.strings;

final class RenderStateSwitchMap {
   private static boolean assertionsOff;
   /**
    * Sized from the constant count at run time. Each NoSuchFieldError is caught, so a missing
    * constant leaves its slot at 0 and class setup still finishes.
    */
   static final int[] visibilityCases = new int[CriterionCategory.values().length];

   static {
      try {
         visibilityCases[CriterionCategory.ALWAYS.ordinal()] = 1;
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchFieldError ignored) {
      }

      try {
         visibilityCases[CriterionCategory.NEVER.ordinal()] = 2;
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchFieldError ignored) {
      }

      try {
         visibilityCases[CriterionCategory.HIDE_FOR_OTHER_TEAMS.ordinal()] = 3;
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchFieldError ignored) {
      }

      try {
         visibilityCases[CriterionCategory.HIDE_FOR_OWN_TEAM.ordinal()] = 4;
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchFieldError ignored) {
      }

   }
}
