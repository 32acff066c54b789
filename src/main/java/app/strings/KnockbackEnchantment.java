/*
 * Registers an enchantment entry on NamedEntry3 for the weapon category under the "knockback"
 * label, with a Bootstrap3 call at class load and a linear level-to-index formula.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class KnockbackEnchantment extends NamedEntry3 {

    static {
        // Runs once at class initialization; the value scale returns is discarded.
        Bootstrap3.create(
                0x87773f1ecda61800L ^ 0xc41da73fe1dba542L,
                0x4ad17d6bd61e1a05L ^ 0x81742f3027c17f0cL,
                MethodHandles.lookup().lookupClass()
        ).scale(0xed650fedcc5fdc31L ^ 0xed659fc548df4d24L);
    }

    @Override
    public int shiftedIndex(int level) {
        // Uses the NamedEntry3 version of scaledIndex, not the override in this class, then adds a
        // constant.
        return super.scaledIndex(level) + (2099882173 ^ 2099882127);
    }

    @Override
    public int scaledIndex(int level) {
        // A base plus a step per level above one; level one yields only the base.
        return (769112230 ^ 769112227) + (-1104350139 ^ -1104350127) * (level - (859808959 ^ 859808958));
    }

    protected KnockbackEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.WEAPON);
        this.withLabel("knockback");
    }

    @Override
    public int getPriority() {
        return -2035147678 ^ -2035147680;
    }
}
