/*
 * Holds 40 slots across two arrays: indices 0 to 35 address the main array and 36 to 39 the armour
 * array, and every slot-indexed method goes through getSlot and sendStack to choose the array.
 * Adding merges into partly filled main stacks first and then opens empty main slots, each capped
 * at the smaller of the item's maximum and getRevision (64). Removal either works by slot
 * (getStackAt, getStack) or by matching item (remove, clearMatching), and clearing an emptied slot
 * to null keeps the rule that no stored stack has a count of zero. The dirty flag is raised by
 * add, markDirty and tick and is never lowered here.
 */
package app.strings;

/**
 * A player's inventory: 36 main slots (the first 9 the hotbar), 4 armour slots, the selected hotbar
 * slot and the stack carried on the cursor.
 */
public class PlayerInventory implements ItemContainer {
    public final ItemStack[] main = new ItemStack[36];
    // the same array under the names that other files give it
    public final ItemStack[] slots = main;
    public final ItemStack[] items = main;
    public ItemStack[] armor = new ItemStack[4];
    /**
     * The selected hotbar index; getCurrentItem treats any value outside 0 to 8 as selecting
     * nothing and returns null.
     */
    public int currentItem;
    public Player player;
    private ItemStack heldStack;
    /**
     * Set when add moves items and on every markDirty or tick; nothing in this class resets it.
     */
    public boolean dirty;

    public PlayerInventory(Player player) {
        this.player = player;
    }

    public ItemStack getCurrentItem() {
        return this.currentItem >= 0 && this.currentItem < 9 ? this.main[this.currentItem] : null;
    }

    public ItemStack getSelectedItem() {
        return getCurrentItem();
    }

    public ItemStack getSelected() {
        return getCurrentItem();
    }

    public ItemStack getCurrent() {
        return getCurrentItem();
    }

    public ItemStack getHeldStack() {
        return this.heldStack;
    }

    public ItemStack getCarried() {
        return this.heldStack;
    }

    public void setHeldStack(ItemStack stack) {
        this.heldStack = stack;
    }

    @Override
    public int getSize() {
        return this.main.length + this.armor.length;
    }

    @Override
    public ItemStack getSlot(int slot) {
        // Indices past the main array fall into armour, so slot 36 is armor[0] and 39 is armor[3];
        // 40 or a negative slot throws ArrayIndexOutOfBoundsException.
        ItemStack[] array = this.main;
        if (slot >= array.length) {
            slot -= array.length;
            array = this.armor;
        }
        return array[slot];
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        ItemStack[] array = this.main;
        if (slot >= array.length) {
            slot -= array.length;
            array = this.armor;
        }
        array[slot] = stack;
    }

    public void setSlot(int slot, ItemStack stack) {
        sendStack(slot, stack);
    }

    public void setInventorySlotContents(int slot, ItemStack stack) {
        sendStack(slot, stack);
    }

    /** Takes up to amount items from the slot; an emptied slot is cleared. */
    @Override
    public ItemStack getStackAt(int slot, int amount) {
        ItemStack stack = getSlot(slot);
        if (stack == null) {
            return null;
        }
        // A slot holding no more than requested is emptied and its own stack handed back. With 10
        // held and 4 asked for, split returns 4 and the slot keeps 6.
        if (stack.count <= amount) {
            sendStack(slot, null);
            return stack;
        }
        ItemStack part = stack.split(amount);
        if (stack.count == 0) {
            sendStack(slot, null);
        }
        return part;
    }

    /** Empties the slot and returns what it held. */
    @Override
    public ItemStack getStack(int slot) {
        ItemStack stack = getSlot(slot);
        sendStack(slot, null);
        return stack;
    }

    /**
     * Finds the first main slot that can take more of stack: same item, stackable, below both
     * caps, same metadata when the item has subtypes, and equal tags; -1 when none qualifies.
     */
    private int findMergeSlot(ItemStack stack) {
        for (int i = 0; i < this.main.length; ++i) {
            ItemStack there = this.main[i];
            if (there != null && there.getItem() == stack.getItem() && there.isStackable()
                    && there.count < there.getMaxStackSize() && there.count < getRevision()
                    && (!there.getItem().getHasSubtypes() || there.getMetadata() == stack.getMetadata())
                    && ItemStack.areTagsEqual(there, stack)) {
                return i;
            }
        }
        return -1;
    }

