/*
 * Integer mean of an int array; an empty array yields 0.
 */
package app.strings;

public class IntArrayAverage {
   public static int mean(int[] values) {
      int sum = values.length;
      if (sum <= 0) {
         return 0;
      }

      sum = 0;

      int index = 0;

      while(index < values.length) {
         sum += values[index];
         ++index;
      }

      // Division truncates toward zero, so {1, 2} gives 1.
      return sum / values.length;
   }
}
