/*
 * Supplies a display name for anything with a name. By default the name is reformatted for
 * display; an implementer can override isHidden to false to have the raw name returned unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;

public interface Describable2 {
   String getName();

   default String getDisplayName() {
      long seed = key ^ (0x4af2d2ab7fa11131L ^ 0x4af2c4c7d3641c35L);
      if (!this.isHidden()) {
         return this.getName();
      }
      // Reached whenever isHidden is true, which is the default. Underscores become spaces, and
      // the text is lowercased and then capitalized, so "MAX_HEALTH" becomes "Max health".
      return StringUtils.capitalize(StringUtils.lowerCase(this.getName().replace("_", " ")));
   }

   default boolean isHidden() {
      return true;
   }

   boolean assertionsOff = false;
   long key = Bootstrap3.create(
           0x1307891b901c3ee1L ^ 0x8fb997e5eeed9947L,
           0xe34686171a8d7ac9L ^ 0x12a800df0f6768a0L,
           MethodHandles.lookup().lookupClass()
   ).scale(0x7ca1f3f2e0f4715cL ^ 0x7ca1b8c1297c9384L);
}
