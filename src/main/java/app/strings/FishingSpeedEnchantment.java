/*
 * Registers an enchantment entry on NamedEntry3 for the weapon category under the "knockback"
 * label, with a Bootstrap3 call at class load and a linear level-to-index formula.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FishingSpeedEnchantment extends NamedEntry3 {

    static {
        // Runs once when the class initializes; the value returned by scale is not kept.
        Bootstrap3.create(
                0xee70fa6095c4dac4L ^ 0xde60b46e371b6a61L,
                0x2fd6cd8045d32663L ^ 0x99886fa7ba604401L,
                MethodHandles.lookup().lookupClass()
        ).scale(0x4c00880a34c14ef6L ^ 0x4c00445c71be0172L);
    }

    @Override
    public int shiftedIndex(int level) {
        // Calls NamedEntry3's own scaledIndex rather than the override below, so editing that
        // override leaves this result unchanged.
        return super.scaledIndex(level) + (-1599879020 ^ -1599879002);
    }

    protected FishingSpeedEnchantment(
            int id,
            ResourceIdentifier identifier,
            int weight,
            Category3 category) {
        super(id, identifier, weight, category);
        this.withLabel("fishingSpeed");
    }

    @Override
    public int scaledIndex(int level) {
        // A base plus a fixed step times (level minus one), so level one gives just the base.
        return (2043868953 ^ 2043868950) + (level - (801257988 ^ 801257989)) * (-456354716 ^ -456354707);
    }

    @Override
    public int getPriority() {
        return -1477066771 ^ -1477066770;
    }
}
