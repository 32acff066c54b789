package app.strings;

import java.util.Iterator;
import java.util.List;

/**
 * Targets whatever last hurt the mob. With callsHelp set, nearby mobs of the same class that have no
 * target join in, except those of the classes given.
 */
public class TargetClassesGoal extends AbstractAiTask {
    private final boolean callsHelp;
    private final Class[] excludedClasses;
    private int revengeTimer;

    public TargetClassesGoal(Mob mob, boolean callsHelp, Class[] excludedClasses) {
        super(mob, false);
        this.callsHelp = callsHelp;
        this.excludedClasses = excludedClasses;
        this.setPriority(1);
    }

    @Override
    public boolean findTarget() {
        // Runs once per new hit: the revenge timer changes each time the mob is hurt.
        return this.mob.getRevengeTimer() != this.revengeTimer && this.canStart(this.mob.getAITarget(), false);
    }

    @Override
    public void start() {
        LivingEntity attacker = this.mob.getAITarget();
        this.mob.setAttackTarget(attacker);
        this.revengeTimer = this.mob.getRevengeTimer();
        if (this.callsHelp) {
            double range = this.getMaxRange();
            BoundingBox around = new BoundingBox(this.mob.posX, this.mob.posY, this.mob.posZ,
                    this.mob.posX + 1.0D, this.mob.posY + 1.0D, this.mob.posZ + 1.0D).expand(range, 10.0D, range);
            List nearby = this.mob.world.getEntitiesOfType(this.mob.getClass(), around);
            Iterator iterator = nearby.iterator();
            while (iterator.hasNext()) {
                Creature other = (Creature) iterator.next();
                if (other != this.mob && other.getAttackTarget() == null && !this.isExcluded(other)) {
                    other.setAttackTarget(attacker);
                }
            }
        }
        super.start();
    }

    private boolean isExcluded(Creature other) {
        for (Class type : this.excludedClasses) {
            if (other.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}
