/*
 * Finds the nearest entity of targetClass within range and keeps the creature looking at it.
 * findTarget succeeds at random with probability chance, and start sets a cooldown of 40 to 79
 * ticks. tick turns the head and counts down, and canContinue ends the goal once the target dies,
 * leaves range or the cooldown runs out.
 */
package app.strings;

public class TargetNearestGoal extends Goal2 {

    protected Creature entity;
    protected LivingEntity target;
    protected Class targetClass;
    protected float range;
    private float chance;
    private int cooldown;

    public TargetNearestGoal(Creature creature, Class targetClass, float range, float chance) {
        this.entity = creature;
        this.targetClass = targetClass;
        this.range = range;
        this.chance = chance;
        setPriority(2);
    }

    public TargetNearestGoal(Creature creature, Class targetClass, float range) {
        this.entity = creature;
        this.targetClass = targetClass;
        this.range = range;
        this.chance = 0.02F;
        setPriority(2);
    }

    @Override
    public boolean findTarget() {
        if(this.entity.getRandom().nextFloat() >= this.chance) {
            return false;
        }
        if(this.entity.getAttackTarget() != null) {
            target = this.entity.getAttackTarget();
        }
        // Players are found with getClosestPlayer. Other classes are searched in the bounding box
        // grown by range horizontally and by 3 vertically.
        if(this.targetClass == Player.class) {
            target = this.entity.world.getClosestPlayer((LivingEntity) this.entity, (double) this.range);
        } else {
            target = this.entity.world.findNearestEntity(this.targetClass, this.entity.getBoundingBox().expand((double) this.range, 3.0D, (double) this.range),
                    this.entity);
        }
        return target != null;
    }

    @Override
    public void start() {
        // nextInt(40) gives 0 to 39, so the looking lasts 40 to 79 ticks.
        this.cooldown = 40 + this.entity.getRandom().nextInt(40);
    }

    @Override
    public void clearTarget() {
        this.target = null;
    }

    @Override
    public void tick() {
        // tick and canContinue both use target, so they rely on findTarget having returned true.
        this.entity.getLookHelper()
                .lookAt(this.target.posX, this.target.posY + this.target.getEyeHeight(), this.target.posZ,
                        10.0F, this.entity.getVerticalFaceSpeed());
        --this.cooldown;
    }

    @Override
    public boolean canContinue() {
        if(!this.target.isAlive()) {
            return false;
        }
        else if(this.entity.getDistanceSqToEntity(this.target) > this.range * this.range) {
            return false;
        }
        else {
            if(this.cooldown > 0) {
                return true;
            }
            else {
                return false;
            }
        }
    }

}
