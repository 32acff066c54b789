/*
 * Item with enchantability 1 whose isFlagged test depends on Flags.controlFlag. When that flag is
 * zero, odd stack counts are flagged; otherwise only a count of exactly 1 is flagged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class LightBlocker
extends Item {
    private static final long KEY = Bootstrap3.create(0x2fa3cad8931fc594L, 0x843aea5c21d65e6fL, MethodHandles.lookup().lookupClass()).scale(0x53a063d1be6fL);
    public static boolean assertionsDisabled;

    private static PayloadException unwrapException(PayloadException exception) {
        return exception;
    }

    @Override
    public int enchantability() {
        return 1;
    }

    @Override
    public boolean isFlagged(ItemStack stack) {
        int n = Flags.controlFlag();
        try {
            if (n == 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                // The low bit decides: a count of 3 gives 3 & 1 = 1, so true, and a count of 2
                // gives false.
                return (stack.count & 1) != 0;
            }
            if (stack.count != 1) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        catch (PayloadException payloadException) {
            throw LightBlocker.unwrapException(payloadException);
        }
    }
}
