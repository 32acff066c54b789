package app.strings;

/**
 * Slot-indexed item storage that is told when a player opens or closes it.
 */
public interface ItemContainer extends Configurable {
   /**
    * Interface fields are implicitly static final, so this value is always false.
    */
   boolean assertionsDisabled = false;

   boolean setStack(int slot, ItemStack stack);

   void sendStack(int slot, ItemStack stack);

   void closeInventory(Player player);

   int getSize();

   boolean isUsableByPlayer(Player player);

   int getSlotCount();

   ItemStack getStackAt(int slot, int amount);

   void openInventory(Player player);

   ItemStack getStack(int slot);

   void swapSlots(int first, int second);

   void markDirty();

   /** Marks the contents changed, as markDirty does; several implementers call it so. */
   default void tick() {
      markDirty();
   }

   ItemStack getSlot(int slot);

   int getComparatorValue(int id);

   int getRevision();
}
