/*
 * Registers a DIGGING-category NamedEntry3 labelled "digging" with priority 5 that also accepts
 * shears in matches; its key field is computed through Bootstrap3 when the class loads.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EfficiencyEnchantment extends  NamedEntry3 {
  
 
   private static final long key = Bootstrap3.create(0xb8a6650e08680038L ^ 0x4213465d34777afaL,
            0x7eb458f9dd6e6dc9L ^ 0x267d2420e6da0146L, MethodHandles.lookup().lookupClass())
            .scale(0x5474fec425bb12afL ^ 0x54740cdb3f9f8939L);
    
   public static boolean assertionsDisabled;

    @Override
    public int scaledIndex(int n) {
        // Level 1 gives 1 and level 5 gives 41.
        return 1 + 10 * (n - 1);
    }

    protected EfficiencyEnchantment(int n, ResourceIdentifier resourceIdentifier, int n2) {
        super(n, resourceIdentifier, n2, Category3.DIGGING);
        this.withLabel("digging");
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public int shiftedIndex(int n) {
        // Calls the superclass scaledIndex rather than the override above, so this value is the
        // base class's result plus 50, not 1 + 10 * (n - 1) plus 50.
        return super.scaledIndex(n) + 50;
    }

    @Override
    public boolean matches(ItemStack stack) {
        // Shears are not diggers, but take this enchantment too.
        return stack.getItem() == Items.SHEARS || super.matches(stack);
    }
}
