/*
 * Defines a NamedEntry3 of category DURABLE labelled "durability", with its own index curves and a
 * stack match that also accepts unbreakable stacks. The static shouldBreak decides by chance
 * whether a use goes through: IndexedItem stacks get an extra 60 percent chance of returning false
 * before the common roll.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DurableItem extends NamedEntry3{
    private static final long KEY;
    public static boolean guardTripped;
    
    /**
     * The roll calls random.nextInt(n + 1), so n must be at least zero: with n = -1, or n =
     * Integer.MAX_VALUE where n + 1 overflows, nextInt gets a non-positive bound and throws
     * IllegalArgumentException.
     */
    public static boolean shouldBreak(final ItemStack itemStack, final int n, final Random random) {
        final long key = DurableItem.KEY ^ (0x899181ACF9C469BBL ^ 0x8991B4127C6316D5L);
        final int flagW = Flags.guard();
        // Computed before the flag check because both branches need it.
        final boolean indexed = itemStack.getItem() instanceof IndexedItem;
        // With the flag set the result is only the item type check.
        if (flagW != 0) {
            return indexed;
        }
        if (indexed) {
            if (DurableItem.guardTripped) {
                throw null;
            }
            // nextFloat is uniform in [0, 1), so an IndexedItem returns false here about 60
            // percent of the time, before the common roll is made.
            if (random.nextFloat() < 0.6f) {
                return false;
            }
        }
        // False only when the roll is 0: with n = 3, nextInt(4) yields 0 to 3 and the method
        // returns true in 3 cases out of 4.
        return random.nextInt(n + 1) > 0;
    }
    
    @Override
    public int getPriority() {
        return 0xAB60EFE4 ^ 0xAB60EFE7;
    }
    
    @Override
    public int scaledIndex(final int n) {
        // Grows by 8 per step from 5: n = 1 gives 5, n = 2 gives 13, n = 3 gives 21.
        return 5 + (n - 1) * 8;
    }
    
    @Override
    public int shiftedIndex(final int n) {
        // Calls the parent's scaledIndex, not the override above, so this result does not follow
        // the 5 + 8 curve.
        return super.scaledIndex(n) + 50;
    }
    
    protected DurableItem(final int n, final ResourceIdentifier resourceIdentifier, final int n2) {
        super(n, resourceIdentifier, n2, Category3.DURABLE);
        this.withLabel("durability");
    }
    
    @Override
    public boolean matches(final ItemStack itemStack) {
        final long key = DurableItem.KEY ^ (0xD0ADD233C4C479F6L ^ 0xD0ADF7DFF3E1A5E7L);
        // An unbreakable stack matches even when the parent check would reject it.
        return itemStack.isUnbreakable() || super.matches(itemStack);
    }
    
    static {
        KEY = Bootstrap3.forClass(0x8E439FE79B5AA9B2L ^ 0xD4D00E9F7B487FD5L, 0x7F449802A7B26BA5L ^ 0xC4845E7ADC316AA3L, MethodHandles.lookup().lookupClass()).resolve(0x37AE05564DEDAAA9L ^ 0x37AE741C6F7EE646L);
    }
}
