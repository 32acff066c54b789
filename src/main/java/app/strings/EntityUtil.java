/*
 * Moves items for a hopper. On each server tick it counts down transferCooldown; then, if the
 * block state allows, pushItem hands one item to the inventory the block faces, pullItem takes one
 * from the inventory directly above, and any success sets an 8-tick wait. Both directions go
 * through the static insertStack, which fills a target slot by slot through insertIntoSlot and the
 * target's setStack, sendStack and getRevision calls. The five-slot array is the only item state;
 * a null entry is an empty slot.
 */
package app.strings;

/**
 * The hopper's tile entity: five slots that take items from the inventory above and hand them on, one at a time,
 * to the inventory that the hopper faces. Also holds the static helpers that droppers use to reach an inventory.
 */
public class EntityUtil extends TileEntity implements ItemContainer, PacketHandler, Clearable {
    private ItemStack[] slots = new ItemStack[5];
    /**
     * Starts at -1, so the first tick decrements past zero and acts at once.
     */
    private int transferCooldown = -1;
    private int storedItemDamage;

    public void setStoredItemDamage(int damage) {
        this.storedItemDamage = damage;
    }

    @Override
    public void tick() {
        if (this.world == null || this.world.isRemote) {
            return;
        }
        // Worked cycle: a move sets 8, the next seven ticks bring it to 1 and return, and the
        // eighth reaches 0 and acts again.
        if (--this.transferCooldown > 0) {
            return;
        }
        // Clamps at 0 so an idle hopper tries every tick and a negative value loaded from NBT
        // cannot build up.
        this.transferCooldown = 0;
        BlockState state = this.world.getBlockState(this.position);
        if (!(Boolean) state.getValue(PanelBlock.enabled4)) {
            return;
        }
        boolean moved = this.pushItem((Direction) state.getValue(PanelBlock.facing));
        // pullItem is evaluated first in this expression, so it runs even when the push already
        // succeeded.
        moved = this.pullItem() || moved;
        if (moved) {
            this.transferCooldown = 8;
            this.markDirty();
        }
    }

