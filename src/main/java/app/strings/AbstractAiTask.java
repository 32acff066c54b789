/*
 * Base class for a mob's targeting goal. It decides whether a living entity may be attacked, keeps
 * checking during pursuit whether the current target is still valid, and can cache whether a path
 * reaches the target. start() zeroes the sight-loss counter, the cached path state and the repath
 * countdown that canContinue and canStart then build on. canAttack is a static filter on liveness,
 * class, team, pet ownership, invulnerable players and visibility. canStart combines it with a
 * home-range check and the path cache, which isWithinReach refills, while canContinue re-applies
 * team, chase range, sight and invulnerability rules on every call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAiTask extends Goal2 {
    protected final Mob mob;
    /**
     * Counts consecutive canContinue calls in which requireSight is set and the target is out of
     * sight; a sighting resets it to 0, and pursuit ends once it exceeds 60.
     */
    private int ticks;
    private static final long key = Bootstrap3.create(0xfd4c14fd1903931fL ^ 0xb87d1653168ba73aL, 0x4af82a2ff67f2885L ^ 0x7b6cb6d51cf3b126L, MethodHandles.lookup().lookupClass()).scale(0xaf00a7f92d742732L ^ 0xaf000b9d01347b3bL);
    public static boolean assertionsDisabled;
    /**
     * When true, canContinue tracks line of sight, and canStart passes this as canAttack's
     * visibility-check flag.
     */
    protected boolean requireSight;
    // 0 = not checked yet, 1 = reachable, 2 = unreachable
    private int pathState;
    /**
     * Enables the reachability cache in canStart; the two-argument constructor sets it false.
     */
    private boolean canTrack;
    /**
     * Counts down canStart calls until pathState is cleared; isWithinReach refills it to 10 plus a
     * random offset.
     */
    private int repathTimer;

    /**
     * Resets pathState, repathTimer and ticks to 0, so the first canStart call afterwards
     * recomputes reachability.
     */
    @Override
    public void start() {
        long signature = (long) (int) 1585946640;
        this.pathState = (int) ((long) (int) 1585946640 ^ signature);
        long signature2 = (long) (int) -1496575565;
        this.repathTimer = (int) ((long) (int) -1496575565 ^ signature2);
        long signature3 = (long) (int) 824486055;
        this.ticks = (int) ((long) (int) 824486055 ^ signature3);
    }

    public AbstractAiTask(Mob mob, boolean requireSight, boolean canTrack) {
        this.mob = mob;
        this.requireSight = requireSight;
        this.canTrack = canTrack;
    }

    /**
     * Returns its argument unchanged so catch blocks can write throw rethrow(e).
     */
    private static PayloadException rethrow(PayloadException ex) {
        return ex;
    }

    /**
     * Returns false on a null target, on from itself, a dead entity, a class from rejects, a
     * shared team, a co-owned pet or the pet's owner, an invulnerable player when canSeeOnly is
     * false, or, when canSeeBehindBlocks is set, an entity from's sensing cannot see; otherwise
     * true.
     */
    public static boolean canAttack(Creature from, LivingEntity entity, boolean canSeeOnly, boolean canSeeBehindBlocks) {
        long decodedKey = key ^ (0x9689fcf098427c7cL ^ 0x9689d852a3efaab0L);
        int executionFlags = Flags.current();
        try {
            if (executionFlags == 0) {
                if (entity == null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return (int) ((long) (int) 1670125668 ^ (long) (int) 1670125668) != 0;
                }
                if (entity == from) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return (int) ((long) (int) 2043127227 ^ (long) (int) 2043127227) != 0;
                }
            }
        } catch (PayloadException e2) {
            throw rethrow(e2);
        }
        boolean alive = entity.isAlive();
        if (executionFlags == 0) {
            if (!alive) {
                if (assertionsDisabled) {
                    throw null;
                }
                return (int) ((long) (int) -792849520 ^ (long) (int) -792849520) != 0;
            }
            // Continues only when canAttackClass returns true for the entity's runtime class.
            alive = from.canAttackClass(entity.getClass());
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (!alive) {
            return (int) ((long) (int) -1677508597 ^ (long) (int) -1677508597) != 0;
        }
        ProgressCriterion sourceRoot = from.getTeam();
        ProgressCriterion entityRoot = entity.getTeam();
        // With a nonzero executionFlags, every check above was skipped and the method ends here
        // with false.
        if (executionFlags != 0) {
            return (int) ((long) (int) -1192094281 ^ (long) (int) -1192094281) != 0;
        }
        // A target on the same team is refused. A source without a team skips this, so two
        // entities without teams are never treated as teammates.
        if (sourceRoot != null) {
            if (assertionsDisabled) {
                throw null;
            }
            if (entityRoot == sourceRoot) {
                return (int) ((long) (int) -1192094281 ^ (long) (int) -1192094281) != 0;
            }
        }
        try {
            // Only a pet with a non-empty owner id gets the owner checks; an ownerless pet or any
            // other creature falls through to the player check instead.
            boolean z = from instanceof Pet;
            if (z) {
                if (assertionsDisabled) {
                    throw null;
                }
                z = StringUtils.isNotEmpty(((Pet) from).getOwnerId());
            }
            if (z) {
                // Two pets with the same owner id never target each other, and a pet never targets
                // its own owner entity.
                if (entity instanceof Pet && ((Pet) from).getOwnerId().equals(((Pet) entity).getOwnerId())) {
                    return (int) ((long) (int) 2096646213 ^ (long) (int) 2096646213) != 0;
                }
                if (entity == ((Pet) from).getOwnerEntity()) {
                    return (int) ((long) (int) 143935486 ^ (long) (int) 143935486) != 0;
                }
            } else if (entity instanceof Player) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Invulnerable players are refused only when canSeeOnly is false; owned pets skip
                // this check entirely.
                if (!canSeeOnly && ((Player) entity).abilities.invulnerable) {
                    return (int) ((long) (int) -2131268100 ^ (long) (int) -2131268100) != 0;
                }
            }
        } catch (PayloadException e7) {
            throw rethrow(e7);
        }
        // Runs only when canSeeBehindBlocks is true; a failed visibility check refuses the target.
        if (canSeeBehindBlocks) {
            if (assertionsDisabled) {
                throw null;
            }
            if (!from.getSensing().checkVisible(entity)) {
                return (int) ((long) (int) 1116265897 ^ (long) (int) 1116265897) != 0;
            }
        }
        if (assertionsDisabled) {
            throw null;
        }
        return (int) ((long) (int) -1371423653 ^ (long) (int) -1371423654) != 0;
    }

    /**
     * Asks the mob's view for a path and tests whether its top node ends near the target
     * horizontally: the squared offset from the target's floored X and Z must be at most 2.25, so
     * integer offsets (1,1) pass with 2 and (2,0) fail with 4. Height is ignored; with no path or
     * no top node it returns false.
     */
    private boolean isWithinReach(LivingEntity entity) {
        long decodedKey = key ^ (0x2b66487210fa1d88L ^ 0x2b662314214a8848L);
        long signature = (long) (int) -843961619;
        // Each call refills the countdown to 10 plus a value drawn from the mob's random source
        // with bound 5, so reachability is recomputed no sooner than the tenth following canStart
        // call.
        this.repathTimer = ((int) ((long) (int) -843961625 ^ signature)) + this.mob.getRandom().nextInt((int) ((long) (int) -720590976 ^ (long) (int) -720590971));
        Path path = this.mob.getView().pathToEntity(entity);
        if (path == null) {
            return (int) ((long) (int) -1822163378 ^ (long) (int) -1822163378) != 0;
        } else {
            PathNode point = path.top();
            if (point == null) {
                return (int) ((long) (int) -14936684 ^ (long) (int) -14936684) != 0;
            } else {
                int dx = point.x - MathHelper.floorDouble(entity.posX);
                int dz = point.z - MathHelper.floorDouble(entity.posZ);
                int flag;
                if (dx * dx + dz * dz <= 2.25) {
                    flag = (int) ((long) (int) 410097592 ^ (long) (int) 410097593);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return flag != 0;
                }
                flag = (int) ((long) (int) -1235290622 ^ (long) (int) -1235290622);
                return flag != 0;
            }
        }
    }

    @Override
    public boolean canContinue() {
        long decodedKey = key ^ (0xa721ac23e2e90d4eL ^ 0xa721df5c80f12452L);
        LivingEntity target = this.mob.getAttackTarget();
        if (target == null) {
            return (int) ((long) (int) 1198391659 ^ (long) (int) 1198391659) != 0;
        } else if (!target.isAlive()) {
            return (int) ((long) (int) 290807918 ^ (long) (int) 290807918) != 0;
        } else {
            ProgressCriterion rv1 = this.mob.getTeam();
            ProgressCriterion rv2 = target.getTeam();
            // Being on the target's team ends pursuit, matching canAttack.
            if (rv1 != null && rv2 == rv1) {
                if (assertionsDisabled) {
                    throw null;
                }
                return (int) ((long) (int) -1719980040 ^ (long) (int) -1719980040) != 0;
            }
            double maximumChaseDistance = this.getMaxRange();
            // Squared distances are compared to avoid a square root; with the default range of 16
            // the limit is 256.
            if (this.mob.getDistanceSqToEntity(target) > maximumChaseDistance * maximumChaseDistance) {
                return (int) ((long) (int) 1516201496 ^ (long) (int) 1516201496) != 0;
            }
            if (this.requireSight) {
                // A sighting resets the loss counter, so only an unbroken run of unseen calls ends
                // pursuit.
                if (this.mob.getSensing().checkVisible(target)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    long blue = (long) (int) -239790685;
                    this.ticks = (int) ((long) (int) -239790685 ^ blue);
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    long blue2 = (long) (int) -592224329;
                    this.ticks += (int) ((long) (int) -592224330 ^ blue2);
                    // The counter must exceed 60, so the 61st consecutive unseen call is the first
                    // to give up.
                    if (this.ticks > (int) ((long) (int) -889615789 ^ (long) (int) -889615761)) {
                        return (int) ((long) (int) -1248533390 ^ (long) (int) -1248533390) != 0;
                    }
                }
            }
            if (target instanceof Player) {
                if (((Player) target).abilities.invulnerable) {
                    return (int) ((long) (int) -325156177 ^ (long) (int) -325156177) != 0;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            int flag = (int) ((long) (int) 1642981371 ^ (long) (int) 1642981370);
            if (assertionsDisabled) {
                throw null;
            }
            return flag != 0;
        }
    }

    /**
     * Uses the mob's follow-range attribute, falling back to 16.0 when the mob has no such
     * attribute; subclasses may override it.
     */
    protected double getMaxRange() {
        long decodedKey = key ^ (0xb9ef57f59d3d2d85L ^ 0xb9ef7f8a08aaee51L);
        IAttributeInstance attribute = this.mob.getAttribute(Attributes3.followRange);
        if (attribute == null) {
            if (assertionsDisabled) {
                throw null;
            }
            return 16.0;
        } else {
            return attribute.getValue();
        }
    }

    /**
     * Builds the goal with path tracking disabled.
     */
    public AbstractAiTask(Mob mob, boolean requireSight) {
        this(mob, requireSight, (int) ((long) (int) -836050623 ^ (long) (int) -836050623) != 0);
    }

    @Override
    public void clearTarget() {
        this.mob.setAttackTarget(null);
    }

    /**
     * Accepts a new target only if canAttack passes, the target's block position lies within the
     * mob's range, and, when canTrack is set, the cached reachability is not unreachable.
     */
    protected boolean canStart(LivingEntity target, boolean canSeeBehindBlocks) {
        long decodedKey = key ^ (0xa8e10f25079a9bc2L ^ 0xa8e1544045eb5d54L);
        // This method's canSeeBehindBlocks is passed as canAttack's canSeeOnly, and requireSight
        // as canAttack's visibility-check flag.
        if (!canAttack(this.mob, target, canSeeBehindBlocks, this.requireSight)) {
            return (int) ((long) (int) 910860089 ^ (long) (int) 910860089) != 0;
        } else if (!this.mob.isWithinRange(new BlockPos(target))) {
            return (int) ((long) (int) -1867062997 ^ (long) (int) -1867062997) != 0;
        } else {
            if (this.canTrack) {
                long state = (long) (int) 129110209;
                this.repathTimer -= (int) ((long) (int) 129110208 ^ state);
                // When the countdown runs out, the cache is cleared so the block below recomputes
                // it; right after start() the countdown is 0, so the first call takes it to -1 and
                // recomputes.
                if (this.repathTimer <= 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.pathState = (int) ((long) (int) 1101529994 ^ (long) (int) 1101529994);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // 0 means unknown; isWithinReach's answer is stored as 1 for reachable or 2 for
                // unreachable.
                if (this.pathState == 0) {
                    int r3;
                    if (this.isWithinReach(target)) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        r3 = (int) ((long) (int) -1515836430 ^ (long) (int) -1515836429);
                        if (assertionsDisabled) {
                            throw null;
                        }
                    } else {
                        r3 = (int) ((long) (int) -449403075 ^ (long) (int) -449403073);
                    }
                    this.pathState = r3;
                }
                // A cached unreachable state refuses the target until the countdown next clears
                // it.
                if (this.pathState == (int) ((long) (int) 1324414309 ^ (long) (int) 1324414311)) {
                    return (int) ((long) (int) -766743349 ^ (long) (int) -766743349) != 0;
                }
            }
            // Every check passed, so the target is accepted.
            return (int) ((long) (int) -943470003 ^ (long) (int) -943470004) != 0;
        }
    }
}
