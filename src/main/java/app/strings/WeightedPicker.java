/*
 * Picks one WeightedItem from a collection with probability proportional to its weight. pick sums
 * the weights, draws a uniform position below the total, and walks the items to find the one whose
 * weight span contains that position.
 */
package app.strings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class WeightedPicker {
   public static int totalWeight(Collection items) {
      int total = 0;

      WeightedItem item;
      for(Iterator iterator = items.iterator(); iterator.hasNext(); total += item.weight) {
         item = (WeightedItem)iterator.next();
      }

      return total;
   }

   public static WeightedItem pick(Random random, Collection items) {
      return pickWithTotal(random, items, totalWeight(items));
   }

   public static WeightedItem pickWithTotal(Random random, Collection items, int totalWeight) {
      // Zero or negative totals are rejected because nextInt needs a positive bound.
      if (totalWeight <= 0) {
         throw new IllegalArgumentException();
      } else {
         int randompoint = random.nextInt(totalWeight);
         return itemAt(items, randompoint);
      }
   }

   // Walks the items, spending their weights, until the position falls inside one of them.
   public static WeightedItem itemAt(Collection items, int randompos) {
      Iterator iterator = items.iterator();

      WeightedItem item;
      do {
         if (!iterator.hasNext()) {
            // Reached only when the position is at or beyond the sum of all weights.
            return null;
         }

         item = (WeightedItem)iterator.next();
         // With weights 3 and 5, positions 0 to 2 return the first item and 3 to 7 the second.
         randompos -= item.weight;
      } while(randompos >= 0);

      return item;
   }
}
