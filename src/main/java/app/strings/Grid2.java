/*
 * Builds a container with three slots on the source (indexes 0, 1 and 2) and 36 player inventory
 * slots (main inventory at indexes 3–29, hotbar at 30–38). quickMoveStack routes a shift-clicked
 * stack between these index ranges. broadcastChanges sends four source values to every listener
 * when they differ from the values cached at the previous broadcast.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Grid2 extends Container {
    private final ItemContainer source;
    /**
     * Values last broadcast for source indexes 2, 0, 1 and 3, in that order.
     */
    private int                 lastLeft, lastTop, lastRight, lastBottom;

    // Class key derived from the declaring class; the per-method key locals are derived from it
    private static final long seed = Bootstrap3.create(0x4236a9a8f5541430L ^ 0x8173054cf4b2575eL, 0x3247181ac20f981bL ^ 0x3c05cb9eac6f4ad0L, MethodHandles.lookup().lookupClass()).scale(0x1d3e8f97c8402684L ^ 0x1d3ebe346d0780ffL);

    public Grid2(PlayerInventory context, ItemContainer source) {
        super();
        long key = seed ^ 0x437ae3877c0b0041L ^ 0x437abbd684c333bbL;
        this.source = source;

        this.addSlot(new Slot2(source, 0, 56, 17));
        this.addSlot(new FuelSlot(source, 1, 56, 53));
        this.addSlot(new OutputSlot(context.player, source, 2, 116, 35));
        int row = 0;
        // Main inventory: container indexes 3–29 map to inventory indexes 9–35, e.g. row 1, column
        // 2 gives inventory index 20 at x=44, y=102.
        while (row < 3) {
            int column = 0;

            while (column < 9) {
                this.addSlot(new Slot2(context, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
                column++;
            }
            row++;
        }
        // Hotbar: inventory indexes 0–8 become container indexes 30–38 on the row at y=142.
        int n = 0;
        while (n < 9) {
            this.addSlot(new Slot2(context, n, 8 + n * 18, 142));
            n++;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        long key = seed ^ 0x5c90a8692cc3130fL ^ 0x5c90f733b5910272L;
        ItemStack copy = null;
        Slot2 slot = (Slot2) this.slots.get(index);
        while (!(slot != null)) {
            return copy;
        }
        while (!slot.hasStack()) {
            return copy;
        }
        ItemStack stack = slot.getStack();
        copy = stack.copy();

        // Output slot: the stack goes into the player slots 3–38 (upper bound exclusive) with the
        // last argument true, then mergeStacks is called with the stack and its copy.
        if (index == 2) {
            if (!this.moveItemStack(stack, 3, 39, true)) return null;
            slot.mergeStacks(stack, copy);
        } else if (index == 1 || index == 0) {
            if (!this.moveItemStack(stack, 3, 39, false)) return null;
        } else {
            // A player-slot stack goes to slot 0 when findReplacement finds a result, else to slot
            // 1 if it is fuel, else between main inventory and hotbar.
            ItemStack result = WeightTable.getInstance().findReplacement(stack);
            if (result != null) {
                if (!this.moveItemStack(stack, 0, 1, false)) return null;
            } else if (FurnaceTileEntity.isFuel(stack)) {
                if (!this.moveItemStack(stack, 1, 2, false)) return null;
            } else if (index >= 3 && index < 30) {
                if (!this.moveItemStack(stack, 30, 39, false)) return null;
            } else if (index >= 30 && index < 39) {
                if (!this.moveItemStack(stack, 3, 30, false)) return null;
            }
        }

        // A fully moved stack empties the slot; otherwise the slot is refreshed.
        if (stack.count == 0) slot.putStack(null);
        else slot.refresh();

        // An unchanged count means nothing moved, so null is returned rather than the copy.
        if (stack.count == copy.count) return null;
        slot.onSlotUpdate(player, stack);
        return copy;
    }

    @Override
    public void addListener(ContainerListener listener) {
        super.addListener(listener);
        // The new listener also receives the source through onContainerAdded.
        listener.onContainerAdded(this, this.source);
    }

    @Override
    public void onDataChanged(int index, int value) {
        this.source.swapSlots(index, value);
    }

    @Override
    public boolean canUse(Player player) {
        return this.source.isUsableByPlayer(player);
    }

    @Override
    public void broadcastChanges() {
        long key = seed ^ 0xc02eb8fe3bdc9fe9L ^ 0xc02e9453a2276f1cL;
        super.broadcastChanges();
        int data = 0;
        // Every listener is compared against the same cached values, because the cache is updated
        // only after the loop.
        while (data < this.listeners.size()) {
            ContainerListener listener = (ContainerListener) this.listeners.get(data);

            if (lastLeft != this.source.getComparatorValue(2)) {
                listener.onPropertyChanged(this, 2, this.source.getComparatorValue(2));
            }
            if (lastTop != this.source.getComparatorValue(0)) {
                listener.onPropertyChanged(this, 0, this.source.getComparatorValue(0));
            }
            if (lastRight != this.source.getComparatorValue(1)) {
                listener.onPropertyChanged(this, 1, this.source.getComparatorValue(1));
            }
            if (lastBottom != this.source.getComparatorValue(3)) {
                listener.onPropertyChanged(this, 3, this.source.getComparatorValue(3));
            }

            data++;
        }

        this.lastLeft = this.source.getComparatorValue(2);
        this.lastTop = this.source.getComparatorValue(0);
        this.lastRight = this.source.getComparatorValue(1);
        this.lastBottom = this.source.getComparatorValue(3);
    }
}
