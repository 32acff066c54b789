package app.strings;

import com.google.common.base.Predicate;

/** Keeps away from entities that the predicate picks, as GoalMeleeAttack does, under the name AttackingCreature uses. */
public class MoveToTarget extends GoalMeleeAttack {
    public MoveToTarget(Mob mob, Predicate predicate, float searchLength, double farSpeed, double nearSpeed) {
        super(mob, predicate, searchLength, farSpeed, nearSpeed);
    }
}
