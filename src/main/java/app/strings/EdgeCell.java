/*
 * Slot that admits only emeralds, diamonds, gold ingots or iron ingots, one item at a time, and
 * keeps a reference to its owning GridLayer.
 */
package app.strings;

class EdgeCell extends Slot2 {
    final GridLayer grid;

    @Override
    public boolean mayPlace(ItemStack stack) {
        boolean accepted;
        // A null stack is rejected before its item is read.
        if (stack != null && (stack.getItem() == Items.emerald || stack.getItem() == Items.diamond || stack.getItem() == Items.goldIngot || stack.getItem() == Items.ironIngot)) {
            accepted = true;
        } else {
            accepted = false;
        }

        return accepted;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    EdgeCell(GridLayer grid2, ItemContainer inv, int index, int x, int y) {
        super(inv, index, x, y);
        this.grid = grid2;
    }
}
