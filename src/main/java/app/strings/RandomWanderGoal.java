/*
 * Despite its name, it only turns the head: on a 2% roll per check, start picks a random
 * horizontal direction and a countdown. tick then keeps the mob looking one block away that way,
 * at eye height, until the countdown passes zero.
 */
package app.strings;

public class RandomWanderGoal extends Goal2 {
    private Creature mob;
    private double offsetX;
    private double offsetZ;
    private int cooldown;

    public RandomWanderGoal(Creature pathfinderMob) {
        this.mob = pathfinderMob;
        this.setPriority(3);
    }

    @Override
    public boolean findTarget() {
        float f = this.mob.getRandom().nextFloat();
        if (f < 0.02F) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        // A uniform angle over a full circle; cos and sin give a unit-length offset.
        double d = 6.283185307179586 * this.mob.getRandom().nextDouble();
        this.offsetX = Math.cos(d);
        this.offsetZ = Math.sin(d);
        this.cooldown = 20 + this.mob.getRandom().nextInt((int) ((long) 1000409981 ^ 1000409961));
    }

    @Override
    public boolean canContinue() {
        // Using >= 0 runs one tick more than the cooldown value.
        return this.cooldown >= 0;
    }

    @Override
    public void tick() {
        --this.cooldown;
        this.mob.getLookHelper().lookAt(this.mob.posX + this.offsetX, this.mob.posY + this.mob.getEyeHeight(), this.mob.posZ + this.offsetZ, 10.0F, this.mob.getVerticalFaceSpeed());
    }
}
