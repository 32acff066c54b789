/*
 * Lays out the brewing stand's slots and routes shift-clicks between them. quickMoveStack depends
 * on the slot order the constructor fixes: 0-2 bottles, 3 ingredient, 4-30 main inventory, 31-39
 * hotbar. Whether the menu stays usable is decided by the stand.
 */
package app.strings;

/**
 * The brewing stand's menu: three bottle slots (0-2), the ingredient slot (3), then the player's
 * 27 main slots and 9 hotbar slots.
 */
public class Tableau extends Container {
    private final ItemContainer stand;

    public Tableau(PlayerInventory playerInventory, ItemContainer stand) {
        this.stand = stand;
        addSlot(new BottleSlot(stand, 0, 56, 51));
        addSlot(new BottleSlot(stand, 1, 79, 58));
        addSlot(new BottleSlot(stand, 2, 102, 51));
        // Only a non-null stack whose item answers canBurn for it fits here; quickMoveStack tests
        // this slot first.
        addSlot(new Slot2(stand, 3, 79, 17) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack != null && stack.getItem().canBurn(stack);
            }
        });
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory index column + row * 9 + 9 skips the hotbar's indices 0-8; for
                // example, row 1, column 2 is index 20, drawn at x 44, y 102.
                addSlot(new Slot2(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot2(playerInventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public boolean canUse(Player player) {
        return this.stand.isUsableByPlayer(player);
    }

    /** Ingredients and bottles go from the player into the stand; anything else between main and hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot2 slot = getSlot(index);
        if (slot == null || !slot.hasStack()) {
            return null;
        }
        ItemStack stack = slot.getStack();
        ItemStack result = stack.copy();
        // The ingredient test runs before the bottle test, so a stack that passes both goes to
        // slot 3.
        if (index >= 4) {
            if (getSlot(3).mayPlace(stack)) {
                if (!moveItemStack(stack, 3, 4, false)) {
                    return null;
                }
            } else if (BottleSlot.holdsBottle(stack)) {
                if (!moveItemStack(stack, 0, 3, false)) {
                    return null;
                }
            } else if (index < 31) {
                if (!moveItemStack(stack, 31, 40, false)) {
                    return null;
                }
            } else if (!moveItemStack(stack, 4, 31, false)) {
                return null;
            }
        } else if (!moveItemStack(stack, 4, 40, true)) {
            return null;
        }
        // moveItemStack shrinks the stack in place, so an emptied slot is cleared rather than left
        // holding a count of 0.
        if (stack.count == 0) {
            slot.putStack(null);
        } else {
            slot.refresh();
        }
        // When no item moved, null is returned and onSlotUpdate is skipped.
        if (stack.count == result.count) {
            return null;
        }
        slot.onSlotUpdate(player, stack);
        // The copy taken before moving holds the stack's earlier count.
        return result;
    }

    /** A bottle slot: potions and glass bottles, one at a time. */
    static class BottleSlot extends Slot2 {
        BottleSlot(ItemContainer container, int slotIndex, int xPos, int yPos) {
            super(container, slotIndex, xPos, yPos);
        }

        static boolean holdsBottle(ItemStack stack) {
            return stack != null && (stack.getItem() == Items.potion || stack.getItem() == Items.glassBottle);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return holdsBottle(stack);
        }

        @Override
        public int getMaxStackSize() {
            // Each bottle slot holds a single item.
            return 1;
        }
    }
}
