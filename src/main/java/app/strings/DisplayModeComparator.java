/*
 * Sorts display modes largest first, by width then height; when Flags.state2() is non-zero it
 * compares width alone, smallest first.
 */
package app.strings;

import java.util.Comparator;

import org.lwjgl.opengl.DisplayMode;

final class DisplayModeComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      int state = Flags.state2();
      DisplayMode firstMode = (DisplayMode)first;
      DisplayMode secondMode = (DisplayMode)second;
      if (state != 0) {
         return firstMode.getWidth() - secondMode.getWidth();
      }

      // larger modes first: by width, then by height
      if (firstMode.getWidth() != secondMode.getWidth()) {
         // 1920 against 1280 wide returns -640, putting 1920 first.
         return secondMode.getWidth() - firstMode.getWidth();
      }

      if (firstMode.getHeight() == secondMode.getHeight()) {
         return 0;
      }

      return secondMode.getHeight() - firstMode.getHeight();
   }
}
