/*
 * Target-search goal that refuses to pick a target while its creature's hasSavedFlag() is true and
 * otherwise defers to TargetSearchTask's search. The creature is kept in level so findTarget can
 * query it; the constructor fixes the superclass's third argument at 10 and its fifth at false.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class NearestTargetGoal4 extends TargetSearchTask {
    private AbstractCreature level;
    private static final long key97 = Bootstrap3.create(0x137f0ce628adfd9fL ^ 0x5fc1bd72e2335726L, 0x895bceb63ce36d8cL ^ 0xd1de2d127daeb506L, MethodHandles.lookup().lookupClass()).scale(0x693ef5694a52133dL ^ 0x693e0efe6494fe85L);
    public static boolean assertionsDisabled;

    /**
     * Returns its argument unchanged so the catch block can write throw rethrow20(ex).
     */
    private static PayloadException rethrow20(PayloadException ex) {
        return ex;
    }

    @Override
    public boolean findTarget() {
        long decodedKey = key97 ^ (0x35950b9408ae7231L ^ 0x359514123afd7471L);
        int flags = Flags.current();
        boolean result = this.level.hasSavedFlag();
        if (flags == 0) {
            try {
                if (result) {
                    return (int) ((long) (int) -568489185 ^ (long) (int) -568489185) != 0;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                result = super.findTarget();
            } catch (PayloadException ex) {
                throw rethrow20(ex);
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (!result) {
                return (int) ((long) (int) -568489185 ^ (long) (int) -568489185) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            result = (int) ((long) (int) -213868599 ^ (long) (int) -213868600) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return result;
    }

    /**
     * level goes to the superclass and is also kept here for findTarget.
     */
    public NearestTargetGoal4(AbstractCreature level, Class targetClass, boolean checkSight, Predicate predicate) {
        super(level, targetClass, (int) ((long) (int) 109576313 ^ (long) (int) 109576307), checkSight, (int) ((long) (int) -2013895029 ^ (long) (int) -2013895029) != 0, predicate);
        this.level = level;
    }
}
