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
        slot.slotNumber = this.slots.size();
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

    /** The comparator signal, 0 to 15, of how full the inventory is. */
    public static int getRedstoneSignal(ItemContainer inventory) {
        if (inventory == null) {
            return 0;
        }
        int filled = 0;
        float fullness = 0.0F;
        for (int i = 0; i < inventory.getSize(); ++i) {
            ItemStack stack = inventory.getSlot(i);
            if (stack != null) {
                fullness += (float) stack.count / (float) Math.min(inventory.getRevision(), stack.getMaxStackSize());
                ++filled;
            }
        }
        fullness /= inventory.getSize();
        return (int) Math.floor(fullness * 14.0F) + (filled > 0 ? 1 : 0);
    }

    /** The comparator signal of a block entity: how full it is when it holds items, else 0. */
    public static int redstoneSignalOf(TileEntity entity) {
        return entity instanceof ItemContainer ? getRedstoneSignal((ItemContainer) entity) : 0;
    }

    /** The phase of a drag that a click's button carries in its bits 2 and 3. */
    public static int getDragState(int button) {
        return button >> 2 & 3;
    }

    public void onContentsChanged(ItemContainer inventory) {
        broadcastChanges();
    }

    /** Takes a property value, such as a furnace's progress, that the server sent. */
    public void onDataChanged(int id, int value) {
    }

    /**
     * A click on a slot (slotId -999 is outside the window). Mode 0 picks up, puts down, swaps or
     * merges with the carried stack (button 0 the whole stack, 1 half or one item); mode 1 moves
     * the stack with quickMoveStack; mode 2 swaps it with hotbar slot button; mode 4 throws one item
     * (button 0) or the stack. Returns what the slot held before.
     */
    public ItemStack handleClick(int slotId, int button, int mode, Player player) {
        PlayerInventory inventory = player.inventory;
        ItemStack result = null;
        if (mode == 0 && (button == 0 || button == 1)) {
            ItemStack carried = inventory.getHeldStack();
            if (slotId == -999) {
                if (carried != null) {
                    if (button == 0) {
                        player.dropItem(carried, true);
                        inventory.setHeldStack(null);
                    } else {
                        player.dropItem(carried.split(1), true);
                        if (carried.count == 0) {
                            inventory.setHeldStack(null);
                        }
                    }
                }
                return null;
            }
            if (slotId < 0) {
                return null;
            }
            Slot2 slot = getSlot(slotId);
            ItemStack there = slot.getStack();
            if (there != null) {
                result = there.copy();
            }
            if (there == null) {
                if (carried != null && slot.mayPlace(carried)) {
                    int amount = button == 0 ? carried.count : 1;
                    amount = Math.min(amount, slot.getItemLimit(carried));
                    slot.putStack(carried.split(amount));
                    if (carried.count == 0) {
                        inventory.setHeldStack(null);
                    }
                }
            } else if (slot.canPlayerAccess(player)) {
                if (carried == null) {
                    int amount = button == 0 ? there.count : (there.count + 1) / 2;
                    ItemStack taken = slot.takeStack(amount);
                    inventory.setHeldStack(taken);
                    if (there.count == 0) {
                        slot.putStack(null);
                    }
                    slot.onSlotUpdate(player, taken);
                } else if (slot.mayPlace(carried)) {
                    if (there.isItemEqual(carried) && ItemStack.areTagsEqual(there, carried)) {
                        int amount = button == 0 ? carried.count : 1;
                        amount = Math.min(amount, Math.min(slot.getItemLimit(carried), carried.getMaxStackSize()) - there.count);
                        if (amount > 0) {
                            carried.split(amount);
                            there.count += amount;
                            if (carried.count == 0) {
                                inventory.setHeldStack(null);
                            }
                        }
                    } else if (carried.count <= slot.getItemLimit(carried)) {
                        slot.putStack(carried);
                        inventory.setHeldStack(there);
                    }
                } else if (there.isItemEqual(carried) && ItemStack.areTagsEqual(there, carried)
                        && there.count + carried.count <= carried.getMaxStackSize()) {
                    ItemStack taken = slot.takeStack(there.count);
                    carried.count += taken.count;
                    if (there.count == 0) {
                        slot.putStack(null);
                    }
                    slot.onSlotUpdate(player, inventory.getHeldStack());
                }
            }
            slot.refresh();
        } else if (mode == 1 && (button == 0 || button == 1) && slotId >= 0) {
            Slot2 slot = getSlot(slotId);
            if (slot != null && slot.canPlayerAccess(player)) {
                ItemStack moved = quickMoveStack(player, slotId);
                if (moved != null) {
                    result = moved.copy();
                    // Items that are left of the same kind get moved again, until none move.
                    if (slot.getStack() != null && slot.getStack().getItem() == moved.getItem()) {
                        clickSlot(slotId, button, true, player);
                    }
                }
            }
        } else if (mode == 2 && button >= 0 && button < 9 && slotId >= 0) {
            Slot2 slot = getSlot(slotId);
            if (slot.canPlayerAccess(player)) {
                ItemStack hotbar = inventory.getSlot(button);
                ItemStack there = slot.getStack();
                if (hotbar == null || slot.mayPlace(hotbar)) {
                    slot.putStack(hotbar);
                    inventory.sendStack(button, there);
                    if (there != null) {
                        slot.onSlotUpdate(player, there);
                    }
                }
            }
        } else if (mode == 4 && inventory.getHeldStack() == null && slotId >= 0) {
            Slot2 slot = getSlot(slotId);
            if (slot != null && slot.hasStack() && slot.canPlayerAccess(player)) {
                ItemStack thrown = slot.takeStack(button == 0 ? 1 : slot.getStack().count);
                slot.onSlotUpdate(player, thrown);
                player.dropItem(thrown, true);
            }
        }
        return result;
    }

    /** Moves the stack in the slot at index elsewhere; the base menu moves nothing. */
    public ItemStack quickMoveStack(Player player, int index) {
        return null;
    }

    /** Repeats a shift click on the slot (shift) once some of its stack moved. */
    protected void clickSlot(int slotId, int button, boolean shift, Player player) {
        handleClick(slotId, button, 1, player);
    }

    /** Whether a stack carried over the menu may be spread into the slot. */
    public boolean canPickUp(Slot2 slot) {
        return true;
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

    protected boolean canMergeSlot(ItemStack stack, int start, int end, boolean reverse) {
        return moveItemStack(stack, start, end, reverse);
    }
}
