/*
 * While the villager is trading, the goal targets the partner from getScene; otherwise it does not
 * start. The player class and 8.0 range go only to the superclass.
 */
package app.strings;

public class NearestTargetGoal2 extends TargetNearestGoal {
    private final EntityVillager mob;

    public NearestTargetGoal2(EntityVillager wolf) {
        super(wolf, Player.class, 8.0F);
        this.mob = wolf;
    }

    @Override
    public boolean findTarget() {
        if (this.mob.isTrading()) {
            this.target = this.mob.getScene();
            return true;
        } else {
            return ((int) ((long) 525025712 ^ 525025712) & 1) != 0;
        }
    }
}
