package app.strings;

import com.google.common.base.Predicate;

class NearestTargetGoal6 extends TargetSearchTask
{
    public static boolean assertionsDisabled;
    
    static boolean testTarget(final NearestTargetGoal6 goal, final LivingEntity target, final boolean checkSight) {
        return goal.canStart(target, checkSight);
    }
    
    public NearestTargetGoal6(final Mob owner, final Class targetClass, final int chance, final boolean checkSight, final boolean nearbyOnly, final Predicate predicate) {
        super(owner, targetClass, chance, checkSight, nearbyOnly, predicate);
    }
    
    static double getRange(final NearestTargetGoal6 goal) {
        return goal.getMaxRange();
    }
}
