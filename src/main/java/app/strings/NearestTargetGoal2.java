package app.strings;

public class NearestTargetGoal2 extends TargetNearestGoal {
    private final Animal2 mob;

    public NearestTargetGoal2(Animal2 wolf) {
        super(wolf, Player.class, 8.0F);
        this.mob = wolf;
    }

    @Override
    public boolean findTarget() {
        // Targets the owner whenever there is one; without an owner the goal never starts.
        if (this.mob.hasOwner()) {
            this.target = this.mob.getOwner();
            return true;
        } else {
            return ((int) ((long) 525025712 ^ 525025712) & 1) != 0;
        }
    }
}
