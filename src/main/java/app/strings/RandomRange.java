/*
 * A pair of ints, first and second, from which next draws a value. With state 0 the draw is
 * uniform over first to second, inclusive.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class RandomRange extends Pair
{
    public static boolean assertionsDisabled;
    private static final long key;
    
    static {
        key = Bootstrap3.create(0x24F1B3EC71BD8044L ^ 0xBA1BCD8B4C9AE70BL, 0xCC3DDD050B29A2CL ^ 0x48D7F5F9CD6C9BAAL, MethodHandles.lookup().lookupClass()).scale(0x7B91D000E81DEB97L ^ 0x7B91AF2C85C2067CL);
    }
    
    /**
     * With first 2 and second 5, the bound is 5 - 2 + 1 = 4, so nextInt gives 0 to 3 and the
     * result is 2 to 5.
     */
    public int next(final Random random) {
        final long n = RandomRange.key ^ (0xABBDA60962112566L ^ 0xABBD8D2EE4CCBF96L);
        final int n2 = Flags.state();
        int intValue = (int)this.getFirst();
        int intValue2 = (int)this.getSecond();
        if (n2 == 0) {
            // When the bounds are equal or reversed, first is returned. With reversed bounds the
            // nextInt bound would be 0 or less, and nextInt throws IllegalArgumentException for
            // that.
            if (intValue >= intValue2) {
                if (RandomRange.assertionsDisabled) {
                    throw null;
                }
                return (int)this.getFirst();
            }
            intValue = (int)this.getFirst();
            // The XOR is 1; adding it makes second part of the range.
            intValue2 = random.nextInt((int)this.getSecond() - (int)this.getFirst() + (-1954155471 ^ -1954155472));
        }
        return intValue + intValue2;
    }
    
    public RandomRange(final int n, final int n2) {
        // first and second are stored by Pair and read back through getFirst and getSecond.
        super(n, n2);
    }
}
