/*
 * Sends a mob back toward its home area when it has strayed outside it. Flags.inactiveFlag() is
 * read fresh in both findTarget and canContinue, and its value changes the behaviour. When it is
 * zero, findTarget refuses while the mob is already in range and otherwise stores a point from
 * PathFinder.findPointNear, which start passes to navigation. canContinue then holds while that
 * path is unfinished.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MoveToPointGoal extends Goal2 {
    private static final long seed = Bootstrap3.create(0xb6afe863ae6c2039L ^ 0xab74719f992ce353L, 0x51515852bd411e22L ^ 0xd74779d9383a936aL, MethodHandles.lookup().lookupClass()).scale(0xc9b465d9fc9a51fcL ^ 0xc9b40d8aeea754d1L);
    public static boolean $assertionsDisabled$;
    private Mob level;
    private double targetX;
    private double targetZ;
    private double speed;
    private double targetY;

    @Override
    public boolean findTarget() {
        long j = seed ^ (0x649a3bd95f6156a4L ^ 0x649a21573e013b96L);
        int w = Flags.inactiveFlag();
        // A mob inside its home range does not start this goal when the flag is zero.
        if (w == 0 && this.level.isWithinRange(new BlockPos(this.level))) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return false;
        }
        BlockPos position = this.level.getTarget();
        // Asks for a point toward the mob's home position, with 16 and 7 passed as search
        // limits.
        Vector3 findPointNear = PathFinder.findPointNear(this.level, 16, 7, new Vector3(position.getX(), position.getY(), position.getZ()));
        // With a nonzero flag the stored point is left untouched and true is returned, so start
        // reuses earlier coordinates, which are zero on a new instance.
        if (w == 0) {
            if (findPointNear == null) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                return false;
            }
            this.targetX = findPointNear.x;
            this.targetY = findPointNear.y;
            this.targetZ = findPointNear.z;
        }
        return true;
    }

    @Override
    public void start() {
        this.level.getNavigation().moveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }

    @Override
    public boolean canContinue() {
        long j = seed ^ (0xff43723a7c4b7108L ^ 0xff434a381a3a1a9bL);
        int w = Flags.inactiveFlag();
        boolean done = this.level.getNavigation().isPathDone();
        // With a nonzero flag the goal continues exactly when navigation reports the path as done.
        if (w != 0) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return done;
        }
        if (done) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return true;
    }

    public MoveToPointGoal(Mob mob, double speed) {
        this.level = mob;
        this.speed = speed;
        setPriority(1);
    }
}
