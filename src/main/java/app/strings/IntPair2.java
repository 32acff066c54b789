/*
 * Immutable pair of int values x and y, set once at construction.
 */
package app.strings;

public class IntPair2 {
   public final int x;
   public final int y;

   public IntPair2(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
