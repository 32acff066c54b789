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
}
