/*
 * Filters which BlockStates values the crop stage property allows. The test depends on
 * Flags.current(): when it is zero only values with an odd meta pass, and otherwise any meta below
 * 4 passes.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class MatureStagePredicate
        implements Predicate<BlockStates>
{

 private static final long key = Bootstrap3.create(0x97d14d2cb4b13fedL ^ 0xfc7bd0e577699c4cL, 0x2697a2177e2e7c2cL ^ 0x4e7786f4b3f302a0L, MethodHandles.lookup().lookupClass())
    .scale(0x7d663b79e2947c3fL ^ 0x7d662ad075f0d8acL);

    MatureStagePredicate()
    {

    }

    @Override
    public boolean apply(BlockStates input)
    {
        final int flags = Flags.current();
        final int meta = input.getMeta();
        if (flags == 0) {
            // With flags 0, meta 2 is rejected and meta 3 is accepted, while any nonzero flags
            // accept both.
            return (meta & 1) != 0;
        }
        return meta < 4;
    }
}
