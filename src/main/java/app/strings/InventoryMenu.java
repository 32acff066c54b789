/*
 * Builds a 45-slot menu over a player's inventory with, in index order, one output slot, a 2x2
 * input grid, four single-item slots, 27 main slots and 9 hotbar slots. onContentsChanged fills
 * the output slot from whatever ActionRegistry matches against the grid. quickMoveStack relies on
 * this fixed index layout to route shift-clicks between regions. dropCarried hands the grid items
 * back to the player and empties the output.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class InventoryMenu extends Container {
    public InventoryMenu(PlayerInventory level,  boolean pInactive,  Player containerPlayer) {
        super();
        shiftable = pInactive;
        container = containerPlayer;
        // Menu index 0 is the output slot, backed by slotSource and fed from slotList.
        addSlot(new SlotGroup2(level.player, slotList, slotSource, 0, 144, 36));

        int i;
        for (i = (int) (0 ^ 0); i < 2; ++i)
        {
            for (int j = (int) (0 ^ 0); j < 2; ++j)
            {
                // Menu indices 1 to 4 are the grid cells, filled row by row; j + i * 2 gives grid
                // indices 0 to 3.
                addSlot(new Slot2(slotList, j + i * 2, 88 + j * 18, 26 + i * 18));
            }
        }

        for (i = (int) (0 ^ 0); i < 4; ++i)
        {
            final int slotIndex2 = i;
            // Menu indices 5 to 8 map to the last four inventory indices in reverse order, so i =
            // 0 takes getSize() - 1.
            addSlot(new Slot2(level, level.getSize() - (int) (0 ^ 1) - i, 8, 8 + i * 18)
            {

                @Override
                public boolean mayPlace(ItemStack stack)
                {
                    if (stack == null)
                    {
                        return false;
                    }

                    Item item = stack.getItem();

                    if (item instanceof IndexedItem)
                    {
                        // An IndexedItem fits only the slot whose position matches its slotIndex,
                        // so an item with slotIndex 2 goes only in the third of these slots.
                        return ((IndexedItem)stack.getItem()).slotIndex == slotIndex2;
                    }

                    if (item != Item.fromBlock(Blocks.helmetBlock) && stack.getItem() != Items.helmetItem)
                    {
                        return false;
                    }

                    // Only the first of these slots takes these items
                    return slotIndex2 == 0;
                }

                @Override
                public int getMaxStackSize()
                {
                    // Each of these slots holds at most one item.
                    return (int) ((0 | 1) ^ 0);
                }

                @Override
                public String getName()
                {
                    return IndexedItem.names2[slotIndex2];
                }
            });
        }

        for (i = 0; i < 3; ++i)
        {
            for (int k = (int) (0 ^ 0); k < (int) (9 ^ 0); ++k)
            {
                // Main inventory indices 9 to 35 become menu indices 9 to 35; for example, row i =
                // 1 and column k = 0 gives index 18.
                addSlot(new Slot2(level, k + (i + (int) (1 ^ 0)) * (int) (9 ^ 0), 8 + k * 18, 84 + i * 18));
            }
        }

        for (i = (int) (0 ^ 0); i < (int) (9 ^ 0); ++i)
        {
            // Hotbar inventory indices 0 to 8 become menu indices 36 to 44.
            addSlot(new Slot2(level, i, 8 + i * 18, 142));
        }

        // Computes the output once so it matches whatever the grid already holds when the menu
        // opens.
        onContentsChanged(slotList);
    }

    @Override
    public void onContentsChanged(ItemContainer inventoryIn)
    {
        // Uses the owning player's world for the match; a null result leaves the output slot
        // empty.
        slotSource.sendStack(0, ActionRegistry.getInstance().findMatch(slotList, container.world));
    }

    @Override
    public boolean canInsertInto(ItemStack pITtemStack, Slot2 pItemSlot)
    {
        // Always refuses slots backed by slotSource and defers to the parent rule for all others.
        return pItemSlot.container == slotSource ? (int) (0 ^ 0) != 0 : (super.canInsertInto(pITtemStack, pItemSlot) ? (int) ((0 | 0) ^ 1) != 0 : (int) (0 ^ 0) != 0);
    }

    @Override
    public boolean canUse(Player playerIn)
    {
        return (int) (1 ^ 0) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index)
    {
        ItemStack itemstack = null;
        Slot2 slot = (Slot2)slots.get(index);

        if (slot != null && slot.hasStack())
        {
            ItemStack itemstack1 = slot.getStack();
            // The copy keeps the original count, so after the move it can be compared with what is
            // left.
            itemstack = itemstack1.copy();

            if (index == 0)
            {
                if (!moveItemStack(itemstack1, 9, 45, true))
                {
                    return null;
                }

                // Only the output slot takes this call, after its result has been moved into
                // inventory slots 9 to 44.
                slot.mergeStacks(itemstack1, itemstack);
            }
            else if (index >= 1 && index < 5)
            {
                if (!moveItemStack(itemstack1, 9, 45, false))
                {
                    return null;
                }
            }
            else if (index >= 5 && index < 9)
            {
                if (!moveItemStack(itemstack1, 9, 45, false))
                {
                    return null;
                }
            }
            else if (itemstack.getItem() instanceof IndexedItem && !((Slot2)slots.get(5 + ((IndexedItem)itemstack.getItem()).slotIndex)).hasStack())
            {
                int targetSlot = 5 + ((IndexedItem)itemstack.getItem()).slotIndex;

                if (!moveItemStack(itemstack1, targetSlot, targetSlot + 1, false))
                {
                    return null;
                }
            }
            else if (index >= 9 && index < 36)
            {
                if (!moveItemStack(itemstack1, 36, 45, false))
                {
                    return null;
                }
            }
            else if (index >= 36 && index < 45)
            {
                if (!moveItemStack(itemstack1, 9, 36, false))
                {
                    return null;
                }
            }
            else if (!moveItemStack(itemstack1, 9, 45, false))
            {
                return null;
            }

            if (itemstack1.count == 0)
            {
                slot.putStack((ItemStack)null);
            }
            else
            {
                slot.refresh();
            }

            // If nothing moved, null signals that the shift-click changed nothing.
            if (itemstack1.count == itemstack.count)
            {
                return null;
            }

            slot.onSlotUpdate(playerIn, itemstack1);
        }

        return itemstack;
    }

    @Override
    public void dropCarried(Player playerIn) {
        super.dropCarried(playerIn);
        // Drops each non-empty grid stack, then clears the output so no result stays behind.
        for(int itemSlot = 0; itemSlot < 4; ++itemSlot) {
            ItemStack stack = slotList.getStack(itemSlot);
            if(stack != null) {
                playerIn.dropItem(stack, false);
            }
        }
        slotSource.sendStack(0, null);
    }

    public boolean shiftable;

    private final Player container;
    public ActionList slotList = new ActionList(this, 2, 2);

    public ItemContainer slotSource = new FixedChunkArray();

    private static final long keySeed = Bootstrap3.create(0x4a81c718bff59f3dL ^ 0x993df139ba8d4363L, 0x727b707d300f3f03L ^ 0xcfaadf61e2e2aa6dL, MethodHandles.lookup().lookupClass()).scale(0xddb48fdcc512f8c8L ^ 0xddb4493be1bdac20L);
}
