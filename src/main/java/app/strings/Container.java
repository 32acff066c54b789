package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu over one or more inventories: its slots, the stacks last sent to its listeners, and the
 * moving of stacks between slot ranges.
 */
public abstract class Container {
    public int windowId;
    public List slots = new ArrayList();
    /** The stacks as the listeners last saw them, one per slot. */
    public List lastStacks = new ArrayList();
    protected List listeners = new ArrayList();

    public abstract boolean canUse(Player player);

    protected Slot2 addSlot(Slot2 slot) {
        this.slots.add(slot);
        this.lastStacks.add(null);
        return slot;
    }

    public Slot2 getSlot(int index) {
        return (Slot2) this.slots.get(index);
    }

    public List getStacks() {
        List stacks = new ArrayList();
        for (Object slot : this.slots) {
            stacks.add(((Slot2) slot).getStack());
        }
        return stacks;
    }

    public void addListener(ContainerListener listener) {
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
        listener.onListChanged(this, getStacks());
        broadcastChanges();
    }

    public void removeListener(ContainerListener listener) {
        this.listeners.remove(listener);
    }

    /** Sends each slot whose stack changed since the last call to every listener. */
    public void broadcastChanges() {
        for (int i = 0; i < this.slots.size(); ++i) {
            ItemStack stack = getSlot(i).getStack();
            ItemStack last = (ItemStack) this.lastStacks.get(i);
            if (!ItemStack.areEqual(last, stack)) {
                last = ItemStack.copyOf(stack);
                this.lastStacks.set(i, last);
                for (Object listener : this.listeners) {
                    ((ContainerListener) listener).onSlotChanged(this, i, last);
                }
            }
        }
    }

    public void onContentsChanged(ItemContainer inventory) {
        broadcastChanges();
    }

    /** Takes a property value, such as a furnace's progress, that the server sent. */
    public void onDataChanged(int id, int value) {
    }

    /** Moves the stack in the slot at index elsewhere; the base menu moves nothing. */
    public ItemStack quickMoveStack(Player player, int index) {
        Slot2 slot = getSlot(index);
        return slot != null ? slot.getStack() : null;
    }

    /** Drops the stack that the player carries on the cursor once the menu closes. */
    public void dropCarried(Player player) {
        ItemStack carried = player.inventory.getHeldStack();
        if (carried != null) {
            player.dropItem(carried, false);
            player.inventory.setHeldStack(null);
        }
    }

    public boolean canMergeSlot(ItemStack stack, Slot2 slot) {
        return true;
    }

    public boolean canInsertInto(ItemStack stack, Slot2 slot) {
        return true;
    }

    /**
     * Puts stack into the slots from start (inclusive) to end (exclusive), backwards when reverse:
     * first onto equal stacks, then into empty slots. True when any item moved.
     */
    protected boolean moveItemStack(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (stack.count > 0 && (reverse ? i >= start : i < end)) {
                Slot2 slot = getSlot(i);
                ItemStack there = slot.getStack();
                if (there != null && there.getItem() == stack.getItem() && stack.getMetadata() == there.getMetadata()
                        && ItemStack.areTagsEqual(stack, there)) {
                    int total = there.count + stack.count;
                    int max = Math.min(stack.getMaxStackSize(), slot.getMaxStackSize());
                    if (total <= max) {
                        stack.count = 0;
                        there.count = total;
                        slot.refresh();
                        moved = true;
                    } else if (there.count < max) {
                        stack.count -= max - there.count;
                        there.count = max;
                        slot.refresh();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (stack.count > 0) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot2 slot = getSlot(i);
                if (slot.getStack() == null && slot.mayPlace(stack)) {
                    slot.putStack(stack.copy());
                    slot.refresh();
                    stack.count = 0;
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    protected boolean mergeItemStack(ItemStack stack, int start, int end, boolean reverse) {
        return moveItemStack(stack, start, end, reverse);
    }
}
