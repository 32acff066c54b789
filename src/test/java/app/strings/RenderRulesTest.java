package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RenderRulesTest {
    // The colour map lookup (grass and foliage tints) answers the colour stored in the loaded
    // 256x256 map at row (1 - factor * value) and column (1 - value), not the index itself.
    @Test
    public void colorLookupReadsTheLoadedMap() {
        int[] map = new int[65536];
        map[127 << 8 | 127] = 0x79C05A;
        map[0] = 0x48B518;
        ColorLookup.setTable(map);
        try {
            assertEquals(0x79C05A, ColorLookup.lookup(0.5D, 1.0D));
            assertEquals(0x48B518, ColorLookup.lookup(1.0D, 1.0D));
        } finally {
            ColorLookup.setTable(new int[65536]);
        }
    }

    // A shaking particle's radius is drawn from 0.7 to 0.8 and never beyond.
    @Test
    public void randomBetweenStaysWithinItsBounds() {
        ShakeParticle particle = new ShakeParticle(null, 0, 0);
        for (int i = 0; i < 200; i++) {
            float radius = particle.randomBetween(0.7F, 0.8F);
            assertTrue(radius >= 0.7F && radius <= 0.8F);
        }
    }

    // Wool (map colour 3) and iron (map colour 6) are told apart on a map: wool is the lighter
    // grey in every shade.
    @Test
    public void woolAndIronMapColoursDiffer() {
        for (int shade = 0; shade < 4; shade++) {
            int wool = Category2.byIndex[3].scale(shade);
            int iron = Category2.byIndex[6].scale(shade);
            assertTrue((wool & 0xFF) > (iron & 0xFF));
        }
        assertEquals(0xFFC7C7C7, Category2.byIndex[3].scale(2));
    }
}
