/*
 * Observer told when a Container menu's property, container, stack list or single slot changes.
 */
package app.strings;

import java.util.List;

public interface ContainerListener {
   void onPropertyChanged(Container menu, int property, int value);

   void onContainerAdded(Container menu, ItemContainer container);

   void onListChanged(Container menu, List stacks);

   void onSlotChanged(Container menu, int slot, ItemStack stack);
}
