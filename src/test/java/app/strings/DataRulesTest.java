/*
 * Tests for small data helpers: a Gson enum adapter, a JSON string set, an indexed list, an
 * iterable zipper, averaging and rounding, a frustum box check, texture animation frames, a
 * village piece's tag round trip, and clamping. Each test builds what it needs, and the tests
 * share no state.
 */
package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

/** Data helpers whose work used to stop after the first element (flow-flag sites). */
public class DataRulesTest {

    @Test
    public void enumNamesMapEveryConstant() {
        // With the factory registered, enum constants map to lower-case names in both directions;
        // RoundingMode serves as an ordinary JDK enum.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EnumNameAdapterFactory()).create();
        assertEquals(RoundingMode.DOWN, gson.fromJson("\"down\"", RoundingMode.class));
        // The underscore stays in the name: HALF_EVEN maps to "half_even".
        assertEquals(RoundingMode.HALF_EVEN, gson.fromJson("\"half_even\"", RoundingMode.class));
        assertEquals("\"ceiling\"", gson.toJson(RoundingMode.CEILING));
    }

    @Test
    public void jsonStringSetKeepsEveryElementBothWays() {
        JsonStringSet set = new JsonStringSet();
        // The set's size and the size of the array that getJson returns are both 3, so no element
        // is lost on either the read or the write.
        set.setJson(new JsonParser().parse("[\"a\", \"b\", \"c\"]"));
        assertEquals(3, set.size());
        assertEquals(3, set.getJson().getAsJsonArray().size());
    }

    @Test
    public void indexedListGrowsToTheIndexAndStores() {
        IndexedList list = new IndexedList();
        // Putting at index 3 grows the list so that indices 0 to 3 exist; the unfilled index 1
        // reads null.
        list.put("x", 3);
        assertEquals("x", list.get(3));
        assertEquals(null, list.get(1));
        assertEquals(3, list.indexOf("x"));
    }

    @Test
    public void zipPairsAllElementsAndRejectsLeftovers() {
        // zip walks both iterables together; two elements each give two pairs.
        Map map = IterableZipper.zip(Arrays.asList("a", "b"), Arrays.asList(1, 2));
        assertEquals(2, map.size());
        assertEquals(2, map.get("b"));
        try {
            // The second iterable is longer, so its extra element must make zip throw.
            IterableZipper.zip(Arrays.asList("a"), Arrays.asList(1, 2));
            throw new AssertionError("leftover element accepted");
        } catch (java.util.NoSuchElementException expected) {
        }
    }

    @Test
    public void averagesAndRoundingUseEveryValue() {
        // (1 + 2 + 4) / 3 = 7 / 3, which integer division turns into 2.
        assertEquals(2, IntArrayAverage.mean(new int[] {1, 2, 4}));
        // 5 rises to the next multiple of 4, which is 8; 8 is already a multiple and stays 8.
        assertEquals(8, MathHelper.roundUpToMultiple(5, 4));
        assertEquals(8, MathHelper.roundUpToMultiple(8, 4));
        assertEquals(-8, MathHelper.roundUpToMultiple(-5, 4)); // away from zero
    }

    @Test
    public void frustumCullsABoxBehindAPlane() {
        Frustum frustum = new Frustum();
        for (float[] plane : frustum.planes) {
            plane[3] = 1.0F; // every point in front
        }
        frustum.planes[2] = new float[] {0.0F, 0.0F, 1.0F, -5.0F}; // in front only where z > 5
        // The plane value is z − 5. The first box has z from 0 to 2, so every corner gives a
        // negative value and the box is culled. The second box reaches z 6, which gives +1, so it
        // meets the frustum.
        assertFalse(frustum.intersectsBox(0, 0, 0, 1, 1, 2));
        assertTrue(frustum.intersectsBox(0, 0, 4, 1, 1, 6));
    }

    @Test
    public void animationFramesWithOwnTimeKeepIt() {
        // -1 marks a frame without its own time; it falls back to the default of 7
        TextureAnimation animation = new TextureAnimation(
                Arrays.asList(new TextureLayer(0), new TextureLayer(2, 5)), 16, 16, 7, false);
        // Layer 0 has no time of its own and takes the constructor's default of 7; layer 1 keeps
        // its own 5.
        assertEquals(7, animation.getLayerDuration(0));
        assertEquals(5, animation.getLayerDuration(1));
        assertFalse(animation.isLayerVisible(0));
        assertTrue(animation.isLayerVisible(1));
        assertEquals(2, animation.getLayerIndices().size());
    }

    // The piece's own flag goes into the tag on save and comes back from it on load.
    @Test
    public void villagePieceSavesOnWriteAndLoadsOnRead() {
        // nextBoolean always returns true, so the piece's random flag is fixed and the saved flag
        // can be checked.
        Random heads = new Random() {
            @Override
            public boolean nextBoolean() {
                return true;
            }
        };
        GeneratedPiece piece = new GeneratedPiece(null, 0, heads, null, Direction.NORTH);
        CompoundTag saved = new CompoundTag();
        piece.writeAdditional(saved);
        assertTrue(saved.getBoolean(""));
        // A freshly generated piece saves HPos as -1.
        assertEquals(-1, saved.getInt("HPos"));

        CompoundTag stored = new CompoundTag();
        stored.putInt("HPos", 70);
        stored.putBoolean("", true);
        // The no-argument constructor followed by readAdditional must restore both stored values,
        // as the second write shows.
        GeneratedPiece loaded = new GeneratedPiece();
        loaded.readAdditional(stored);
        CompoundTag again = new CompoundTag();
        loaded.writeAdditional(again);
        assertEquals(70, again.getInt("HPos"));
        assertTrue(again.getBoolean(""));
    }

    // The key binding slider maps the mouse to 0..1 through MathUtil.clamp.
    @Test
    public void clampDoubleKeepsInsideValuesAndCutsOthersAtTheBounds() {
        // A delta of 0.0 demands exact results: 0.25 lies inside the range and comes back
        // unchanged, while 1.5 is cut to the upper bound, 1.0.
        assertEquals(0.25, MathUtil.clamp(0.25, 0.0, 1.0), 0.0);
        assertEquals(1.0, MathUtil.clamp(1.5, 0.0, 1.0), 0.0);
    }
}
