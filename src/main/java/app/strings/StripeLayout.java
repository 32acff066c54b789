/*
 * Builds a slot container that shows a source inventory grid above the player's inventory, and
 * moves shift-clicked stacks between the two. The constructor adds slots in a fixed order: the
 * source grid, then the player's main grid, then a final single row from the player inventory.
 * quickMoveStack relies on that order, because a slot's list index alone tells it which side was
 * clicked. canUse hands the access check to the source inventory.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class StripeLayout extends Container {

    /**
     * Computed once at class initialization from Bootstrap3, with this class as one of its
     * arguments; the constructor and quickMoveStack each combine it into a local value.
     */
    private static final long lookupKey = Bootstrap3.create(0xd45360790f431084L ^ 0xa3c0fa59dadc4202L, 0xc408d56e58d83df7L ^ 0xc69c6fd47849053L, MethodHandles.lookup().lookupClass()).scale(0xdaf2f66ed2184819L ^ 0xdaf228858cbd240fL);

    /**
     * Set only by the constructor; canUse asks it whether a player may keep using the container.
     */
    private ItemContainer source;
    // When set, quickMoveStack fails with a NullPointerException.
    public static boolean assertionsDisabled;

    @Override
    public boolean canUse(Player player) {
        return source.isUsableByPlayer(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        long key = lookupKey ^ (0x226e8893dc6833ddL ^ 0x226e9ce0f952b350L);
        // Stays null when the slot is missing or empty, so a click on an empty slot returns null.
        ItemStack result = null;
        Slot2 clicked = (Slot2) this.slots.get(slot);
        if (clicked != null && clicked.hasStack()) {
            if (assertionsDisabled) {
                throw null;
            }

            ItemStack stack = clicked.getStack();
            // The copy keeps the count from before the move; the slot's own stack is what
            // moveItemStack changes.
            result = stack.copy();
            // Source slots come first in the slot list, so a low index means the click was on the
            // source side and the stack goes to the player slots; otherwise it goes back to the
            // source range.
            if (slot < (int) ((long) -1976717755 ^ -1976717748)) {
                if (!this.moveItemStack(stack, (int) ((long) 592055047 ^ 592055054), (int) ((long) 1968735646 ^ 1968735667), (int) ((long) -129625349 ^ -129625350) != 0)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // A failed move returns null, and the slot is left unrefreshed.
                    return null;
                }
            } else if (!this.moveItemStack(stack, (int)((long) -474940586 ^ -474940586), (int)((long) 1674393275 ^ 1674393266), (int)((long) -2067388298 ^ -2067388298) != 0)) {
                return null;
            }
            // A count of zero means the whole stack was moved, so the slot is emptied instead of
            // keeping an empty stack.
            if (stack.count == 0) {
                clicked.putStack((ItemStack)null);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                clicked.refresh();
            }
            // A count equal to the copy's count means nothing moved, so null is returned and
            // onSlotUpdate is skipped.
            if (stack.count == result.count) {
                return null;
            }

            clicked.onSlotUpdate(player, stack);
        }

        return result;
    }

    public StripeLayout(ItemContainer playerInventory, ItemContainer source) {
        super();
        long key = lookupKey ^ (0xeeecff53297c7b58L ^ 0xeeecb3fb51946cf4L);
        this.source = source;
        // The slots are only laid out fully while this flag is zero.
        int flag = Flags.disabled();

        for (int row = (int)((long) 546769964 ^ 546769964); row < (int) ((long) -548546054 ^ -548546055); ++row) {
            if (flag != 0) {
                break;
            }
            for (int column = (int)((long) 1404271356 ^ 1404271356); column < (int) ((long) 1234246437 ^ 1234246438); ++column) {
                // The inventory index runs row by row (column plus row times row width), and the
                // screen position grows by a fixed step per column and per row.
                this.addSlot(new Slot2(source, column + row * (int) ((long) -1937955356 ^ -1937955353), (int) ((long) 636958483 ^ 636958509) + column * (int) ((long) -1745406815 ^ -1745406797), (int) ((long) -1087698966 ^ -1087698949) + row * (int) ((long) 861925423 ^ 861925437)));
                if (flag != 0) {
                    break;
                }
            }
        }
        for (int row = (int)((long) -1349775877 ^ -1349775877); row < (int) ((long) 1070294515 ^ 1070294512); ++row) {
            if (flag != 0) {
                break;
            }
            for (int column = (int)((long) 244182595 ^ 244182595); column < (int) ((long) 1858529363 ^ 1858529370); ++column) {
                // A constant is added to the index so the main grid skips the indices used by the
                // final row.
                this.addSlot(new Slot2(playerInventory, column + row * (int) ((long) -713202619 ^ -713202612) + (int) ((long) 1761274779 ^ 1761274770), (int) ((long) 1323876697 ^ 1323876689) + column * (int) ((long) -991344744 ^ -991344758), (int) ((long) 1339635788 ^ 1339635736) + row * (int) ((long) -892222668 ^ -892222682)));
                if (flag != 0) {
                    break;
                }
            }
        }
        for (int column = (int)((long) 1693623267 ^ 1693623267); column < (int) ((long) 1972153484 ^ 1972153477); ++column) {
            // This row uses the column itself as the inventory index and a single fixed vertical
            // position.
            this.addSlot(new Slot2(playerInventory, column, (int) ((long) -1391757259 ^ -1391757251) + column * (int) ((long) -532892509 ^ -532892495), (int) ((long) -1334437944 ^ -1334438074)));
            if (flag != 0) {
                break;
            }
        }
    }
}
