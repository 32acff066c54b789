package app.strings;

import java.util.List;

public class TableListener implements ContainerListener {
    private final GameClient context;

    public TableListener(GameClient context) {
        this.context = context;
    }

    @Override
    public void onPropertyChanged(Container container, int property, int value) {
    }

    @Override
    public void onListChanged(Container container, List stacks) {
    }

    @Override
    public void onContainerAdded(Container container, ItemContainer inventory) {
    }

    /**
     * Only slot changes are sent on, through the client's controller. Property, list and
     * container-added events are ignored.
     */
    @Override
    public void onSlotChanged(Container container, int slot, ItemStack stack) {
        context.controller.sendSlot(stack, slot);
    }
}
