/*
 * Adds one three-stack entry to the list: the first item with a rolled count, a currency stack,
 * and the second item with a rolled count. The two stored stacks serve as templates, and fresh
 * stacks are built on every call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class BinaryEmitter implements Emitter
{
    /**
     * The count range for the first stack; null leaves that count at 1.
     */
    public RandomRange range;
    private static final long key;
    public static boolean assertionsDisabled;
    /**
     * The count range for the second stack; null leaves that count at 1.
     */
    public RandomRange range2;
    /**
     * emit reads only the item and metadata of these stacks, never their count.
     */
    public ItemStack first;
    public ItemStack second;
    
    static {
        key = Bootstrap3.create(0x716D4456329BE26EL ^ 0x74A8847E61706264L, 0xEFF73E2663E6C0C5L ^ 0x208CE61EE0842DCDL, MethodHandles.lookup().lookupClass()).scale(0x2D42816EFCFCE13CL ^ 0x2D423847A2460F88L);
    }
    
    public BinaryEmitter(final Item item, final RandomRange range, final Item item2, final RandomRange range2) {
        this.first = new ItemStack(item);
        this.range = range;
        this.second = new ItemStack(item2);
        this.range2 = range2;
    }
    
    @Override
    public void emit(final EntryList4 array, final Random random) {
        final long n = BinaryEmitter.key ^ (0x919D7A226157961BL ^ 0x919D38C167DA2CCBL);
        // The XOR is 1, which is the count used when range is null.
        int n3 = -1729601060 ^ -1729601059;
        if (this.range != null) {
            if (BinaryEmitter.assertionsDisabled) {
                throw null;
            }
            n3 = this.range.next(random);
        }
        // The XOR is 1, which is the count used when range2 is null.
        int next = -30897716 ^ -30897715;
        if (this.range2 != null) {
            if (BinaryEmitter.assertionsDisabled) {
                throw null;
            }
            next = this.range2.next(random);
        }
        // New stacks are built here, so the added entry never holds the template stacks
        // themselves.
        array.add(new SavedState(new ItemStack(this.first.getItem(), n3, this.first.getMetadata()), new ItemStack(Items.currency), new ItemStack(this.second.getItem(), next, this.second.getMetadata())));
    }
}
