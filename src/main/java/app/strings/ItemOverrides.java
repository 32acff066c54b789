package app.strings;

/**
 * Stand-in for the resource packs' custom item renders: this build loads no override, so no armour
 * layer binds an override texture or draws an override model, and the regular textures and the
 * enchantment glint are drawn.
 */
public final class ItemOverrides {
    private ItemOverrides() {
    }

    /** Binds the override texture of the armour layer (pass 1 or 2, with an optional overlay); false when none is loaded. */
    public static boolean applyItemExit(ItemStack stack, int pass, String overlay) {
        return false;
    }

    /** Draws an override model in place of the armour's; false when none is loaded. */
    public static boolean renderOverrides(LivingEntity entity, ItemStack stack, ModelBase model, float swing, float swingAmount,
            float partialTicks, float age, float yaw, float pitch, float scale) {
        return false;
    }

    /** Whether the enchantment glint is drawn on armour. */
    public static boolean isEnabled() {
        return true;
    }
}
