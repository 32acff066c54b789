/*
 * ItemContainer that also decides, per Direction side, which slots are reachable and what may
 * enter or leave.
 */
package app.strings;

public interface FilteredItemContainer extends ItemContainer {
   boolean assertionsDisabled = false;

   boolean canInsert(int slot, ItemStack stack, Direction side);

   int[] getAccessibleSlots(Direction side);

   boolean canExtract(int slot, ItemStack stack, Direction side);
}
