/*
 * Wraps one index of an ItemContainer: reads and writes go to the container at slotIndex, and
 * putStack and onSlotUpdate then call refresh, which ticks the container. The permission checks
 * and the hooks onStackChanged and onItemChanged are defaults that subclasses can override.
 * mergeStacks reports growth between two stacks of the same item through onStackChanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Slot2 {
   public int maxStack;
   /** The slot's index in its container's slot list. */
   public int slotNumber;
   public final ItemContainer container;
   public int xPos;
   public int yPos;
   private final int slotIndex;
   private static final long seed = Bootstrap3.forClass(0xddd0a6aecb895df6L ^ 0xf5dd2ab2450f46dfL,
         0x59caaf18aac78d74L ^ 0x4317241f5a705f56L, MethodHandles.lookup().lookupClass())
         .derive(0x48275a460d56afd2L ^ 0x4827c6e1c62d2d84L);

   public boolean hasStack() {
      // True exactly when the container reports a stack at this index.
      return this.getStack() != null ? (int)((long) 524520570 ^ 524520571) != 0 : (int)((long) -1674784842 ^ -1674784842) != 0;
   }

   protected void onStackChanged(ItemStack stack, int amount) {
   }

   /**
    * The two literals differ, so their XOR is nonzero and any stack is accepted. The same holds
    * for canPlayerAccess and isEnabled.
    */
   public boolean mayPlace(ItemStack stack) {
      return (int)((long) -864561684 ^ -864561683) != 0;
   }

   public boolean canPlayerAccess(Player player) {
      return (int)((long) -1519692320 ^ -1519692319) != 0;
   }

   /**
    * Delegates to getMaxStackSize, so overriding that method also changes this limit.
    */
   public int getItemLimit(ItemStack stack) {
      return this.getMaxStackSize();
   }

   public boolean isSameSlot(ItemContainer other, int index) {
      // The container is matched by reference, not by equals.
      return other == this.container && index == this.slotIndex ? (int)((long) 2111024723 ^ 2111024722) != 0 : (int)((long) -1042672838 ^ -1042672838) != 0;
   }

   public Slot2(ItemContainer container, int slotIndex, int xPos, int yPos) {
      this.container = container;
      this.slotIndex = slotIndex;
      this.xPos = xPos;
      this.yPos = yPos;
   }

   public ItemStack takeStack(int amount) {
      return this.container.getStackAt(this.slotIndex, amount);
   }

   public void mergeStacks(ItemStack previous, ItemStack current) {
      if (previous == null || current == null || previous.getItem() != current.getItem()) {
         return;
      }

      // Only growth is reported. A previous count of 3 and a current count of 7 call
      // onStackChanged(previous, 4), while an equal or smaller count does nothing.
      int difference = current.count - previous.count;
      if (difference > 0) {
         this.onStackChanged(previous, difference);
      }
   }

   public String getName() {
      return null;
   }

   public boolean isEnabled() {
      return (int)((long) -698768440 ^ -698768439) != 0;
   }

   public int getMaxStackSize() {
      return this.container.getRevision();
   }

   public void putStack(ItemStack stack) {
      this.container.sendStack(this.slotIndex, stack);
      this.refresh();
   }

   protected void onItemChanged(ItemStack stack) {
   }

   public void onSlotUpdate(Player player, ItemStack stack) {
      this.refresh();
   }

   public void refresh() {
      this.container.tick();
   }

   public ItemStack getStack() {
      return this.container.getSlot(this.slotIndex);
   }
}
