package app.strings;

import com.google.common.base.Predicate;

class NearestTargetGoal extends TargetSearchTask
{
    public static boolean assertionsDisabled;
    
    static boolean testTarget(final NearestTargetGoal goal, final LivingEntity target, final boolean checkSight) {
        return goal.isSuitableTarget(target, checkSight);
    }
    
    public NearestTargetGoal(final Mob owner, final Class targetClass, final int chance, final boolean checkSight, final boolean nearbyOnly, final Predicate predicate) {
        super(owner, targetClass, chance, checkSight, nearbyOnly, predicate);
        this.targetFilter = new NearestTargetGoal$1(this, predicate, owner);
    }
    
    static double getRange(final NearestTargetGoal goal) {
        return goal.getTargetDistance();
    }
}
