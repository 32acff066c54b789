/*
 * Registers an ARROW-category NamedEntry3 labelled "arrowFire" with priority 1 whose per-level
 * values ignore the level, and passes this class to Bootstrap3 at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArrowFireEnchantment extends NamedEntry3 {
    public static boolean assertionsDisabled;
    public ArrowFireEnchantment(int n, ResourceIdentifier resourceIdentifier, int n2) {
        super(n, resourceIdentifier, n2, Category3.ARROW);
        this.withLabel("arrowFire");
    }

    @Override
    public int shiftedIndex(int n) {
        // Fixed at 50 for every n, so the span from scaledIndex to shiftedIndex is 20 to 50 at any
        // level.
        return 50;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int scaledIndex(int n) {
        return 20;
    }

static {
        Bootstrap3.create(0x7ca5674b88b46828L ^ 0xeff0168c0fdc6863L, 0x4c00b67083677b89L ^ 0xf33449d607777b42L,
                MethodHandles.lookup().lookupClass()).scale(0x8461a448d802ea67L ^ 0x84617c0a6c0d4343L);
    }
}
