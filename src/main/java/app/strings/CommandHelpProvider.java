package app.strings;

/**
 * The written book: a book that its author has signed. A copy records how far it is from the
 * original (its generation), under the key that the book copying recipe (SlotRule) writes.
 */
public class CommandHelpProvider extends Item {
    // 0 the original, 1 a copy of it, 2 a copy of a copy.
    public static int getLevel(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null ? 0 : tag.getInt(SlotRule.secret);
    }
}
