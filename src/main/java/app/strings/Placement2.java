/*
 * Mutable holder of an index, an x position and an Owner kind; value is never set here, so it
 * starts at 0.
 */
package app.strings;

import app.strings.Slot6.Owner;

public class Placement2 {
   public int x;
   public int value;
   public int index;
   public Owner kind;

   public Placement2(int index, int x, Owner kind) {
      this.index = index;
      this.x = x;
      this.kind = kind;
   }
}
