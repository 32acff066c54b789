/*
 * Picks a random NamedEntry3 and a level within that entry's rank and priority, and builds an
 * enchanted item carrying that level. It then prices the item and adds an entry of one book plus
 * that many currency for the result. A nonzero state leaves the list unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class ConstantEmitter implements Emitter
{
    private static final long key;
    public static boolean assertionsDisabled;
    
    static {
        key = Bootstrap3.create(0xFB4E4A26B7780CBDL ^ 0x1A39CCC6D9273D58L, 0x118888C86C37B64AL ^ 0xB6EA0919A24FDDE6L, MethodHandles.lookup().lookupClass()).scale(0x120AD72F040B35E1L ^ 0x120A304F7AB21416L);
    }
    
    @Override
    public void emit(final EntryList4 array, final Random random) {
        final long n = ConstantEmitter.key ^ (0x88840C2FD5141B1FL ^ 0x88844200118EC0B8L);
        final int n2 = Flags.state();
        final NamedEntry3 entry = NamedEntry3.entries[random.nextInt(NamedEntry3.entries.length)];
        final int n3 = MathHelper.randomIntRange(random, entry.getRank(), entry.getPriority());
        final ItemStack result = Items.enchantedItem.createStack(new EnchantmentLevel(entry, n3));
        // The constants work out to 2 + nextInt(5 + level*10) + 3*level. At level 2 this is 8 +
        // nextInt(25), which gives a price from 8 to 32.
        int n4 = (1490472611 ^ 1490472609) + random.nextInt((41535816 ^ 41535821) + n3 * (1194459903 ^ 1194459893)) + (716524341 ^ 716524342) * n3;
        // By this point three random draws have been used even though nothing is added.
        if (n2 != 0) {
            return;
        }
        // the price is capped
        if (n4 > (313427026 ^ 313426962)) {
            if (ConstantEmitter.assertionsDisabled) {
                throw null;
            }
            // Both XORs work out to 64, so any price above 64 becomes 64. At level 5 the highest
            // possible price, 71, is cut down to 64.
            n4 = -442510923 ^ -442510859;
        }
        array.add(new SavedState(new ItemStack(Items.BOOK), new ItemStack(Items.currency, n4), result));
    }
}
