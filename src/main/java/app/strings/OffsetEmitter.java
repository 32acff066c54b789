/*
 * Adds an entry that sets a rolled number of currency against a single enchanted copy of the
 * stored item. The copy keeps the stored item's metadata and is enchanted at a random level from 5
 * to 19.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class OffsetEmitter implements Emitter
{
    private static final long key;
    public static boolean assertionsDisabled;
    public RandomRange range;
    /**
     * Only the item and metadata of this stack are read; a new stack is built on every call.
     */
    public ItemStack operand;
    
    static {
        key = Bootstrap3.create(0xA9FD2D09EE104CBBL ^ 0x2DC93539FBEFA67EL, 0x75B9BF4B11A7D88AL ^ 0x837E8B0EB8FADDC1L, MethodHandles.lookup().lookupClass()).scale(0x6A108F21FBFA9382L ^ 0x6A102D24F9258D9EL);
    }
    
    public OffsetEmitter(final Item item, final RandomRange range) {
        this.operand = new ItemStack(item);
        this.range = range;
    }
    
    @Override
    public void emit(final EntryList4 array, final Random random) {
        final long n = OffsetEmitter.key ^ (0x68CACC6C1078F322L ^ 0x68CAA0E160CCECFDL);
        final int n2 = Flags.state();
        // The XOR is 1, which is the currency count used when no roll takes place.
        int n3 = 2025240548 ^ 2025240549;
        // Both branches take the count from range; only the zero-state path checks range for null
        // first.
        if (n2 != 0) {
            n3 = this.range.next(random);
        }
        else if (this.range != null) {
            if (OffsetEmitter.assertionsDisabled) {
                throw null;
            }
            n3 = this.range.next(random);
        }
        // The enchant level is 5 + nextInt(15), so it runs from 5 to 19. The item count is 1 and
        // the currency metadata is 0.
        array.add(new SavedState(new ItemStack(Items.currency, n3, -455194790 ^ -455194790), EnchantUtil.enchantItem(random, new ItemStack(this.operand.getItem(), 1607511839 ^ 1607511838, this.operand.getMetadata()), (-1981680180 ^ -1981680183) + random.nextInt(-1859876498 ^ -1859876511))));
    }
}
