/*
 * A leap goal: when the attack target is at a middling distance and the mob is on the ground, a
 * random roll lets start fling it toward the target. The goal keeps running while the mob is
 * airborne.
 */
package app.strings;

public class MoveTowardsTargetGoal extends Goal2 {
    Creature mob;
    LivingEntity target;
    float speed;

    public MoveTowardsTargetGoal(Creature pathfinderMob, float float2) {
        this.mob = pathfinderMob;
        this.speed = float2;
        this.setPriority(5);
    }

    @Override
    public boolean findTarget() {
        this.target = this.mob.getAttackTarget();
        if (this.target == null) {
            return ((int) ((long) -381511040 ^ -381511040) & 1) != 0;
        } else {
            double d0 = this.mob.getDistanceSqToEntity(this.target);
            // Squared distance, so the window is 2 to 4 blocks; a target 3 away gives 9 and
            // passes.
            if (d0 >= 4.0 && d0 <= 16.0) {
                return this.mob.onGround && this.mob.getRandom().nextInt((int) ((long) 1858831851 ^ 1858831854)) == 0;
            } else {
                return false;
            }
        }
    }

    @Override
    public void start() {
        double d0 = this.target.posX - this.mob.posX;
        double d1 = this.target.posZ - this.mob.posZ;
        float f = MathUtil.sqrt(d0 * d0 + d1 * d1);
        // Push horizontally toward the target and set the vertical motion
        this.mob.motionX += d0 / f * 0.5 * 0.800000011920929 + this.mob.motionX * 0.20000000298023224;
        this.mob.motionZ += d1 / f * 0.5 * 0.800000011920929 + this.mob.motionZ * 0.20000000298023224;
        // speed is used as the upward velocity, not a horizontal speed.
        this.mob.motionY = this.speed;
    }

    @Override
    public boolean canContinue() {
        return !this.mob.onGround;
    }
}
