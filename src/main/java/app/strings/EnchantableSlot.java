/*
 * Fuel slot of an OreDecorator. It accepts only Items.ARMOR stacks whose damage value maps through
 * BitMasks.toBits to BitMasks.BLUE, and OreDecorator.canInteract takes its cost from the stack
 * held here.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class EnchantableSlot
extends Slot2 {
    final OreDecorator owner;
    public static boolean assertionsOff;
    private static final long key = Bootstrap3.create(0x65A1460CCBC21076L ^ 0xF8530DCE30775592L, 0x6DCDB0819F6EBE73L ^ 0xA51BF68B7E1BAB95L, MethodHandles.lookup().lookupClass()).scale(0xCE4E11713D6D5733L ^ 0xCE4E9A53803F0E25L);

    /**
     * Returns its argument unchanged; each catch block in this class rethrows through it.
     */
    private static PayloadException wrapException(PayloadException payloadException) {
        return payloadException;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        long l = key ^ (0x8E55291C0020BDCL ^ 0x8E57486B2F369D4L);
        int result;
        try {
            if (stack.getItem() != Items.ARMOR) {
                result = (int)((long)2141730687 ^ 2141730687);
                return (result & 1) != 0;
            }
        }
        catch (PayloadException payloadException) {
            throw EnchantableSlot.wrapException(payloadException);
        }
        if (assertionsOff) {
            throw null;
        }
        if (assertionsOff) {
            throw null;
        }
        try {
            result = stack.getDamage();
            if (BitMasks.toBits(result) != BitMasks.BLUE) {
                result = (int)((long)2141730687 ^ 2141730687);
                return (result & 1) != 0;
            }
        }
        catch (PayloadException payloadException) {
            throw EnchantableSlot.wrapException(payloadException);
        }
        if (assertionsOff) {
            throw null;
        }
        // The expression evaluates to 1, so its low bit makes the method return true.
        result = (int)((long)2043668045 ^ 2043668044);
        if (assertionsOff) {
            throw null;
        }
        if (assertionsOff) {
            throw null;
        }
        return (result & 1) != 0;
    }

    /**
     * Index and the x, y position go to Slot2 unchanged; owner keeps the decorator that created
     * the slot.
     */
    EnchantableSlot(OreDecorator owner, ItemContainer container, int index, int x, int y) {
        super(container, index, x, y);
        this.owner = owner;
    }
}
