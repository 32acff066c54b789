/*
 * Picks which BlockStates values PageLayoutTracker's layoutKey property may take. apply casts its
 * argument and hands it to test. When Flags.flagB() returns 0, test rejects metadata below 4 and
 * accepts everything else. Otherwise it accepts only odd metadata.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class LayoutStateFilter implements Predicate {
    /**
     * Static initializers run in textual order, so this key is computed before the static block at
     * the end of the class reads it.
     */
    private static final long decodeKey = Bootstrap3.create(0x112cc46b21576acaL ^ 0xfcb1062d80445a6L, 0xe14b017f3ad08a31L ^ 0xb3c109f3b95fcc37L, MethodHandles.lookup().lookupClass()).scale(0xc1a396f58cb6d98dL ^ 0xc1a39099246e78ffL);
    private static boolean assertionsOff;

    @Override
    public boolean apply(final Object o) {
        // An argument that is not a BlockStates makes this cast throw ClassCastException.
        return this.test((BlockStates) o);
    }

    public boolean test(final BlockStates blockStates) {
        final int flag = Flags.flagB();
        int n = blockStates.getMeta();
        if (flag == 0) {
            if (n < 4) {
                return false;
            }
            if (LayoutStateFilter.assertionsOff) {
                throw null;
            }
            n = 1;
            if (LayoutStateFilter.assertionsOff) {
                throw null;
            }
        }
        if (LayoutStateFilter.assertionsOff) {
            throw null;
        }
        return (n & 1) != 0;
    }
}
