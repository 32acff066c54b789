/*
 * Predicate that limits which directions the facing property of CropBlock4 may take, singling out
 * Direction.EXCLUDED.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class CropBlock4Filter implements Predicate
{
	private static final long key = Bootstrap3.create(0x304d052c38124bdfL ^ 0xf937ffaff944d276L, 0x5e52abff289ac5edL ^ 0x76ea228dddcaceceL, MethodHandles.lookup().lookupClass()).scale(0x891693692a01ec63L ^ 0x8916f07b482bf271L);
	private static boolean assertionsOff;
    
	private static PayloadException checkException(final PayloadException e)
    { return e; }
    
    /**
     * Gives one answer for every direction except Direction.EXCLUDED and the opposite answer for
     * Direction.EXCLUDED.
     */
    public boolean isAllowedDirection(final Direction direction) {
    	long key = CropBlock4Filter.key ^ (0xe74479c575178076L ^ 0xe74476f46b0dd0c2L);
        try { if (direction != Direction.EXCLUDED) {
        	if (assertionsOff) throw null;
        	return (int) ((long) -1456618219 ^ -1456618220) != 0;
        } } catch (PayloadException e) { throw checkException(e); }
        return (int) ((long) 852123875 ^ 852123875) != 0;
    }
    
    /**
     * The input is cast to Direction, so any other object type causes a ClassCastException.
     */
    @Override
    public boolean apply(final Object input) {
        return isAllowedDirection((Direction)input);
    }
}
