/*
 * Defines a digging-tool enchantment entry on NamedEntry3 whose index ignores level, that also
 * accepts books, and that refuses to be judged different from NamedEntry3.vicenaryEntry.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class UntouchingEnchantment extends NamedEntry3 {

    static {
        Bootstrap3.create(
                0xa63175d09581bb9L ^ 0x70fc41379888f474L,
                0x20c663342a169843L ^ 0x80fc4e697e4e1f21L,
                MethodHandles.lookup().lookupClass()
        ).scale(0xd8c7152c80dbd262L ^ 0xd8c744827bad46a7L);
    }

    protected UntouchingEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.DIGGER);
        this.withLabel("untouching");
    }

    @Override
    public int getPriority() {
        return -2009397598 ^ -2009397597;
    }

    @Override
    public int scaledIndex(int level) {
        // Returns the same constant for every level.
        return 1386520290 ^ 1386520301;
    }

    @Override
    public boolean matches(ItemStack stack) {
        // A book gets a fixed answer from the constant expression; any other item defers to
        // NamedEntry3.matches.
        return stack.getItem() == Items.book ? (-1871186797 ^ -1871186798) != 0 : super.matches(stack);
    }

    @Override
    public boolean isDifferentFrom(NamedEntry3 other) {
        // Both conditions must hold: the parent's check passes and the other entry's index differs
        // from that of vicenaryEntry, so that entry is always reported as not different.
        return super.isDifferentFrom(other) && other.index != NamedEntry3.vicenaryEntry.index;
    }

    @Override
    public int shiftedIndex(int level) {
        // Calls the NamedEntry3 scaledIndex, not the constant override above, so this result still
        // varies with level.
        return super.scaledIndex(level) + (1976852901 ^ 1976852887);
    }

}
