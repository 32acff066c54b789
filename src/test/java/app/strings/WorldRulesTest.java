package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** Paths that used to run only under a non-zero flow flag (world generation and its helpers). */
public class WorldRulesTest {

    @Test
    public void mazeCellsFindTheEntranceThroughOpenLinksOnly() {
        // A row of three level-0 cells (no cell below them) with the entrance at the end.
        MazeCell a = new MazeCell(0), b = new MazeCell(1), entrance = new MazeCell(2);
        a.link(Direction.EAST, b);
        b.link(Direction.EAST, entrance);
        entrance.visited = true;
        for (MazeCell cell : new MazeCell[] {a, b, entrance}) {
            cell.updateOpenSides();
        }
        assertTrue(a.reachable(1));
        // Closing b's way on leaves a with no path; a fresh stamp is needed per search.
        b.openSides[Direction.EAST.getIndex()] = false;
        assertFalse(a.reachable(2));
    }

    @Test
    public void sideRoomRefusesACellWhoseNeighbourIsClaimed() {
        MazeCell cell = new MazeCell(7), side = new MazeCell(8);
        cell.link(Direction.SIDE, side);
        cell.updateOpenSides();
        FeatureTypeSpawner spawner = new FeatureTypeSpawner();
        assertTrue(spawner.accepts(cell));
        side.linked = true;
        assertFalse(spawner.accepts(cell));
    }

    @Test
    public void removedIntKeyIsGone() {
        IntHashMap map = new IntHashMap();
        map.put(1, "one");
        map.put(17, "seventeen");
        assertEquals("one", map.remove(1));
        assertNull(map.get(1));
        assertFalse(map.containsKey(1));
        assertEquals("seventeen", map.get(17));
    }

    @Test
    public void equalityComparesContents() {
        assertEquals(new Entry4(5, 5L, "x", null), new Entry4(5, 5L, "x", null));
        assertFalse(new Entry4(5, 5L, "x", null).equals(new Entry4(5, 5L, "y", null)));
        assertFalse(new Section("a", Collections.emptyList()).equals(new Section("b", Collections.emptyList())));
        assertEquals(new Section("a", Collections.emptyList()), new Section("a", Collections.emptyList()));
    }

    @Test
    public void gridMakesEveryParticleAskedFor() {
        assertEquals(5, new Grid(5, 4, 4).cells.size());
    }

    @Test
    public void pieceSlotHasRoomUntilItsLimit() {
        Slot4 slot = new Slot4(Object.class, 1, 2);
        assertTrue(slot.hasRoom());
        slot.slotIndex = 2;
        assertFalse(slot.canPlace(0));
        assertTrue(new Slot4(Object.class, 1, 0).hasRoom());
    }

    @Test
    public void regionalDifficultyAddsTheLocalBonus() {
        // Long-inhabited chunk in an old world: 0.75 + 0.25 + (1.0 + 0.25) on HARD, times 3.
        assertEquals(6.75F, new DaylightLevel(Difficulty.HARD, 1_512_000L, 3_600_000L, 1.0F).getBrightness(), 1e-4F);
        assertEquals(0.0F, new DaylightLevel(Difficulty.PEACEFUL, 1_512_000L, 3_600_000L, 1.0F).getBrightness(), 0F);
    }
}
