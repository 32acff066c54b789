/*
 * A revenge-style target goal: on start the mob targets whoever attacked it and stores its revenge
 * timer. When mustSee is set, other mobs of its exact class nearby are also pointed at that
 * attacker. findTarget reports readiness only after the timer has changed from the stored value
 * and canStart accepts the attacker, so each new hit can restart the goal once.
 */
package app.strings;

public class GoalDefendVillage extends AbstractAiTask {
    private final Class[] targetClasses;
    private boolean mustSee;
    private int lastCount;

    public GoalDefendVillage(Mob pathfinderMob, boolean mustSee, Class[] aClass) {
        super(pathfinderMob, false);
        this.mustSee = mustSee;
        this.targetClasses = aClass;
        this.setPriority(1);
    }

    @Override
    public void start() {
        this.mob.setAttackTarget(this.mob.getAttacker());
        // Storing the timer here keeps findTarget from firing again for the same hit; it must
        // change before the goal can restart.
        this.lastCount = this.mob.getRevengeTimer();
        if (this.mustSee) {
            double range = this.getMaxRange();
            // Call nearby mobs of the same kind that have no target yet
            for (Object entity : this.mob.world.getEntitiesOfType(this.mob.getClass(), new BoundingBox(this.mob.posX, this.mob.posY, this.mob.posZ, this.mob.posX + 1.0, this.mob.posY + 1.0, this.mob.posZ + 1.0).expand(range, 10.0, range))) {
                Mob pathfinderMob = (Mob) entity;
                // Mobs already fighting, or on the attacker's team, are left alone.
                if (this.mob != pathfinderMob && pathfinderMob.getAttackTarget() == null && !pathfinderMob.isSameTeam(this.mob.getAttacker())) {
                    boolean bl = false;

                    // The match is on exact class, so a subclass of a listed class is still
                    // alerted.
                    for (Class iclass : this.targetClasses) {
                        if (pathfinderMob.getClass() == iclass) {
                            bl = true;
                            break;
                        }
                    }

                    if (!bl) {
                        this.alert(pathfinderMob, this.mob.getAttacker());
                    }
                }
            }
        }

        super.start();
    }

    /**
     * Overridable hook; by default it just sets the target.
     */
    protected void alert(Mob pathfinderMob, LivingEntity livingEntity) {
        pathfinderMob.setAttackTarget(livingEntity);
    }

    @Override
    public boolean findTarget() {
        int revengeTimerOld = this.mob.getRevengeTimer();
        if (revengeTimerOld != this.lastCount && this.canStart(this.mob.getAttacker(), false)) {
            return true;
        } else {
            return false;
        }
    }
}
