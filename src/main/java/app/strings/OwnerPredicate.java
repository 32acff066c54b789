/*
 * Tests an entity's mount links. When Flags.guard() returns 0, the entity passes only if it is
 * valid, nothing rides it and it rides nothing. With any other flag value the result is just
 * whether the argument is null. apply casts its input to Entity2 first.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class OwnerPredicate implements Predicate{
    private static final long KEY;
    private static boolean guardTripped;
    
    @Override
    public boolean apply(final Object input) {
        return this.test((Entity2)input);
    }
    
    public boolean test(final Entity2 entity) {
        final long key = OwnerPredicate.KEY ^ (0xCD9C6A28F92DA910L ^ 0xCD9C12DB78FC4823L);
        final int flagW = Flags.guard();
        try {
            Entity2 current = entity;
            // With the flag set only the argument itself is checked against null.
            if (flagW == 0) {
                // Called before any null check, so on this path a null entity throws
                // NullPointerException.
                if (!current.isValid()) {
                    return false;
                }
                if (OwnerPredicate.guardTripped) {
                    throw null;
                }
                // The same variable is reused for each field read, and the final comparison after
                // the branch decides the result.
                current = entity.riddenByEntity;
                if (current != null) {
                    return false;
                }
                if (OwnerPredicate.guardTripped) {
                    throw null;
                }
                // With no rider, the result depends only on whether ridingEntity is null.
                current = entity.ridingEntity;
            }
            return current == null;
        }
        catch (PayloadException ex) {
            throw wrap(ex);
        }
    }
    
    static {
        KEY = Bootstrap3.forClass(0xA7E2E93B7F6CB997L ^ 0x176D2BE3D20A669FL, 0x7E19446336D063F9L ^ 0x78EC5F103E5DB957L, MethodHandles.lookup().lookupClass()).resolve(0x5BC2743A610BFAC1L ^ 0x5BC203543E95A387L);
    }
    
    private static PayloadException wrap(final PayloadException ex) {
        return ex;
    }
}
