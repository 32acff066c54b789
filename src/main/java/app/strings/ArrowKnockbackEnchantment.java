/*
 * Registers an ARROW-category NamedEntry3 labelled "arrowKnockback" with priority 2 whose
 * per-level values rise by 20 per level, after a static initializer hands this class to
 * Bootstrap3.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArrowKnockbackEnchantment extends NamedEntry3 {
      static  {
          Bootstrap3.create(0xf85104cacd514269L ^ 0x21734bdd04bb104bL, 0x9eed1a769907d27eL ^ 0xbddba2e5ae4c7b5aL,
                  MethodHandles.lookup().lookupClass()).scale(0xca56c1d36d7c925eL ^ 0xca5683b62ad72293L);
     }

public static boolean assertionsDisabled;
    @Override
    public int scaledIndex(int n) {
        // Level 1 gives 12 and level 2 gives 32; shiftedIndex adds 25 to reach 37 and 57.
        return 12 + (n - 1) * 20;
    }

    public ArrowKnockbackEnchantment(int n, ResourceIdentifier resourceIdentifier, int n2) {
        super(n, resourceIdentifier, n2, Category3.ARROW);
        this.withLabel("arrowKnockback");
    }

    @Override
    public int shiftedIndex(int n) {
        return this.scaledIndex(n) + 25;
    }

    @Override
    public int getPriority() {
        return 2;
    }

}
