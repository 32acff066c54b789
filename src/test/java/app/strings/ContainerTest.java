package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Player cannot start here (Entity's hidden string table), so the menus get a PlayerInventory
// with no owner and a plain ChunkArray as the block's inventory.
public class ContainerTest {

    // Every menu lays out its own slots first, then the 27 main inventory slots and the 9 hotbar
    // slots; quickMoveStack relies on that order.
    @Test
    public void menusHoldTheirOwnAndEveryPlayerSlot() {
        PlayerInventory player = new PlayerInventory(null);
        ChunkArray hopper = new ChunkArray("hopper", false, 5);
        assertLayout(new InventoryContainer(player, hopper, null), hopper, 5, player);
        ChunkArray chest = new ChunkArray("chest", false, 27);
        assertLayout(new TiledLayout(player, chest, null), chest, 27, player);
        assertEquals(3 + 36, new PlayerContainer(player, null, null).slots.size());
    }

    // Taking items stops at what is asked for and at what is there: a split of more than the
    // stack holds takes the whole stack, and clearing a count takes the rest of it from the
    // cursor stack, not all of that stack.
    @Test
    public void itemsAreTakenUpToTheAskedCount() {
        ItemStack small = new ItemStack((Item) null, 3, 0);
        assertEquals(3, small.split(10).count);
        assertEquals(0, small.count);

        PlayerInventory player = new PlayerInventory(null);
        player.main[0] = new ItemStack((Item) null, 3, 0);
        player.setHeldStack(new ItemStack((Item) null, 64, 0));
        assertEquals(10, player.clearMatching(null, -1, 10, null));
        assertEquals(57, player.getHeldStack().count);
    }

    private static void assertLayout(Container menu, ItemContainer own, int size, PlayerInventory player) {
        assertEquals(size + 36, menu.slots.size());
        assertTrue(menu.getSlot(size - 1).isSameSlot(own, size - 1));
        assertTrue(menu.getSlot(size).isSameSlot(player, 9));
        assertTrue(menu.getSlot(size + 26).isSameSlot(player, 35));
        assertTrue(menu.getSlot(size + 35).isSameSlot(player, 8));
    }
}
