/*
 * Registers an ARROW-category NamedEntry3 labelled "arrowDamage" with priority 5, whose two
 * per-level values both rise by 10 per level; a static initializer passes this class to Bootstrap3
 * when it loads.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArrowDamageEnchantment extends NamedEntry3 {
    public static boolean assertionsDisabled;

    @Override
    public int scaledIndex(int n) {
        // Level 1 gives 1 and level 3 gives 21; shiftedIndex adds 15, giving 16 and 36.
        return 1 + (n - 1) * 10;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    public ArrowDamageEnchantment(int n, ResourceIdentifier resourceIdentifier, int n2) {
        super(n, resourceIdentifier, n2, Category3.ARROW);
        this.withLabel("arrowDamage");
    }

    @Override
    public int shiftedIndex(int n) {
        return this.scaledIndex(n) + 15;
    }

    static {
        Bootstrap3.create(0xf2e7d9ab6bcd38d3L ^ 0xa3980555c6585556L, 0xb912f9734cb1412eL ^ 0x6dc13a623460d603L,
                MethodHandles.lookup().lookupClass()).scale(0x4ba892f81026bdeeL ^ 0x4ba84e76a1b508f9L);
    }

}
