/*
 * Defines a head-armour enchantment entry on NamedEntry3 whose indices are constants that ignore
 * the level, with a Bootstrap3 call run once at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class WaterWorkerEnchantment extends NamedEntry3 {

    static {
        Bootstrap3.create(
                0x69853fc2470d6192L ^ 0xbca5e870be7a45d1L,
                0xb005389586a0d74cL ^ 0xe707c11686971a88L,
                MethodHandles.lookup().lookupClass()
        ).scale(0x929639f186f7456aL ^ 0x9296e1e565dedb0dL);
    }

    @Override
    public int getPriority() {
        return 1725001945 ^ 1725001944;
    }

    public WaterWorkerEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.ARMOR_HEAD);
        this.withLabel("waterWorker");
    }

    @Override
    public int scaledIndex(int level) {
        // The same constant comes back whatever level is passed.
        return 26978158 ^ 26978159;
    }

    @Override
    public int shiftedIndex(int level) {
        // Built on this.scaledIndex, which ignores level, so this result is also a single
        // constant.
        return this.scaledIndex(level) + (-1563397105 ^ -1563397081);
    }
}
