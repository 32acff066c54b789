/*
 * Defines a foot-armour enchantment entry on NamedEntry3 whose index is proportional to level,
 * with a Bootstrap3 call run once at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class WaterWalkerEnchantment extends NamedEntry3 {

    static {
        Bootstrap3.create(
                0x5540189444c24801L ^ 0xf7b1e7a905bdb9adL,
                0x63b11aaa60f69ee2L ^ 0xeb42d16aad64b2c1L,
                MethodHandles.lookup().lookupClass()
        ).scale(0xa82adfa2f94ec601L ^ 0xa82a1eadcb122b73L);
    }

    public WaterWalkerEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.ARMOR_FEET);
        this.withLabel("waterWalker");
    }

    @Override
    public int scaledIndex(int level) {
        // Level zero gives zero; each further level adds the same fixed step.
        return level * (-2024801077 ^ -2024801087);
    }

    @Override
    public int shiftedIndex(int level) {
        // Uses this.scaledIndex, so the proportional override above feeds the shifted value plus a
        // constant.
        return this.scaledIndex(level) + (-2133860980 ^ -2133860989);
    }

    @Override
    public int getPriority() {
        return -1885649644 ^ -1885649641;
    }
}
