/*
 * Base for goals that send a mob to a nearby block picked by a subclass's isValidPosition test and
 * keep it there for a while. findTarget searches only after a random cooldown in retryTimer has
 * run out, and findPath scans rings of blocks around the mob for the first position that is in
 * range and passes the test. start walks the mob to the top centre of that block and draws a
 * random idle duration. tick counts idleTimer up while the mob is away and down while it is there,
 * and canContinue uses those counts to end the goal.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class Goal extends Goal2 {
    private static final long seed = Bootstrap3.create(0xab6e2e544a31de2aL ^ 0x9789959b3445fc62L, 0xd10e85a3544bf3c8L ^ 0x198ed3cfafe69ccL, MethodHandles.lookup().lookupClass()).scale(0xed0f7e60114966d0L ^ 0xed0f97210ad58ba8L);
    public static boolean $assertionsDisabled$;
    private final Mob level;
    private final double speed;
    /**
     * Starts as BlockPos.ZERO and holds the last block accepted by findPath.
     */
    protected BlockPos target;
    protected int retryTimer;
    private int idleDuration;
    /**
     * Ticks spent away minus ticks spent at the target, reset to zero by start.
     */
    private int idleTimer;
    private boolean arrived;
    private int searchRadius;

    @Override
    public boolean canContinue() {
        long j = seed ^ (0x51ecad7f6e1e4109L ^ 0x51ecdd4f9575ae29L);
        // Ends after a net 1200 ticks without arriving, or once the mob has spent more than
        // idleDuration net ticks at the target, which drives idleTimer below its negative.
        if (this.idleTimer < (-this.idleDuration) || this.idleTimer > 1200) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        if (!isValidPosition(this.level.world, this.target)) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return true;
    }

    @Override
    public void clearTarget() {
    }

    protected boolean hasArrived() {
        return this.arrived;
    }

    private boolean findPath() {
        long j = seed ^ (0x50e723930d4bcdbbL ^ 0x50e72abcbf4fefadL);
        int range = this.searchRadius;
        BlockPos origin = new BlockPos(this.level);
        // offsets run 0, 1, -1, 2, -2, ... so nearer positions are tried first
        for (int dy = 0; dy <= 1; dy = dy > 0 ? -dy : 1 - dy) {
            // For ring radius r, dx covers -r to r. Interior columns visit only dz = r and -r,
            // while the two edge columns visit every dz, so only the ring's border is checked:
            // with r = 1 that is 8 blocks, and r = 0 checks just the mob's own column.
            for (int r = 0; r < range; r++) {
                for (int dx = 0; dx <= r; dx = dx > 0 ? -dx : 1 - dx) {
                    for (int dz = dx < r && dx > -r ? r : 0; dz <= r; dz = dz > 0 ? -dz : 1 - dz) {
                        // Because dy takes 0, 1 and -1, the layers searched are one below, level
                        // with, then two below the mob's position.
                        BlockPos vec3 = origin.offset(dx, dy - 1, dz);
                        boolean withinRange = this.level.isWithinRange(vec3);
                        if ($assertionsDisabled$) {
                            throw null;
                        }
                        // The first block passing both checks wins, so nearer rings and the lower
                        // first layer take precedence.
                        if (withinRange && isValidPosition(this.level.world, vec3)) {
                            this.target = vec3;
                            return true;
                        }
                    }
                }
            }
            if (dy > 0 && $assertionsDisabled$) {
                throw null;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // The 0.5 offsets aim at the block's centre, and the added 1 aims at the space above it.
        this.level.getNavigation().moveTo((float) this.target.getX() + 0.5d, this.target.getY() + 1, (float) this.target.getZ() + 0.5d, this.speed);
        this.idleTimer = 0;
        // The inner draw gives 1200 to 2399, and the outer adds 1200 to a value below that, so the
        // duration spans 1200 to 3598 ticks.
        this.idleDuration = this.level.getRandom().nextInt(this.level.getRandom().nextInt(1200) + 1200) + 1200;
    }

    protected abstract boolean isValidPosition(World flags, BlockPos vec3);

    @Override
    public void tick() {
        long j = seed ^ (0x6ad694f655b8b3bcL ^ 0x6ad6a497ca6ecb87L);
        // A squared distance above 1 means the mob is more than one block from the position given
        // by target.stepY().
        if (this.level.distanceSquaredTo(this.target.stepY()) > 1.0d) {
            this.arrived = false;
            this.idleTimer += 1;
            // Re-issues the move order every 40 ticks while away, so a stalled path is requested
            // again.
            if (this.idleTimer % 40 == 0) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                this.level.getNavigation().moveTo((float) this.target.getX() + 0.5d, this.target.getY() + 1, (float) this.target.getZ() + 0.5d, this.speed);
                if ($assertionsDisabled$) {
                    throw null;
                }
                return;
            }
            return;
        }
        this.arrived = true;
        this.idleTimer -= 1;
    }

    public Goal(Mob mob, double speed, int searchRadius) {
        this.target = BlockPos.ZERO;
        this.level = mob;
        this.speed = speed;
        this.searchRadius = searchRadius;
        setPriority(5);
    }

    @Override
    public boolean findTarget() {
        long j = seed ^ (0xb2509f1781bae18cL ^ 0xb250cdab7dc0080dL);
        // While the cooldown is positive, each call only decrements it and reports no target.
        if (this.retryTimer > 0) {
            this.retryTimer -= 1;
            return false;
        }
        // The cooldown is reset before searching, so even a failed search waits 200 to 399 calls
        // before the next try.
        this.retryTimer = 200;
        this.retryTimer += this.level.getRandom().nextInt(200);
        return findPath();
    }
}
