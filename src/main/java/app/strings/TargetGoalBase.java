/*
 * Runs the same nearest-target search as TargetNearestGoal with a given range and chance, but at
 * priority 3 instead of 2.
 */
package app.strings;

public class TargetGoalBase extends TargetNearestGoal {

    public TargetGoalBase(final Creature entityLiving, final Class targetClass, final float range, final float chance) {
        super(entityLiving, targetClass, range, chance);
        this.setPriority(3);
    }

}
