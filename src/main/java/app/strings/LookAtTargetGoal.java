/*
 * During daytime the mob occasionally picks the nearest Animal2 close by and stares at it until a
 * countdown set in start runs out. The variant flag is set on start and reset in clearTarget.
 */
package app.strings;

public class LookAtTargetGoal extends Goal2 {
     private EntityBat mob;
     private Animal2 target;
     private int timer;

    public LookAtTargetGoal(EntityBat EntityBat) {
        this.mob = EntityBat;
        this.setPriority(3);
    }

    @Override
    public void start() {
        this.timer = (int) ((long) 1189043936 ^ 1189044080);
        this.mob.setVariant((int) ((long) -2050291246 ^ -2050291245) != 0);
    }

    @Override
    public boolean canContinue() {
        return this.timer > 0;
    }

    @Override
    public void tick() {
        // The target comes from findTarget, which must succeed before start and tick run.
        this.mob.getLookHelper().lookAt(this.target, 30.0F, 30.0F);
        // Once the timer reaches zero, canContinue ends the goal.
        --this.timer;
    }

    @Override
    public boolean findTarget() {
        if (!this.mob.world.isDaytime()) {
            return ((int) ((long) 103835693 ^ 103835693) & 1) != 0;
        } else if (this.mob.getRandom().nextInt((int) ((long) 2009994133 ^ 2009992405)) != 0) {
            return false;
        } else {
            // The search box grows 6 horizontally and 2 vertically around the mob.
            this.target = (Animal2) this.mob.world.findNearestEntity(Animal2.class, this.mob.getBoundingBox().expand(6.0, 2.0, 6.0), this.mob);
            return this.target != null;
        }
    }

    @Override
    public void clearTarget() {
        this.mob.setVariant((int) ((long) -1957228900 ^ -1957228900) != 0);
        this.target = null;
    }
}
