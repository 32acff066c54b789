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

    private static void assertLayout(Container menu, ItemContainer own, int size, PlayerInventory player) {
        assertEquals(size + 36, menu.slots.size());
        assertTrue(menu.getSlot(size - 1).isSameSlot(own, size - 1));
        assertTrue(menu.getSlot(size).isSameSlot(player, 9));
        assertTrue(menu.getSlot(size + 26).isSameSlot(player, 35));
        assertTrue(menu.getSlot(size + 35).isSameSlot(player, 8));
    }
}
