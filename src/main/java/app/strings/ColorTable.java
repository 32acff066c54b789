/*
 * Does the same two-byte colour lookup with no bounds fallback, and supplies three fixed RGB
 * greens. setTable swaps the static table for every caller.
 */
package app.strings;

public class ColorTable {
   private static int[] table = new int[65536];

   public static int lookup(double value, double factor) {
      return table[(int)((1.0 - factor * value) * 255.0) << 8 | (int)((1.0 - value) * 255.0)];
   }

   public static int paleGreen() {
      return 0x80A755;
   }

   public static int brightGreen() {
      return 0x48B518;
   }

   public static int grayGreen() {
      return 0x619961;
   }

   public static void setTable(int[] newTable) {
      table = newTable;
   }
}
