/*
 * Looks up a colour in a shared, replaceable table indexed by two bytes derived from a value and a
 * factor.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ColorLookup {
   private static int[] table;
   private static final long key = Bootstrap3.create(0xfe456a84fc9dc9f0L ^ 0xae48856f23a300bbL,
         0x40bdf20ce879c2e0L ^ 0x1bfe520be3773c2eL, MethodHandles.lookup().lookupClass())
         .scale(0xd0828b41fc5686b9L ^ 0xd0826794edfa159dL);

   static {
      table = new int[65536];
   }

   public static void setTable(int[] newTable) {
      table = newTable;
   }

   public static int lookup(double value, double factor) {
      double scaled = factor * value;
      // The high byte comes from 1 - factor*value and the low byte from 1 - value, so value 0.5
      // and factor 1.0 give 127<<8 | 127 = 32639.
      int index = (int)((1.0 - scaled) * 255.0) << 8 | (int)((1.0 - value) * 255.0);
      if (index <= table.length) {
         return table[index];
      }

      // fallback colour for an index past the table
      return 0xFFFF00FF;
   }
}
