/*
 * Tests whether an entity is an ItemContainer and, when Flags.guard() returns 0, also whether it
 * is valid. apply casts its input to Entity2 before testing.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class LivingPredicate implements Predicate{
    private static final long KEY;
    private static boolean guardTripped;
    
    @Override
    public boolean apply(final Object input) {
        return this.test((Entity2)input);
    }
    
    public boolean test(final Entity2 entity) {
        final long key = LivingPredicate.KEY ^ (0x3C3BDAC6A04A3D98L ^ 0x3C3BD2262A37927BL);
        final int flagId = Flags.guard();
        try {
            // instanceof is false for null, so a null entity returns false on either path before
            // isValid could be called.
            boolean result = entity instanceof ItemContainer;
            // With the flag set only the type check counts.
            if (flagId == 0) {
                // Non-containers are rejected before isValid runs, so isValid is only called on
                // ItemContainer instances.
                if (!result) {
                    return false;
                }
                if (LivingPredicate.guardTripped) {
                    throw null;
                }
                result = entity.isValid();
                if (!result) {
                    return false;
                }
            }
            return result;
        }
        catch (PayloadException ex) {
            // wrap returns its argument, so the PayloadException is rethrown as is.
            throw wrap(ex);
        }
    }
    
    private static PayloadException wrap(final PayloadException ex) {
        return ex;
    }
    
    static {
        KEY = Bootstrap3.forClass(0xB30A13D8D0C4DA3BL ^ 0x81BC6A600A589F3BL, 0x1535FC22B037DC1L ^ 0xCB9A228BE41FBCCBL, MethodHandles.lookup().lookupClass()).resolve(0x627E7AA2FD45754FL ^ 0x627E5DB9CF205990L);
    }
}
