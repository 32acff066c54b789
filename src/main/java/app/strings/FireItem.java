/*
 * Defines a NamedEntry3 of category FIRE labelled "fire", with a steeper index curve than
 * DurableItem and a fixed priority of 2.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FireItem extends NamedEntry3{
    public static boolean guardTripped;

    protected FireItem(final int n, final ResourceIdentifier resourceIdentifier, final int n2) {
        super(n, resourceIdentifier, n2, Category3.FIRE);
        this.withLabel("fire");
    }
    
    @Override
    public int scaledIndex(final int n) {
        // Grows by 20 per step from 10: n = 1 gives 10, n = 2 gives 30.
        return 10 + 20 * (n - 1);
    }
    
    @Override
    public int shiftedIndex(final int n) {
        // Adds 50 to the parent's scaledIndex, not to the override above.
        return super.scaledIndex(n) + 50;
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
    
    static {
        Bootstrap3.forClass(0x644D45EB7F50B3CEL ^ 0x674AD346B139504CL, 0xF48C60EE66DAA15EL ^ 0x55787825556E98BEL, MethodHandles.lookup().lookupClass()).resolve(0xD6D694D7B382B4FBL ^ 0xD6D6EC6AF42D855EL);
    }
}
