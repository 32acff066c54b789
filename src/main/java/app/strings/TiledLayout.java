/*
 * Builds a slot container whose source grid has a variable number of rows, set by the source
 * inventory's size, placed above the player's inventory. The constructor opens the source for the
 * player and dropCarried closes it, so the two calls form a pair over the container's life.
 * quickMoveStack uses the slot order (source rows first, then the player slots) to decide which
 * way a shift-clicked stack moves.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TiledLayout extends Container {

    public ItemContainer getSource() {
        return source;
    }

    /**
     * Also returned by getSource and used for canUse, openInventory and closeInventory.
     */
    private ItemContainer source;
    /**
     * Number of source rows. Both the slot layout and the split in quickMoveStack depend on it.
     */
    private int gridSize;
    // When set, quickMoveStack fails with a NullPointerException.
    public static boolean assertionsDisabled;

    private static final long lookupKey = Bootstrap3.create(0x8a1ce59af226895dL ^ 0x63d43b6e6da1e71fL, 0x89f34e45e873bfecL ^ 0x795bb022be3e1605L, MethodHandles.lookup().lookupClass()).scale(0x9aed856eb0b24b84L ^ 0x9aedb3f3a4d35621L);

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        long key = lookupKey ^ (0xda4badcad77bc19fL ^ 0xda4bafd647ac2c81L);
        ItemStack result = null;
        Slot2 clicked = (Slot2) this.slots.get(slot);
        if (clicked != null && clicked.hasStack()) {
            if (assertionsDisabled) {
                throw null;
            }
            ItemStack stack = clicked.getStack();
            result = stack.copy();
            // The first gridSize rows of slots belong to the source. A click there sends the stack
            // to everything from the end of that range to the end of the slot list; any other
            // click sends it into that range.
            if (slot < this.gridSize * (int) ((long) 421615753 ^ 421615744)) {
                if (!this.moveItemStack(stack, this.gridSize * (int) ((long) -1688318519 ^ -1688318528), this.slots.size(), (int) ((long) 2038633484 ^ 2038633485) != 0)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return null;
                }
            } else if (!this.moveItemStack(stack, (int) ((long) -2047801391 ^ -2047801391), this.gridSize * (int) ((long) -480766493 ^ -480766486), (int) ((long) -1774474211 ^ -1774474211) != 0)) {
                return null;
            }
            // A count of zero means the stack was fully moved, so the slot is cleared. Unlike
            // StripeLayout, a partial move or a move of nothing still returns the copy.
            if (stack.count == 0) {
                clicked.putStack((ItemStack) null);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                clicked.refresh();
            }
        }
        return result;
    }

    @Override
    public boolean canUse(Player arg) {
        return this.source.isUsableByPlayer(arg);
    }

    @Override
    public void dropCarried(Player player) {
        // The parent's handling runs first, then the source is closed for the same player.
        super.dropCarried(player);
        // Counterpart of the openInventory call in the constructor: the player has closed it.
        this.source.closeInventory(player);
    }

    public TiledLayout(ItemContainer playerInventory, ItemContainer source, Player player) {
        super();
        long key = lookupKey ^ (0x4c66e4abbc905d6dL ^ 0x4c66a747f045e36bL);
        this.source = source;
        // Integer division drops any remainder. A source smaller than one row gives gridSize 0: no
        // source slots are added, and every click is treated as a click in the player area.
        this.gridSize = source.getSize() / (int) ((long) 1341738538 ^ 1341738531);
        source.openInventory(player);
        // Shifts every player slot down by a fixed step per source row beyond a base count, so the
        // player area sits just below a source grid of any height.
        int offset = (this.gridSize - (int) ((long) -1450117595 ^ -1450117599)) * (int) ((long) 1164586483 ^ 1164586465);

        for (int row = (int) ((long) -1507802269 ^ -1507802269); row < this.gridSize; ++row) {
            for (int column = (int) ((long) 1593459283 ^ 1593459283); column < (int) ((long) -557190723 ^ -557190732); ++column) {
                // The index counts row by row through the source, and the screen position steps
                // per column and per row.
                this.addSlot(new Slot2(source, column + row * (int) ((long) 988982377 ^ 988982368), (int) ((long) 2118502936 ^ 2118502928) + column * (int) ((long) 1861798800 ^ 1861798786), (int) ((long) -215392617 ^ -215392635) + row * (int) ((long) 1859719380 ^ 1859719366)));
            }
        }
        for (int row = (int) ((long) -2050780013 ^ -2050780013); row < (int) ((long) -811341275 ^ -811341274); ++row) {
            for (int column = (int) ((long) 92402111 ^ 92402111); column < (int) ((long) 1877002990 ^ 1877002983); ++column) {
                // Same layout as the main grid in StripeLayout, but moved down by offset.
                this.addSlot(new Slot2(playerInventory, column + row * (int) ((long) -1124459851 ^ -1124459844) + (int) ((long) -337540122 ^ -337540113), (int) ((long) -435986904 ^ -435986912) + column * (int) ((long) 858098615 ^ 858098597), (int) ((long) 1806006650 ^ 1806006557) + row * (int) ((long) 957067212 ^ 957067230) + offset));
            }
        }
        for (int column = (int) ((long) -467615497 ^ -467615497); column < (int) ((long) 300621614 ^ 300621607); ++column) {
            this.addSlot(new Slot2(playerInventory, column, (int) ((long) -1062778322 ^ -1062778330) + column * (int) ((long) 2108709455 ^ 2108709469), (int) ((long) -1534689313 ^ -1534689410) + offset));
        }
    }
}
