/*
 * Picks which BlockStates values PageStateTracker's stateKey property may take. apply casts its
 * argument and calls test. When Flags.flagA() returns 0, test accepts metadata of 4 or more and
 * rejects the rest. Otherwise it accepts only odd metadata.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class StateFilter implements Predicate {
    private static final long decodeKey = Bootstrap3.create(0x549a212e8e0fb994L ^ 0x4ca48aa07c27011aL, 0x772a2debd694295dL ^ 0x264389f8e61edf15L, MethodHandles.lookup().lookupClass()).scale(0xacb9c73a98883062L ^ 0xacb9c7a7fe3eed8eL);
    private static boolean assertionsOff;

    public boolean test(final BlockStates blockStates) {
        final int flag = Flags.flagA();
        int n = blockStates.getMeta();
        if (flag == 0) {
            if (n < 4) {
                return false;
            }
            if (StateFilter.assertionsOff) {
                throw null;
            }
            n = 1;
            if (StateFilter.assertionsOff) {
                throw null;
            }
        }
        if (StateFilter.assertionsOff) {
            throw null;
        }
        return (n & 1) != 0;
    }

    @Override
    public boolean apply(final Object o) {
        // This is the raw Predicate entry point; anything other than a BlockStates throws
        // ClassCastException here.
        return this.test((BlockStates) o);
    }
}
