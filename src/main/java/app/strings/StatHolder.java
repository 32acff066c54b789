package app.strings;

/**
 * Something that wears enchanted equipment, whose enchantments reduce the damage it takes.
 */
public interface StatHolder {
    ItemStack[] getStats();
}
