/*
 * Passes the cat, predicate, distance and both speeds straight to GoalMeleeAttack and keeps the
 * cat as owner and parent, adding no behaviour.
 */
package app.strings;

import com.google.common.base.Predicate;

class TargetPathTask extends GoalMeleeAttack
{
    public TargetPathTask(Cat cat, Predicate predicate, float distance, double speed, double fastSpeed)
    {
        super(cat, predicate, distance, speed, fastSpeed);
        owner = cat;
        parent = owner;
    }

    public static boolean assertionsDisabled;
    final Cat owner;
    private Cat parent;

}
