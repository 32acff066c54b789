/*
 * Drives a creature toward its current attack target and strikes it in melee. findTarget copies
 * the creature's attack target into target, tick steers and attacks, and canContinue ends the task
 * when the target dies or moves beyond 15 blocks (225 squared), re-reading the target once the
 * path is finished. tick and canContinue dereference target, so they rely on findTarget having
 * returned true first.
 */
package app.strings;

public class ApproachAttackTask extends Goal2 {
    Creature context;

    LivingEntity target;

    World navigator;

    int attackTimer;

    public ApproachAttackTask(Creature mob) {
        this.context = mob;
        this.navigator = mob.world;
        this.setPriority(3);
    }

    @Override
    public boolean canContinue() {
        if(!this.target.isAlive() || this.context.getDistanceSqToEntity(this.target) > 225.0D) {
            return false;
        } else if(this.context.getView().isPathDone()) {
            return this.findTarget();
        } else {
            return true;
        }
    }

    @Override
    public boolean findTarget() {
        LivingEntity candidate = this.context.getAttackTarget();
        if(candidate == null) {
            return false;
        } else {
            this.target = candidate;
            return true;
        }
    }

    @Override
    public void clearTarget() {
        this.target = null;
        this.context.getView().clearPath();
    }

    @Override
    public void tick() {
        this.context.getLookHelper().lookAt(this.target, 30.0F, 30.0F);
        // Reach is twice the creature's width, squared: a width of 0.6 gives 1.2 * 1.2 = 1.44.
        double reachSq = (double) (this.context.width * 2.0F * this.context.width * 2.0F);
        double distanceSq = this.context.getDistanceSq(this.target.posX, this.target.getBoundingBox().minY, this.target.posZ);
        double speed = 0.8D;
        // Speed is 1.33 only between reach and 4 blocks (16 squared). Anything else under 15
        // blocks, including inside reach, gets 0.6, and 0.8 applies only beyond that.
        if(distanceSq > reachSq && distanceSq < 16.0D) {
            speed = 1.33D;
        } else if(distanceSq < 225.0D) {
            speed = 0.6D;
        }

        this.context.getView().setPathToEntity(this.target, speed);
        // The timer floors at zero and a hit resets it to 20, so attacks come at most once every
        // 20 ticks while in reach.
        this.attackTimer = Math.max(this.attackTimer - 1, 0);
        if(distanceSq <= reachSq) {
            if(this.attackTimer <= 0) {
                this.attackTimer = 20;
                this.context.attackEntityAsMob((Entity2) this.target);
            }
        }
    }
}