    private boolean pushItem(Direction facing) {
        BlockPos target = this.position.offsetByDirection(facing);
        ItemContainer inventory = getInventoryAt(this.world, target.getX(), target.getY(), target.getZ());
        if (inventory == null) {
            return false;
        }
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                // Offers a one-item piece of a copy, entering from the side facing back at the
                // hopper, so the hopper's own stack is untouched until the insert fully succeeds.
                ItemStack rest = insertStack(inventory, this.slots[i].copy().split(1), facing.getOpposite());
                if (rest == null) {
                    // Only then is one item removed, and the loop returns at the first slot that
                    // moves, so at most one item leaves per call.
                    this.getStackAt(i, 1);
                    inventory.markDirty();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean pullItem() {
        ItemContainer inventory = getInventoryAt(this.world, this.position.getX(), this.position.getY() + 1, this.position.getZ());
        if (inventory == null) {
            return false;
        }
        // A filtered inventory exposes only the slots reachable from below, and each stack must
        // also pass canExtract; a plain one offers every slot in order.
        int[] accessible = inventory instanceof FilteredItemContainer
                ? ((FilteredItemContainer) inventory).getAccessibleSlots(Direction.DOWN) : null;
        int count = accessible == null ? inventory.getSize() : accessible.length;
        for (int i = 0; i < count; ++i) {
            int slot = accessible == null ? i : accessible[i];
            ItemStack stack = inventory.getSlot(slot);
            if (stack == null || inventory instanceof FilteredItemContainer
                    && !((FilteredItemContainer) inventory).canExtract(slot, stack, Direction.DOWN)) {
                continue;
            }
            // A null side sends the insert down the unfiltered path, so any hopper slot may take
            // it.
            if (insertStack(this, stack.copy().split(1), null) == null) {
                inventory.getStackAt(slot, 1);
                inventory.markDirty();
                return true;
            }
        }
        return false;
    }

    /** The inventory of the tile entity at the given block, or null. */
    public static ItemContainer getInventoryAt(World world, double x, double y, double z) {
        // Floors rather than casts, so x = -0.5 names block -1, not 0.
        TileEntity tile = world.getTileEntity(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
        return tile instanceof ItemContainer ? (ItemContainer) tile : null;
    }

    /** Puts as much of stack as fits into inventory from side; returns what is left, or null. */
    public static ItemStack insertStack(ItemContainer inventory, ItemStack stack, Direction side) {
        // Filtering applies only when a side is given; each accessible slot is tried while
        // something remains and the slot's canInsert allows it.
        if (inventory instanceof FilteredItemContainer && side != null) {
            FilteredItemContainer filtered = (FilteredItemContainer) inventory;
            for (int slot : filtered.getAccessibleSlots(side)) {
                if (stack == null) {
                    break;
                }
                if (filtered.canInsert(slot, stack, side)) {
                    stack = insertIntoSlot(inventory, stack, slot);
                }
            }
        } else {
            for (int slot = 0; slot < inventory.getSize() && stack != null; ++slot) {
                stack = insertIntoSlot(inventory, stack, slot);
            }
        }
        // A stack emptied to count 0 is reported as null, meaning everything went in.
        if (stack != null && stack.count == 0) {
            stack = null;
        }
        return stack;
    }

    private static ItemStack insertIntoSlot(ItemContainer inventory, ItemStack stack, int slot) {
        // setStack is the target's acceptance test; a refusal hands the stack back untouched.
        if (!inventory.setStack(slot, stack)) {
            return stack;
        }
        ItemStack present = inventory.getSlot(slot);
        if (present == null) {
            // An empty slot takes the whole stack object itself through sendStack.
            inventory.sendStack(slot, stack);
            return null;
        }
        if (ItemStack.matches(present, stack) && ItemStack.areTagsEqual(present, stack)) {
            // Merges only matching items with equal tags. Example: with 60 present, a limit of
            // min(64, 64) and 10 offered, room is 4, so 4 move and 6 come back.
            int room = Math.min(present.getMaxStackSize(), inventory.getRevision()) - present.count;
            int moved = Math.min(stack.count, room);
            if (moved > 0) {
                stack.count -= moved;
                present.count += moved;
            }
        }
        return stack.count == 0 ? null : stack;
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        super.readFromNbt(tag);
        // Type 10 selects compound entries; the array is rebuilt at getSize, five slots, and
        // entries whose Slot byte falls outside 0 to 4 are skipped.
        ListTag items = tag.getList("Items", 10);
        this.slots = new ItemStack[this.getSize()];
        for (int i = 0; i < items.size(); ++i) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getByte("Slot");
            if (slot >= 0 && slot < this.slots.length) {
                this.slots[slot] = ItemStack.loadFromTag(item);
            }
        }
        // The cooldown comes back as saved, so a hopper that was waiting resumes its countdown.
        this.transferCooldown = tag.getInt("TransferCooldown");
        this.storedItemDamage = tag.getInt("ItemDamage");
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        super.writeToNbt(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                CompoundTag item = new CompoundTag();
                item.setByte("Slot", (byte) i);
                this.slots[i].writeToTag(item);
                items.add(item);
            }
        }
        tag.setTag("Items", items);
        tag.setInt("TransferCooldown", this.transferCooldown);
        tag.setInt("ItemDamage", this.storedItemDamage);
    }

    @Override
    public Node getSettings() {
        return new TextMessage(this.getTitle());
    }

    @Override
    public String getTitle() {
        return "container.hopper";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean setStack(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        this.slots[slot] = stack;
        // Caps the stored count at getRevision, which is 64.
        if (stack != null && stack.count > this.getRevision()) {
            stack.count = this.getRevision();
        }
    }

    @Override
    public void closeInventory(Player player) {
    }

    @Override
    public int getSize() {
        return this.slots.length;
    }

    @Override
    public boolean isUsableByPlayer(Player player) {
        // Usable only while this object is still the tile at its position and the player is within
        // 8 blocks (64 squared distance) of the block's centre.
        return this.world.getTileEntity(this.position) == this
                && player.getDistanceSq(this.position.getX() + 0.5D, this.position.getY() + 0.5D, this.position.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public ItemStack getStackAt(int slot, int amount) {
        if (this.slots[slot] == null) {
            return null;
        }
        // Asking for at least the whole count takes the whole stack out; otherwise splitStack
        // leaves the rest, so 10 with amount 1 leaves 9.
        if (this.slots[slot].count <= amount) {
            ItemStack stack = this.slots[slot];
            this.slots[slot] = null;
            return stack;
        }
        ItemStack stack = this.slots[slot].splitStack(amount);
        if (this.slots[slot].count == 0) {
            this.slots[slot] = null;
        }
        return stack;
    }

    @Override
    public void openInventory(Player player) {
    }

    @Override
    public void clear() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
        }
    }

    @Override
    public ItemStack getStack(int slot) {
        ItemStack stack = this.slots[slot];
        this.slots[slot] = null;
        return stack;
    }

    @Override
    public void swapSlots(int id, int value) {
    }

    @Override
    public ItemStack getSlot(int slot) {
        return this.slots[slot];
    }

    @Override
    public int getComparatorValue(int id) {
        return 0;
    }

    @Override
    public int getRevision() {
        // The per-slot stack limit used by sendStack and insertIntoSlot.
        return 64;
    }
}
