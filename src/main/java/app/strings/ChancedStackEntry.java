/*
 * A weighted entry that hands out copies of a fixed item stack. Each copy is optionally damaged by
 * a random amount scaled by chance and, when forced, randomly enchanted at level 30. Callers
 * configure it through the chained setters before drawing.
 */
package app.strings;

import java.util.Random;

public class ChancedStackEntry extends WeightedItem {
   private float chance;
   private final ItemStack stack;
   private boolean forced;

   public ChancedStackEntry(ItemStack stack, int weight) {
      super(weight);
      this.stack = stack;
   }

   public ChancedStackEntry setChance(float chance) {
      this.chance = chance;
      return this;
   }

   public ChancedStackEntry setForced() {
      forced = true;
      return this;
   }

   public ItemStack drawStack(Random random) {
      // Works on a copy so the template stack stays the same across draws.
      ItemStack resultStack = stack.copy();
      if (chance > 0.0F) {
         // With chance 0.5 and max damage 100, maxdmgloss is 50 and the clamps below keep the
         // damage within 1 to 50; if the product truncates to 0, nextInt(0) throws
         // IllegalArgumentException.
         int maxdmgloss = (int)(chance * stack.getMaxDamage());
         int dmgloss = resultStack.getMaxDamage() - random.nextInt(random.nextInt(maxdmgloss) + 1);
         if (dmgloss > maxdmgloss) {
            dmgloss = maxdmgloss;
         }

         if (dmgloss < 1) {
            dmgloss = 1;
         }

         resultStack.setItemDamage(dmgloss);
      }

      if (!forced) {
         return resultStack;
      } else {
         EnchantUtil.enchantRandomly(random, resultStack, 30);
         return resultStack;
      }
   }
}
