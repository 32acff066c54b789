/*
 * Defines a head-armour enchantment entry on NamedEntry3 whose index grows in proportion to level,
 * with a Bootstrap3 call at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ScaledEnchantment extends NamedEntry3 {

    static {
        Bootstrap3.create(
                0xbb6af2b0a6d204f9L ^ 0xa26e609a9bb2dadbL,
                0xde29a34b0fb167a6L ^ 0x84e70a2be3f5dbcdL,
                MethodHandles.lookup().lookupClass()
        ).scale(0xea675f547db3a015L ^ 0xea6785fefeb0e743L);
    }

    @Override
    public int shiftedIndex(int level) {
        // Goes through this.scaledIndex, so a subclass override of scaledIndex also changes this
        // result.
        return this.scaledIndex(level) + (-480246649 ^ -480246631);
    }

    public ScaledEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.ARMOR_HEAD);
        this.withLabel("");
    }

    @Override
    public int scaledIndex(int level) {
        // Strictly proportional: level zero gives zero and each level adds the same step.
        return (-1797310776 ^ -1797310782) * level;
    }

    @Override
    public int getPriority() {
        return -1502674547 ^ -1502674546;
    }
}
