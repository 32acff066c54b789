/*
 * Guava predicate that accepts an Entity2 only when it is a Vehicle and its isActive() returns
 * true. apply casts its argument to Entity2 and delegates to matches.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class AdPredicate implements Predicate
{
    @Override
    public boolean apply(final Object p0) {
        // An argument that is not an Entity2 throws ClassCastException here.
        return this.matches((Entity2)p0);
    }
    public boolean matches(final Entity2 o) {
        final int r = ((o instanceof Vehicle)?1:0);
        return r != 0 && ((Vehicle)o).isActive();
    }
    private static final long seed = Bootstrap3.create(0x2486bf163c470ee8L ^ 0x240b5ddc370b58aL,0xe68512caa4a08c05L ^ 0x4098b644a6530582L,MethodHandles.lookup().lookupClass()).scale(0xdbc08c39a39878b3L ^ 0xdbc0637643292166L);
    private static boolean assertionsOff;
}
