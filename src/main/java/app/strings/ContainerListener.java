package app.strings;

import java.util.List;

/**
 * Receives menu change events: a property value, an added container, a full stack list, or one
 * slot.
 */
public interface ContainerListener {
   void onPropertyChanged(ItemMenu menu, int property, int value);

   void onContainerAdded(ItemMenu menu, ItemContainer container);

   void onListChanged(ItemMenu menu, List stacks);

   void onSlotChanged(ItemMenu menu, int slot, ItemStack stack);
}
