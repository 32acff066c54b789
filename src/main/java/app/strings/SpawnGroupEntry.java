/*
 * Describes a weighted item stack with an inclusive count range, and fills containers from a list
 * of such entries. For each of count rounds, WeightedPicker chooses an entry by weight, a count is
 * rolled between minCount and maxCount, and the items go into random slots. They go as one stack
 * if the count fits the item's stack limit, otherwise as single items. appendAll builds an
 * extended copy of a list.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SpawnGroupEntry extends WeightedItem {
   private ItemStack stack;
   private int minCount;
   private int maxCount;

   public SpawnGroupEntry(ItemStack stack, int minCount, int maxCount, int weight) {
      super(weight);
      this.stack = stack;
      this.minCount = minCount;
      this.maxCount = maxCount;
   }

   public SpawnGroupEntry(Item item, int damage, int minCount, int maxCount, int weight) {
      super(weight);
      // Wraps the item as a one-item stack carrying the given damage value.
      stack = new ItemStack(item, 1, damage);
      this.minCount = minCount;
      this.maxCount = maxCount;
   }

   public static void spawnIntoChest(Random random, List list, ItemContainer inventory, int count) {
      for(int i = 0; i < count; ++i) {
         // The list must hold only SpawnGroupEntry objects or the cast fails, and pick throws if
         // the weights sum to zero or less.
         SpawnGroupEntry entry = (SpawnGroupEntry)WeightedPicker.pick(random, list);
         // The bound is the width of the inclusive range: min 2 and max 5 give nextInt(4), so 2 to
         // 5; if maxCount is below minCount the bound is zero or negative and nextInt throws.
         int entrycount = entry.minCount + random.nextInt(entry.maxCount - entry.minCount + 1);
         ItemStack stack;
         if (entry.stack.getMaxStackSize() >= entrycount) {
            stack = entry.stack.copy();
            stack.count = entrycount;
            // The slot is drawn independently each time, so several stacks may target the same
            // slot.
            inventory.sendStack(random.nextInt(inventory.getSize()), stack);
         } else {
            // Too many for one stack: place single items instead.
            for(int j = 0; j < entrycount; ++j) {
               stack = entry.stack.copy();
               stack.count = 1;
               inventory.sendStack(random.nextInt(inventory.getSize()), stack);
            }
         }
      }

   }

   /**
    * Same logic as spawnIntoChest, for a TileEntityInventory.
    */
   public static void spawnIntoInventory(Random random, List list, TileEntityInventory inventory, int count) {
      // Picks, rolls and places exactly as in spawnIntoChest, only against a TileEntityInventory.
      for(int i = 0; i < count; ++i) {
         SpawnGroupEntry entry = (SpawnGroupEntry)WeightedPicker.pick(random, list);
         int entrycount = entry.minCount + random.nextInt(entry.maxCount - entry.minCount + 1);
         ItemStack stack;
         if (entry.stack.getMaxStackSize() >= entrycount) {
            stack = entry.stack.copy();
            stack.count = entrycount;
            inventory.sendStack(random.nextInt(inventory.getSize()), stack);
         } else {
            // Too many for one stack: place single items instead.
            for(int j = 0; j < entrycount; ++j) {
               stack = entry.stack.copy();
               stack.count = 1;
               inventory.sendStack(random.nextInt(inventory.getSize()), stack);
            }
         }
      }

   }

   public static List appendAll(List list, SpawnGroupEntry[] entries) {
      // Guava copies the input into a new list, so the caller's list is left unchanged.
      ArrayList newList = Lists.newArrayList(list);
      Collections.addAll(newList, entries);
      return newList;
   }
}
