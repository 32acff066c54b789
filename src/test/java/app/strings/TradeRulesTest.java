package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/**
 * The count ranges of villager trades (RandomRange). The item and block registries, the recipe
 * rules and the dispenser behaviours stop in static initializers whose string tables are hidden,
 * so only the range that the trade emitters draw from starts here.
 */
public class TradeRulesTest {

    @Test
    public void rangeDrawsEveryValueBetweenItsBoundsInclusive() {
        Random random = new Random(1);
        Set<Integer> seen = new HashSet<>();
        Set<Integer> negative = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(new RandomRange(8, 11).next(random));
            // a negative count is one emerald for that many goods (SignedEmitter)
            negative.add(new RandomRange(-4, -1).next(random));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(8, 9, 10, 11)), seen);
        assertEquals(new HashSet<>(java.util.Arrays.asList(-4, -3, -2, -1)), negative);
        // a range whose bounds meet, or are turned round, gives its first bound
        assertEquals(3, new RandomRange(3, 3).next(random));
        assertTrue(new RandomRange(5, 2).next(random) == 5);
    }
}
