/*
 * Base for entries chosen by WeightedPicker; weight sets each entry's relative share of picks.
 */
package app.strings;

public class WeightedItem {
   protected int weight;

   public WeightedItem(int weight) {
      this.weight = weight;
   }
}
