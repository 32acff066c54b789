/*
 * Registers an ARROW-category NamedEntry3 labelled "arrowInfinite" with priority 1 whose per-level
 * values ignore the level, and passes this class to Bootstrap3 at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArrowInfiniteEnchantment extends NamedEntry3 {
    public static boolean assertionsDisabled;

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int scaledIndex(int n) {
        // Always 20 whatever n is; together with shiftedIndex's fixed 50 this matches the
        // "arrowFire" entry's values.
        return 20;
    }

    public ArrowInfiniteEnchantment(int n, ResourceIdentifier resourceIdentifier, int n2) {
        super(n, resourceIdentifier, n2, Category3.ARROW);
        this.withLabel("arrowInfinite");
    }

    @Override
    public int shiftedIndex(int n) {
        return 50;
    }

static {
        Bootstrap3.create(0x814c74a32610e75L ^ 0x4f80c4094553dd7cL, 0xda87977c7bd27266L ^ 0x3538fe7d238749ccL,
                MethodHandles.lookup().lookupClass()).scale(0xd93681211d02b879L ^ 0xd93657ec1313be71L);
    }
}
