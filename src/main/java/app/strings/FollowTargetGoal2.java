/*
 * Moves a mob toward a reachable point near its current attack target. findTarget reads that
 * target, rejects it when it is absent or farther than reachDistance, and stores a point that
 * PathFinder.findPointNear returns near the target's position. start then hands the stored point
 * to the mob's navigation. canContinue keeps the goal running only while a path is still in
 * progress, the target is alive and it stays within reach.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FollowTargetGoal2 extends Goal2 {
    private static final long seed = Bootstrap3.create(0x1518fdbe84ab3f42L ^ 0x5e08332fa9174dc3L, 0x6276e7ce02483636L ^ 0xc3bde439752f4ef6L, MethodHandles.lookup().lookupClass()).scale(0xef97129db6af54fbL ^ 0xef978c14a3c2401aL);
    public static boolean $assertionsDisabled$;
    private Mob level;
    private LivingEntity target;
    private double targetX;
    private double targetZ;
    private double speed;
    private double targetY;
    /**
     * Used squared against squared entity distances, so a value of 4.0 allows a squared distance
     * of up to 16.
     */
    private float reachDistance;

    @Override
    public void start() {
        this.level.getNavigation().moveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }

    public FollowTargetGoal2(Mob mob, double speed, float reachDistance) {
        this.level = mob;
        this.speed = speed;
        this.reachDistance = reachDistance;
        setPriority(1);
    }

    @Override
    public boolean findTarget() {
        long j = seed ^ (0x3f72de6344eec5adL ^ 0x3f7290160c57048bL);
        this.target = this.level.getAttackTarget();
        if ($assertionsDisabled$) {
            throw null;
        }
        if (this.target == null) {
            return false;
        }
        // A target at exactly reachDistance passes this check but fails the strict comparison in
        // canContinue.
        if (this.target.getDistanceSqToEntity(this.level) > this.reachDistance * this.reachDistance) {
            return false;
        }
        Vector3 findPointNear = PathFinder.findPointNear(this.level, 16, 7, new Vector3(this.target.posX, this.target.posY, this.target.posZ));
        // A null point means no spot was found near the target, so the goal does not start.
        if (findPointNear == null) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return false;
        }
        this.targetX = findPointNear.x;
        this.targetY = findPointNear.y;
        this.targetZ = findPointNear.z;
        return true;
    }

    @Override
    public void clearTarget() {
        this.target = null;
    }

    @Override
    public boolean canContinue() {
        long j = seed ^ (0x1839c787800fdee5L ^ 0x1839ab7ecfa71962L);
        // The target is dereferenced below, so this expects a target stored by an earlier
        // successful findTarget.
        if (this.level.getNavigation().isPathDone()) {
            return false;
        }
        if (!this.target.isAlive()) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        if (!(this.target.getDistanceSqToEntity(this.level) < (this.reachDistance * this.reachDistance))) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return true;
    }
}
