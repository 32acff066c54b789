package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class RidingPredicate implements Predicate{
    private static final long KEY;
    private static boolean guardTripped;
    
    @Override
    public boolean apply(final Object input) {
        return this.test((Entity2)input);
    }
    
    public boolean test(final Entity2 entity) {
        final long key = RidingPredicate.KEY ^ (0xEDD3CEC1B44977E4L ^ 0xEDD3A4F33820F2CAL);
        try {
            // instanceof is false for null, so null and all non-players take the early true return
            // without any call on them.
            boolean result = entity instanceof Player;
            // Anything but a riding player is accepted.
            if (!result) {
                return true;
            }
            if (RidingPredicate.guardTripped) {
                throw null;
            }
            // A player passes only when isRiding returns false.
            if (((Player)entity).isRiding()) {
                return false;
            }
            result = true;
            return result;
        }
        catch (PayloadException ex) {
            // wrap returns its argument, so the PayloadException passes through unchanged.
            throw wrap(ex);
        }
    }
    
    private static PayloadException wrap(final PayloadException ex) {
        return ex;
    }
    
    static {
        KEY = Bootstrap3.forClass(0xAC1CF655E2CC2B64L ^ 0xFF75155239568E22L, 0xB2009F27DF243D6FL ^ 0x852E4964E0DA4782L, MethodHandles.lookup().lookupClass()).resolve(0x885D7DED6B071DB9L ^ 0x885DA22DCD7712E7L);
    }
}
