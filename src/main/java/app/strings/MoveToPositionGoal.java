/*
 * Sends a Mob to a random nearby point. findTarget picks and stores the point through
 * PathFinder.findPoint, start sends the mob's navigator there at the set speed, and the goal
 * continues until the path is done. markStopped lets the next findTarget skip the age and random
 * checks.
 */
package app.strings;

public class MoveToPositionGoal extends Goal2 {

    private Mob entity;
    private double speed;
    private int cooldown;
    private boolean stopped;
    private double targetX;
    private double targetY;
    private double targetZ;

    /**
     * The default cooldown of 120 gives a 1-in-120 chance on each unstopped findTarget call.
     */
    public MoveToPositionGoal(Mob entity, double speed) {
        this(entity, speed, 120);
    }

    public MoveToPositionGoal(Mob entity, double speed, int cooldown) {
        this.entity = entity;
        this.speed = speed;
        this.cooldown = cooldown;
        setPriority(1);
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }


    @Override
    public boolean findTarget() {
        // a stopped goal looks for a new position without the tick and random checks
        if(!this.stopped) {
            // Mobs aged 100 or more do not search unless stopped.
            if(this.entity.getAge() >= 100) {
                return false;
            }
            // nextInt(cooldown) is 0 with probability 1/cooldown, so cooldown must be positive or
            // nextInt throws.
            if(this.entity.getRandom().nextInt(this.cooldown) != 0) {
                return false;
            }
        }
        Vector3 pos = PathFinder.findPoint(this.entity, 10, 7);
        if(pos == null) {
            return false;
        }
        this.targetX = pos.x;
        this.targetY = pos.y;
        this.targetZ = pos.z;
        // Clearing stopped makes later searches apply both checks again.
        this.stopped = false;
        return true;
    }


    @Override
    public void start() {
        this.entity.getView().moveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }

    public void markStopped() {
        this.stopped = true;
    }

    @Override
    public boolean canContinue() {
        PathNavigatorBase path = this.entity.getView();
        if(!path.isPathDone()) {
            return true;
        }
        return false;
    }

}
