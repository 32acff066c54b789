/*
 * Adds an entry that pairs a stack of the stored item, with metadata 0 and a rolled count, with
 * the currency item. A nonzero state adds nothing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class LiteralEmitter implements Emitter
{
    public Item operand;
    private static final long key;
    public RandomRange range;
    public static boolean assertionsDisabled;
    
    static {
        key = Bootstrap3.create(0x602F72C921493442L ^ 0x9AFFFA3A11CE7D6BL, 0xF2A8D126FF667338L ^ 0xE4E8EA828B21487EL, MethodHandles.lookup().lookupClass()).scale(0x982419B00FA7EC5EL ^ 0x982483371F5A4A6EL);
    }
    
    public LiteralEmitter(final Item operand, final RandomRange range) {
        this.operand = operand;
        this.range = range;
    }
    
    @Override
    public void emit(final EntryList4 array, final Random random) {
        final long n = LiteralEmitter.key ^ (0x4E13C5654007AE1EL ^ 0x4E13C52F1FEB190CL);
        final int n2 = Flags.state();
        // The XOR is 1, which is the count used when range is null.
        int n3 = -1847580446 ^ -1847580445;
        // Returning here, before the roll, leaves both the range and the Random untouched.
        if (n2 != 0) {
            return;
        }
        if (this.range != null) {
            if (LiteralEmitter.assertionsDisabled) {
                throw null;
            }
            n3 = this.range.next(random);
        }
        // Any value XORed with itself is 0, so the metadata is 0. The currency is passed as an
        // Item, not as an ItemStack.
        array.add(new SavedState(new ItemStack(this.operand, n3, -1908901704 ^ -1908901704), Items.currency));
    }
}