    public int getFirstEmptySlot() {
        for (int i = 0; i < this.main.length; ++i) {
            if (this.main[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts as much of stack as fits into the main slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack == null || stack.count == 0 || stack.getItem() == null) {
            return false;
        }
        // Damaged stacks are never merged: a copy goes whole into the first empty main slot and
        // the caller's stack drops to count 0.
        if (stack.isDamaged()) {
            int free = getFirstEmptySlot();
            if (free < 0) {
                return false;
            }
            this.main[free] = stack.copy();
            stack.count = 0;
            this.dirty = true;
            return true;
        }
        // Each pass fills one slot. With 100 items of a 64-max item and no partial stacks, pass
        // one opens a slot and moves 64, pass two opens another (the first is full) and moves 36,
        // and add returns true.
        while (stack.count > 0) {
            int slot = findMergeSlot(stack);
            if (slot < 0) {
                slot = getFirstEmptySlot();
                if (slot < 0) {
                    // No merge target and no empty slot: the remainder stays in stack, so the
                    // result is false and the caller still holds the leftover count.
                    break;
                }
                // The new slot starts at count 0 with the same item, metadata and a copied tag, so
                // the lines below fill it like a merge target.
                this.main[slot] = new ItemStack(stack.getItem(), 0, stack.getMetadata());
                if (stack.hasTag()) {
                    this.main[slot].setTag((CompoundTag) stack.getTag().copy());
                }
            }
            ItemStack there = this.main[slot];
            // The cap is the smaller of the item's limit and getRevision, so an item allowing more
            // than 64 still stops at 64.
            int room = Math.min(stack.getMaxStackSize(), getRevision()) - there.count;
            int moved = Math.min(room, stack.count);
            if (moved <= 0) {
                break;
            }
            there.count += moved;
            stack.count -= moved;
            this.dirty = true;
        }
        return stack.count == 0;
    }

    public boolean addItemStackToInventory(ItemStack stack) {
        return add(stack);
    }

    public boolean addItem(ItemStack stack) {
        return add(stack);
    }

    public boolean insert(ItemStack stack) {
        return add(stack);
    }

    /** Takes one of item from the first main slot holding it; false when there is none. */
    public boolean remove(Item item) {
        for (int i = 0; i < this.main.length; ++i) {
            if (this.main[i] != null && this.main[i].getItem() == item) {
                // Only one item is taken, and a slot reaching zero is cleared.
                if (--this.main[i].count <= 0) {
                    this.main[i] = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes up to count (all when negative) of the stacks that match item (any when null), meta
     * (any when negative) and tag (any when null); returns how many items went.
     */
    public int clearMatching(Item item, int meta, int count, CompoundTag tag) {
        int removed = 0;
        // Scans main, then armour, then the cursor stack. With count 5 and two matching stacks of
        // 3, the first loses 3 and the second min(3, 5 - 3) = 2, returning 5. A count of 0 takes
        // nothing from any stack.
        for (ItemStack[] array : new ItemStack[][] {this.main, this.armor}) {
            for (int i = 0; i < array.length; ++i) {
                ItemStack stack = array[i];
                if (stack == null || item != null && stack.getItem() != item || meta > -1 && stack.getMetadata() != meta
                        || tag != null && !tag.equals(stack.getTag())) {
                    continue;
                }
                int take = count < 0 ? stack.count : Math.min(stack.count, count - removed);
                removed += take;
                stack.count -= take;
                if (stack.count <= 0) {
                    array[i] = null;
                }
                if (count > 0 && removed >= count) {
                    return removed;
                }
            }
        }
        // Reached only when the limit was not already met above, since a met positive limit
        // returns at once.
        if (this.heldStack != null && (item == null || this.heldStack.getItem() == item)
                && (meta <= -1 || this.heldStack.getMetadata() == meta) && (tag == null || tag.equals(this.heldStack.getTag()))) {
            int take = count < 0 ? this.heldStack.count : Math.min(this.heldStack.count, count - removed);
            removed += take;
            this.heldStack.count -= take;
            if (this.heldStack.count <= 0) {
                this.heldStack = null;
            }
        }
        return removed;
    }

    /** Drops every stack of the inventory around the player and empties it. */
    public void dropAll() {
        for (ItemStack[] array : new ItemStack[][] {this.main, this.armor}) {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null) {
                    this.player.dropItem(array[i], true);
                    array[i] = null;
                }
            }
        }
    }

    public boolean hasItemStack(ItemStack stack) {
        // Compares by isItemEqual and checks armour before main, whereas hasItem looks at main
        // slots only and compares the item alone.
        for (ItemStack[] array : new ItemStack[][] {this.armor, this.main}) {
            for (ItemStack there : array) {
                if (there != null && there.isItemEqual(stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean contains(ItemStack stack) {
        return hasItemStack(stack);
    }

    public boolean contains(Item item) {
        return hasItem(item);
    }

    public boolean hasItem(Item item) {
        for (ItemStack there : this.main) {
            if (there != null && there.getItem() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts every stack for every slot.
     */
    @Override
    public boolean setStack(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public void closeInventory(Player player) {
    }

    @Override
    public void openInventory(Player player) {
    }

    @Override
    public boolean isUsableByPlayer(Player player) {
        return player == this.player;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public int getComparatorValue(int id) {
        return 0;
    }

    @Override
    public int getRevision() {
        // Serves as the per-slot stack cap in findMergeSlot and add.
        return 64;
    }

    @Override
    public void swapSlots(int first, int second) {
        // Built on getSlot and sendStack, so one slot may be in main and the other in armour.
        ItemStack stack = getSlot(first);
        sendStack(first, getSlot(second));
        sendStack(second, stack);
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void tick() {
        markDirty();
    }

    /** Lets each carried item update itself; the player calls this every tick. */
    public void tickItems() {
        for (int i = 0; i < this.main.length; ++i) {
            if (this.main[i] != null) {
                // Each item receives its slot index and whether that slot is the selected one.
                this.main[i].getItem().inventoryTick(this.main[i], this.player.world, this.player, i, this.currentItem == i);
            }
        }
    }

    @Override
    public Node getSettings() {
        // Wraps the title key returned by getTitle in a TextMessage.
        return new TextMessage(getTitle());
    }

    @Override
    public String getTitle() {
        return "container.inventory";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
