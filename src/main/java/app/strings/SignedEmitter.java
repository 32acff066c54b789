/*
 * Adds a two-stack entry whose direction depends on the sign of the rolled amount. A positive or
 * zero amount means that many currency buys one item. A negative amount means one currency buys
 * that many items. The stored stack supplies only the item and metadata.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class SignedEmitter implements Emitter
{
    public static boolean assertionsDisabled;
    private static final long key;
    public RandomRange range;
    public ItemStack operand;
    
    static {
        key = Bootstrap3.create(0xED97DADF786BDE5FL ^ 0x1123341BD9C9E1BEL, 0xEA1F6D89843A7250L ^ 0xBA5EBAB624DB98B5L, MethodHandles.lookup().lookupClass()).scale(0xE03426F753695B25L ^ 0xE0349B3C38B3E887L);
    }
    
    /**
     * Whatever count the given stack holds is ignored; emit reads only its item and metadata.
     */
    public SignedEmitter(final ItemStack itemStack, final RandomRange range) {
        this.operand = itemStack;
        this.range = range;
    }
    
    public SignedEmitter(final Item item, final RandomRange range) {
        this.operand = new ItemStack(item);
        this.range = range;
    }
    
    @Override
    public void emit(final EntryList4 array, final Random random) {
        final long n = SignedEmitter.key ^ (0x7C5EA225A98E205EL ^ 0x7C5E9DF4F7B1010CL);
        final int n2 = Flags.state();
        // The XOR is 1, which is the amount used when no roll takes place.
        int n3 = 438159632 ^ 438159633;
        if (n2 != 0) {
            n3 = this.range.next(random);
        }
        else if (this.range != null) {
            if (SignedEmitter.assertionsDisabled) {
                throw null;
            }
            n3 = this.range.next(random);
        }
        ItemStack first;
        ItemStack second;
        Label_0100: {
            // a negative amount means one unit of currency buys that many items
            if (n3 < 0) {
                // The XORs give a count of 1 and a metadata of 0. With an amount of -4, one
                // currency pairs with 4 items.
                first = new ItemStack(Items.currency, -503273936 ^ -503273935, -1102448628 ^ -1102448628);
                second = new ItemStack(this.operand.getItem(), -n3, this.operand.getMetadata());
                // With state 0, this keeps the negative-case stacks. Otherwise execution falls
                // into the assignments below, which replace them.
                if (n2 == 0) {
                    break Label_0100;
                }
            }
            // The metadata is 0 and the item count works out to 1. An amount of 3 gives 3 currency
            // for one item, and an amount of 0 gives a currency stack of count 0.
            first = new ItemStack(Items.currency, n3, 339294521 ^ 339294521);
            second = new ItemStack(this.operand.getItem(), 926582162 ^ 926582163, this.operand.getMetadata());
        }
        // The currency stack always comes first here and the item stack second.
        array.add(new SavedState(first, second));
    }
}
