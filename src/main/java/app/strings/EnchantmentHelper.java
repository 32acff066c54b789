package app.strings;

/**
 * Reads enchantment levels off the stacks that entities hold.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** The level of the enchantment with the given id on the stack; 0 when it has none. */
    public static int levelOfEnchant(int id, ItemStack stack) {
        NbtList list = stack == null ? null : stack.getEnchantments();
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getShort("id") == id) {
                return entry.getShort("lvl");
            }
        }
        return 0;
    }

    /** How much the fishing rod in the angler's hand shortens the wait for a bite. */
    public static int getLureLevel(LivingEntity angler) {
        return levelOfEnchant(NamedEntry3.duovicenaryEntry.index, angler.getHeldItem());
    }

    /** How much the fishing rod in the angler's hand improves the catch. */
    public static int getLuckLevel(LivingEntity angler) {
        return levelOfEnchant(NamedEntry3.denaryEntry.index, angler.getHeldItem());
    }
}
