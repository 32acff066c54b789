/*
 * Defines a large flying undead boss creature with three firing points. The centre point follows
 * the AI attack target, and two side points choose their own targets. Their target ids live in
 * synced slots 17 to 19, and slot 20 holds a spawn countdown. Each AI tick, prepareGoals either
 * runs that countdown (healing, then exploding when it ends) or handles side-point targeting,
 * random volleys, block breaking after damage and slow regeneration. onLivingUpdate then steers
 * flight toward the centre target, turns the side points and emits particles. Tag and game-rule
 * names are resolved lazily from encrypted strings through cached call sites.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Its attack method fires from the centre point; damage acceptance, spawn countdown and flight are
 * all overridden below.
 */
public class RegisteredType16 extends Animal2 implements Attacker, Spawnable {

    /**
     * Current pitch of side points 1 and 2, stored at index slot minus 1; approachAngle changes it
     * by at most 40 degrees per tick.
     */
    private float[] pitchAngles = new float[2];
    /**
     * Current yaw of side points 1 and 2; it turns by at most 10 degrees per tick.
     */
    private float[] yawAngles = new float[2];
    /**
     * Previous-tick copies of pitchAngles and yawAngles, refreshed at the start of each
     * onLivingUpdate before new angles are computed.
     */
    private float[] prevPitch = new float[2];
    private float[] prevYaw = new float[2];
    /**
     * Tick at or after which each side point may act again; a shot pushes it 40 to 59 ticks ahead,
     * any other pass 10 to 19.
     */
    private int[] nextEventTicks = new int[2];
    /**
     * Per side point, eligible passes since its last shot; past 15 on Normal or Hard it fires a
     * random volley, and every accepted hit adds 3 to each.
     */
    private int[] eventCounters = new int[2];
    /**
     * Ticks left before the block-breaking pass; the first accepted hit sets it to 20, and later
     * hits do not reset it while it is still counting.
     */
    private int attackCooldown;
    /**
     * Accepts only living entities whose mob type is not undead; it is shared by the creature
     * target goal and the side-point search.
     */
    private static final Predicate targetFilter;

    /**
     * Full health, a 0.9 by 3.5 box, fire immunity and swimming navigation. Floating has the top
     * goal priority and random wandering the lowest. The target selector runs GoalDefendVillage
     * before a Creature search filtered by targetFilter.
     */
    public RegisteredType16(World flags) {
        super(flags);
        
        this.setHealth(this.getMaxHealth());
        this.setSize(0.9F, 3.5F);
        this.isImmuneToFire = true;
        
        ((NavigatorHolder)this.getNavigator()).setSwims(true);
        this.goalSelector.addGoal(0, new GoalFloat(this));
        this.goalSelector.addGoal(2, new WanderGoal(this, 1.0D, 40, 20.0F));
        this.goalSelector.addGoal(5, new MoveToPositionGoal(this, 1.0D));
        this.goalSelector.addGoal(6, new TargetNearestGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomWanderGoal(this));
        this.targetSelector.addGoal(1, new GoalDefendVillage(this, false, new Class[0]));
        this.targetSelector.addGoal(2, new TargetSearchTask(this, Creature.class, 0, false, false, targetFilter));
        this.experienceValue = 50;
    }

    /**
     * Writes a target id into synced slot 17 + index: index 0 is the centre point, 1 and 2 the
     * side points. Index 3 would land on the countdown at 20.
     */
    public void setDataIndexed(int index, int value) {
        this.dataWatcher.update(17 + index, Integer.valueOf(value));
    }

    /**
     * Reads the id written by setDataIndexed; 0 means no target.
     */
    public int getTargetEntityId(int index) {
        return this.dataWatcher.getInt(17 + index);
    }

    /**
     * Sets the countdown in slot 20; any value above 0 blocks almost all damage and replaces
     * normal AI in prepareGoals.
     */
    public void setDataInt(int entityId) {
        this.dataWatcher.update(20, Integer.valueOf(entityId));
    }

    public int getStateValue() {
        return this.dataWatcher.getInt(20);
    }

    /**
     * Registers the four synced integers at 17 to 20 with 0; they must exist before any getter or
     * setter above touches them.
     */
    @Override
    protected void entityInit() {
        super.entityInit();
        this.dataWatcher.register(17, new Integer(0));
        this.dataWatcher.register(18, new Integer(0));
        this.dataWatcher.register(19, new Integer(0));
        this.dataWatcher.register(20, new Integer(0));
    }

    /**
     * Returns a string resolved through stringSite2; the key mixes constants with decryptKey, and
     * decrypt turns the first argument into a cache index.
     */
    protected String i_4() {
        return stringSite2(10034, 0x8C5D988B07781E5EL ^ 0xDFBAC416C103B2B9L ^ (decryptKey ^ 0xE1B1A6FC20E7B57FL ^ 0xE1B1A078F59A2512L));
    }

    /**
     * Same scheme as i_4, through stringSite6.
     */
    protected String b_19() {
        return stringSite6(11481, 0x54FFBC0DD3577A7EL ^ 0x6E4E517DFDDEB741L ^ (decryptKey ^ 0x4C14FBD6F4F4E3E4L ^ 0x4C14CFB6883219BFL));
    }

    /**
     * Same scheme, through stringSite5.
     */
    protected String j() {
        return stringSite5(23432, 0xFFF40D27DE3F8306L ^ 0x9E6DAC26554BE232L ^ (decryptKey ^ 0x2DE530E6F813CD59L ^ 0x2DE554B97AADEC5EL));
    }

    /**
     * Saves the countdown so a save during the spawn phase resumes it; the tag name comes from an
     * encrypted string keyed via _dkey.
     */
    @Override
    protected void writeEntityToNBT(CompoundTag tag) {
        long _dkey = decryptKey ^ 0x5CB5BE09BEC4FCF8L ^ 0x5CB59247C89FFB96L;
        super.writeEntityToNBT(tag);
        tag.setInt(stringSite3(16321, 0x1A422684F81C3ADDL ^ 0x7544489ECCE719CBL ^ _dkey), this.getStateValue());
    }

    @Override
    protected void readEntityFromNBT(CompoundTag tag) {
        // Restores slot 20 from a tag whose name is resolved the same way as in writeEntityToNBT.
        long _dkey = decryptKey ^ 0xE0E62CAF27435DB3L ^ 0xE0E65EA7D2F69316L;
        super.readEntityFromNBT(tag);
        this.setDataInt(tag.getInt(stringSite4(5586, 0xC6A845C017C0F7F3L ^ 0x882D5CF4CDAAB73EL ^ _dkey)));
    }

    /**
     * Starts a 220-tick countdown at one third of max health (100 of the base 300); prepareGoals
     * heals 10 on each tenth tick during it, about 22 times before the explosion.
     */
    public void startSpawnPhase() {
        this.setDataInt(220);
        this.setHealth(this.getMaxHealth() / 3.0F);
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        this.getAttribute(Attributes3.maxHealth).setBaseValue(300.0D);
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.6F);
        this.getAttribute(Attributes3.followRange).setBaseValue(40.0D);
    }

    /**
     * Runs once per AI tick in two exclusive modes chosen by slot 20: the countdown, where normal
     * goals do not run, or regular behaviour that begins with super.prepareGoals.
     */
    @Override
    protected void prepareGoals() {
        long _dkey = decryptKey ^ 0xC8392F0DCE36C13AL ^ 0xC83910C2F5CC57F7L;
        int targetId;

        if (this.getStateValue() > 0) {
            // Example: from 220 the value reaches 1 after 219 ticks. On the next tick energy is 0,
            // the power-7 explosion at eye height fires once and 0 is stored, so the following
            // tick enters normal mode.
            int energy = this.getStateValue() - 1;
            if (energy <= 0) {
                // The final flag of createExplosion comes from a game-rule boolean whose name is
                // an encrypted string.
                this.world.createExplosion(this, this.posX, this.posY + (double)this.getEyeHeight(), this.posZ, 7.0F, false, this.world.getGameRules().getBoolean(stringSite0(11762, 0x34C4D30DCE09FA44L ^ 0x8DDE9087F45AC5L ^ _dkey)));
                this.world.playEvent(1013, new BlockPos(this), 0);
            }
            this.setDataInt(energy);
            if (this.ticksExisted % 10 == 0) {
                this.heal(10.0F);
            }
        } else {
            super.prepareGoals();
            // head slots 1 and 2; their timers and counters live at index - 1
            for (int idx = 1; idx < 3; ++idx) {
                // Skips this side point until its scheduled tick; every pass that gets through
                // pushes the schedule 10 to 19 ticks ahead.
                if (this.ticksExisted < this.nextEventTicks[idx - 1]) continue;
                this.nextEventTicks[idx - 1] = this.ticksExisted + 10 + this.random.nextInt(10);
                // Volleys only happen on Normal and Hard. Because the counter is post-incremented,
                // the first volley comes on the 17th eligible pass after a reset (16 before the
                // increment), or earlier if hits added 3s.
                if (this.world.getDifficulty() == Difficulty.NORMAL || this.world.getDifficulty() == Difficulty.HARD) {
                    if (this.eventCounters[idx - 1]++ > 15) {
                        float f2 = 10.0F;
                        float f3 = 5.0F;
                        // Fires toward a random point within 10 blocks horizontally and 5
                        // vertically of the body, using spawnProjectile for slot idx + 1 with the
                        // flag set to true.
                        this.spawnProjectile(idx + 1, MathHelper.randomDoubleRange(this.random, this.posX - (double)f2, this.posX + (double)f2), MathHelper.randomDoubleRange(this.random, this.posY - (double)f3, this.posY + (double)f3), MathHelper.randomDoubleRange(this.random, this.posZ - (double)f2, this.posZ + (double)f2), true);
                        this.eventCounters[idx - 1] = 0;
                    }
                }
                // A stored id is kept only while the entity exists, is alive, is visible and is
                // within 30 blocks (900 is 30 squared). Then it is shot at and the point rests 40
                // to 59 ticks. Otherwise the slot is cleared and a search runs on the next action
                // tick.
                targetId = this.getTargetEntityId(idx);
                if (targetId > 0) {
                    Entity2 target = this.world.getEntityById(targetId);
                    if (target != null && target.isAlive() && this.getDistanceSqToEntity(target) <= 900.0 && this.canEntityBeSeen(target)) {
                        this.attackEntity(idx + 1, (LivingEntity)target);
                        this.nextEventTicks[idx - 1] = this.ticksExisted + 40 + this.random.nextInt(20);
                        this.eventCounters[idx - 1] = 0;
                    } else {
                        this.setDataIndexed(idx, 0);
                    }
                } else {
                    // The box reaches 20 blocks horizontally and 8 vertically and is also filtered
                    // by Predicates2.IS_RIDING. At most 10 random draws are made, and each
                    // rejected candidate is removed so it cannot be drawn again.
                    List<LivingEntity> candidates = this.world.getEntitiesOfType(LivingEntity.class, this.getBoundingBox().expand(20.0D, 8.0D, 20.0D), Predicates.and(targetFilter, Predicates2.IS_RIDING));
                    for (int attempt = 0; attempt < 10 && !candidates.isEmpty(); ++attempt) {
                        LivingEntity picked = candidates.get(this.random.nextInt(candidates.size()));
                        if (picked != this && picked.isAlive() && this.canEntityBeSeen(picked)) {
                            // An invulnerable player ends the search without being stored; any
                            // other visible, living candidate becomes the target.
                            if (picked instanceof Player) {
                                if (!((Player)picked).abilities.invulnerable) {
                                    this.setDataIndexed(idx, picked.getEntityId());
                                }
                                break;
                            }
                            this.setDataIndexed(idx, picked.getEntityId());
                            break;
                        }
                        candidates.remove(picked);
                    }
                }
            }
            // Slot 0 mirrors the AI attack target every tick so onLivingUpdate can steer toward
            // it, and is 0 when there is none.
            if (this.getAttackTarget() != null) {
                this.setDataIndexed(0, this.getAttackTarget().getEntityId());
            } else {
                this.setDataIndexed(0, 0);
            }

            // The cooldown only counts down while positive. The game rule is read only on the tick
            // it reaches 0, so a false rule skips that pass and nothing breaks until another hit
            // sets the timer again.
            if (this.attackCooldown > 0 && --this.attackCooldown == 0 && this.world.getGameRules().getBoolean(stringSite1(30644, 0xAD5E0DE76D433AE0L ^ 0xACBE35488717C026L ^ _dkey))) {
                // Scans a 3 by 3 column from the feet block up to 3 above (36 positions), breaking
                // every non-air block except bedrock, end portal, end portal frame and command
                // block.
                int baseY = MathHelper.floorDouble(this.posY);
                int baseX = MathHelper.floorDouble(this.posX);
                int baseZ = MathHelper.floorDouble(this.posZ);
                boolean found = false;
                for (int dx = -1; dx <= 1; ++dx) {
                    for (int dz = -1; dz <= 1; ++dz) {
                        for (int dy = 0; dy <= 3; ++dy) {
                            int checkX = baseX + dx;
                            targetId = baseY + dy;
                            int checkZ = baseZ + dz;
                            Block block = this.world.getBlockState(new BlockPos(checkX, targetId, checkZ)).getBlock();
                            if (block.getMaterial() == Material.air) continue;
                            if (block == Blocks.bedrock) continue;
                            if (block == Blocks.endPortal) continue;
                            if (block == Blocks.endPortalFrame) continue;
                            if (block == Blocks.commandBlock) continue;
                            // The call is evaluated before the OR, so each block is broken even
                            // after found is already true.
                            found = this.world.destroyBlock(new BlockPos(checkX, targetId, checkZ), true) || found;
                        }
                    }
                }
                // Event 1012 plays once, and only if at least one block broke.
                if (found) {
                    this.world.playEvent((Player) null, 1012, new BlockPos(this), 0);
                }
            }

            // Normal-mode regeneration: 1 health every 20 ticks.
            if (this.ticksExisted % 20 == 0) {
                this.heal(1.0F);
            }
        }
    }

    /**
     * Steering uses slot 0 only on the server. Head angles and particles come from the synced
     * slots on whichever side this runs.
     */
    @Override
    public void onLivingUpdate() {
        long _dkey = decryptKey ^ 0x8EDDC46C0154B2CAL ^ 0x8EDD8B3E17C4EA03L;
        // Cuts vertical speed to 60% each tick, so it decays unless the climb below pushes it back
        // up.
        this.motionY *= 0.6F;
        if (!this.world.isRemote && this.getTargetEntityId(0) > 0) {
            int targetId = this.getTargetEntityId(0);
            Entity2 target = this.world.getEntityById(targetId);
            if (target != null) {
                // Climbs when below the target, or, above half health, when less than 5 blocks
                // above it; at half health or below it only climbs to the target's height.
                // Downward speed is cancelled first, then motion moves 60% of the way toward 0.5
                // upward.
                if (this.posY < target.posY || !this.isLowHealth() && this.posY < target.posY + 5.0) {
                    if (this.motionY < 0.0) {
                        this.motionY = 0.0;
                    }
                    this.motionY += (0.5D - this.motionY) * 0.6F;
                }
                double dx = target.posX - this.posX;
                double dz = target.posZ - this.posZ;
                double planarDist = dx * dx + dz * dz;
                // Steers only beyond 3 blocks (9 squared), blending velocity 60% toward a
                // 0.5-length vector at the target. Example: dx 6, dz 8 gives distance 10 and a
                // desired vector of 0.3, 0.4.
                if (planarDist > 9.0D) {
                    double distance = MathHelper.sqrtOfDouble(planarDist);
                    this.motionX += (dx / distance * 0.5D - this.motionX) * 0.6F;
                    this.motionZ += (dz / distance * 0.5D - this.motionZ) * 0.6F;
                }
            }
        }
        // Above a horizontal speed of about 0.224 (the square root of 0.05), body yaw follows the
        // movement direction; 57.295776 converts radians to degrees.
        if (this.motionX * this.motionX + this.motionZ * this.motionZ > 0.050000000745058060D) {
            this.bodyYaw = (float) Math.atan2(this.motionZ, this.motionX) * 57.295776F - 90.0F;
        }
        super.onLivingUpdate();
        int idx = 0;
        while (idx < 2) {
            this.prevYaw[idx] = this.yawAngles[idx];
            this.prevPitch[idx] = this.pitchAngles[idx];
            ++idx;
        }
        int trackedId = 0;
        // Side points use array index 0 and 1 but synced slots 1 and 2. A found target is aimed at
        // from that point's own position, toward the target's eyes. With no target, yaw drifts
        // back to body yaw and pitch stays unchanged.
        while (trackedId < 2) {
            int targetId = this.getTargetEntityId(trackedId + 1);
            Entity2 target = null;
            if (targetId > 0) {
                target = this.world.getEntityById(targetId);
            }
            if (target != null) {
                double tx = this.getOrbitX(trackedId + 1);
                double ty = this.getOrbitY(trackedId + 1);
                double tz = this.getOrbitZ(trackedId + 1);
                double dx = target.posX - tx;
                double dy = target.posY + (double)target.getEyeHeight() - ty;
                double dz = target.posZ - tz;
                double planarDist = MathHelper.sqrtOfDouble(dx * dx + dz * dz);
                float desiredYaw = (float)(Math.atan2(dz, dx) * 180.0 / 3.141592653589793D) - 90.0F;
                // Pitch is the negated elevation angle over the horizontal distance, so a target
                // above gives a negative pitch.
                float desiredPitch = (float)(-(Math.atan2(dy, planarDist) * 180.0 / 3.141592653589793D));
                this.pitchAngles[trackedId] = this.approachAngle(this.pitchAngles[trackedId], desiredPitch, 40.0F);
                this.yawAngles[trackedId] = this.approachAngle(this.yawAngles[trackedId], desiredYaw, 10.0F);
            } else {
                this.yawAngles[trackedId] = this.approachAngle(this.yawAngles[trackedId], this.yaw, 10.0F);
            }
            ++trackedId;
        }
        // Read once and reused for every point in the loop below.
        boolean lowHealth = this.isLowHealth();

        int orbit = 0;
        // Each of the three points emits smoke with 0.3 Gaussian jitter; at half health or below,
        // each also has a 1 in 4 chance of a tinted spell particle.
        while (orbit < 3) {
            double ox = this.getOrbitX(orbit);
            double oy = this.getOrbitY(orbit);
            double oz = this.getOrbitZ(orbit);
            this.world.spawnParticle(ParticleType.SMOKE_NORMAL, ox + this.random.nextGaussian() * 0.30000001192092896D, oy + this.random.nextGaussian() * 0.30000001192092896D, oz + this.random.nextGaussian() * 0.30000001192092896D, 0.0D, 0.0D, 0.0D, new int[0]);
            if (lowHealth && this.world.random.nextInt(4) == 0) {
                this.world.spawnParticle(ParticleType.SPELL_MOB, ox + this.random.nextGaussian() * 0.30000001192092896D, oy + this.random.nextGaussian() * 0.30000001192092896D, oz + this.random.nextGaussian() * 0.30000001192092896D, 0.699999988079071D, 0.699999988079071D, 0.5D, new int[0]);
            }
            ++orbit;
        }
        // During the countdown, three extra spell particles per tick are spread over the body's
        // 3.3-block height.
        if (this.getStateValue() > 0) {
            int burst = 0;
            while (burst < 3) {
                this.world.spawnParticle(ParticleType.SPELL_MOB, this.posX + this.random.nextGaussian(), this.posY + this.random.nextFloat() * 3.3F, this.posZ + this.random.nextGaussian(), 0.699999988079071D, 0.699999988079071D, 0.8999999761581421D, new int[0]);
                ++burst;
            }
        }
    }

    /**
     * Refusals return false in order: invulnerability, the secondPiercing source, any source
     * entity of this class, anything but creativePiercing during the countdown, an ArrowEntity
     * source at half health or below, and a non-player living source of the same mob type.
     * Accepted hits start the 20-tick block breaker and add 3 to both volley counters before the
     * parent applies damage.
     */
    @Override
    public boolean attackEntityFrom(ExprNode source, float amount) {
        Entity2 owner;
        long _dkey = decryptKey ^ 0xF32966938D2E8AC3L ^ 0xF32939902384C955L;

        if (this.isEntityInvulnerable(source)) {
            return false;
        }
        if (source == ExprNode.secondPiercing) {
            return false;
        }
        if (source.getEntity() instanceof RegisteredType16) {
            return false;
        }
        if (this.getStateValue() > 0 && source != ExprNode.creativePiercing) {
            return false;
        }
        if (this.isLowHealth() && (owner = source.getEntity()) instanceof ArrowEntity) {
            return false;
        }
        Entity2 directChild = source.getEntity();
        if (directChild != null && !(directChild instanceof Player) && directChild instanceof LivingEntity && ((LivingEntity)directChild).getMobType() == this.getMobType()) {
            return false;
        }
        if (this.attackCooldown <= 0) {
            this.attackCooldown = 20;
        }
        int idx = 0;
        while (idx < this.eventCounters.length) {
            this.eventCounters[idx] += 3;
            ++idx;
        }
        return super.attackEntityFrom(source, amount);
    }

    /**
     * Resets entityAge to 0 on every call in place of the inherited behaviour.
     */
    @Override
    protected void despawnEntity() {
        this.entityAge = 0;
    }

    /**
     * Moves current toward target by their wrapped difference, clamped to plus or minus maxStep.
     * Example: current 0, target 25, step 10 gives 10; target -4 gives -4.
     */
    private float approachAngle(float current, float target, float maxStep) {
        
        float diff = MathHelper.wrapDegreesFloat(target - current);
        if (diff > maxStep) {
            diff = maxStep;
        }
        if (diff < -maxStep) {
            diff = -maxStep;
        }
        return current + diff;
    }

    /**
     * idx is the array index, 0 or 1 for side points 1 and 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public float getHeadPitch(int idx) {
        return this.pitchAngles[idx];
    }

    public float getHeadYaw(int idx) {
        return this.yawAngles[idx];
    }

    // the boss bar reads the name and the health against the maximum
    @Override
    public Node getBounds() {
        return this.getDisplayName();
    }

    @Override
    public float getWidth() {
        return this.getMaxHealth();
    }

    @Override
    public float getHeight() {
        return this.getHealth();
    }

    /**
     * True at or below half, for example 150 of 300. Below half health, flight no longer holds 5
     * blocks above the target, ArrowEntity sources are refused and spell particles appear.
     */
    public boolean isLowHealth() {
        
        return this.getHealth() <= this.getMaxHealth() / 2.0F;
    }

    /**
     * Returns the same packed value whatever delta is.
     */
    @Override
    public int getBrightnessForRender(float delta) {
        return 0xF000F0;
    }

    /**
     * Fixed armor value of 4.
     */
    @Override
    public int getTotalArmorValue() {
        return 4;
    }

    @Override
    public MobType getMobType() {
        return MobType.UNDEAD;
    }

    /**
     * Clears ridingEntity instead of mounting, so this call never leaves it riding anything.
     */
    @Override
    public void mountEntity(Entity2 entity) {
        this.ridingEntity = null;
    }

    /**
     * Ignores every item passed in.
     */
    @Override
    public void addEffect(ListItem item) {
    }

    /**
     * Fires from the centre point at owner; the damage argument is not used.
     */
    @Override
    public void attack(LivingEntity owner, float damage) {
        this.attackEntity(0, owner);
    }

    /**
     * Aims at half the target's eye height. Only the centre point (slot 0) can set the flag, with
     * a 0.1% chance per shot.
     */
    private void attackEntity(int slot, LivingEntity target) {
        long _dkey = decryptKey ^ 0xAEDFDA2AA4DFDD25L ^ 0xAEDF9642C512E226L;
        double tx = target.posX;
        double ty = target.posY + (double)target.getEyeHeight() * 0.5D;
        double tz = target.posZ;
        boolean dual = slot == 0 && this.random.nextFloat() < 0.001F;
        this.spawnProjectile(slot, tx, ty, tz, dual);
    }

    /**
     * Plays event 1014, then launches a Wolf with the vector from the slot's point to the aim
     * point. The position is assigned after construction so the projectile starts at that point.
     */
    private void spawnProjectile(int slot, double tx, double ty, double tz, boolean dual) {
        long _dkey = decryptKey ^ 0xDDD8C76680BF6EC5L ^ 0xDDD8F4C2F2362C23L;
        this.world.playEvent((Player) null, 1014, new BlockPos(this), 0);
        double ox = this.getOrbitX(slot);
        double oy = this.getOrbitY(slot);
        double oz = this.getOrbitZ(slot);
        double dx = tx - ox;
        double dy = ty - oy;
        double dz = tz - oz;
        Wolf projectile = new Wolf(this.world, this, dx, dy, dz);
        if (dual) {
            projectile.setFlag(true);
        }
        projectile.posY = oy;
        projectile.posX = ox;
        projectile.posZ = oz;
        this.world.spawnEntity(projectile);
    }

    /**
     * Slot 0 or below is the body centre. Slot 1 sits 1.3 blocks out at body yaw and slot 2 at yaw
     * plus 180, on the opposite side. Example: yaw 0 puts slot 1 at x + 1.3 and slot 2 at x - 1.3.
     */
    private double getOrbitX(int slot) {
        
        if (slot <= 0) {
            return this.posX;
        }
        float angle = (this.yaw + 180 * (slot - 1)) / 180.0F * 3.1415927F;
        return this.posX + MathHelper.fastCos(angle) * 1.3D;
    }

    /**
     * The centre point is 3 above the feet and the side points 2.2.
     */
    private double getOrbitY(int slot) {
        
        if (slot <= 0) {
            return this.posY + 3.0D;
        }
        return this.posY + 2.2D;
    }

    /**
     * Uses the same angle as getOrbitX with fastSin, giving the z half of the 1.3-radius offset.
     */
    private double getOrbitZ(int slot) {
        
        if (slot <= 0) {
            return this.posZ;
        }
        float angle = (this.yaw + 180 * (slot - 1)) / 180.0F * 3.1415927F;
        return this.posZ + MathHelper.fastSin(angle) * 1.3D;
    }

    /**
     * Drops one netherStar and calls clearHits on the dropped entity when one was created. On the
     * server, each player within 50 blocks horizontally and 100 vertically receives
     * Achievements.killWither.
     */
    @Override
    protected void spawnPages(boolean killedByPlayer, int looting) {
        long _dkey = decryptKey ^ 0x99CEB42A3838E2F4L ^ 0x99CEBBE266015654L;
        Creeper page = this.dropItem(Items.netherStar, 1);
        if (page != null) {
            page.clearHits();
        }
        if (!this.world.isRemote) {
            for (Player player : (List<Player>) this.world.getEntitiesOfType(Player.class, this.getBoundingBox().expand(50.0D, 100.0D, 50.0D))) {
                player.addStat(Achievements.killWither);
            }
        }
    }

    public void C() {
    }

    @Override
    public void fall(float distance, float damageMultiplier) {
    }

    // runtime string decryption state
    private static final Map cipherCache8;

    /**
     * Derived once at class load from Bootstrap3 and this class; every string key is XORed with
     * it, so changing it changes every lookup.
     */
    private static final long decryptKey = Bootstrap3.forClass(0xEE52C2F2B374721DL ^ 0x547E9866B3820C06L,
            0xEE843E23EA7E8EF7L ^ 0x4C3B289519A19099L, MethodHandles.lookup().lookupClass())
            .derive(0x905F0AC40F3267ACL ^ 0x905FD408EB50127AL);

    public static boolean guardOff;

    /**
     * Ciphertexts unpacked by the static initializer, 7 entries, indexed by the value decrypt
     * derives.
     */
    private static final String[] encryptedStrings15;

    /**
     * Lazy plaintext cache parallel to encryptedStrings15; a null entry means not yet decrypted.
     */
    private static final String[] decryptedStrings7;

    /**
     * XORs index with the low 15 bits of key and 2245 to get an array slot. That entry is
     * decrypted once with DES/CBC keyed by the 8 big-endian bytes of key, then cached. Any
     * failure, checked or not, is rethrown unchanged through rethrow.
     */
    private static String decrypt(int index, long key) {
        try {
            index = index ^ (int)(key & 0x7FFFL) ^ 2245;
            if (decryptedStrings7[index] == null) {
                Object[] state;
                try {
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) cipherCache8.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        // Cipher, key factory and IV are created once per thread, then reused on
                        // later calls.
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherCache8.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] raw = new byte[8];
                raw[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; i++) {
                    // Byte i takes bits 63-8i down to 56-8i of key, so raw holds key in big-endian
                    // order.
                    raw[i] = (byte)(key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(raw);
                SecretKey secret = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(2, secret, (IvParameterSpec) state[2]);
                // ISO-8859-1 maps each char 0 to 255 to a single byte, turning the stored string
                // back into ciphertext bytes.
                byte[] inputBytes = encryptedStrings15[index].getBytes("ISO-8859-1");
                decryptedStrings7[index] = decodeUtf(((Cipher) state[0]).doFinal(inputBytes));
            }
            return decryptedStrings7[index];
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    static {
        try {
            cipherCache8 = new HashMap<>(13);
            // The table key is decryptKey XOR two constants; its bytes are laid out exactly as in
            // decrypt.
            long seed = decryptKey ^ 0x9892E39C3658E289L ^ 0x9892A1D97C2F4B08L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; i++) {
                rawKey[i] = (byte)(seed << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(rawKey);
            cipher.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

            String[] strings = new String[7];
            int i = 0;
            // two packed blocks; after the first chunk each chunk is preceded by its length character
            String packed = "";
            int len = "".length();
            int step = 40;
            int k = -1;
            boolean secondBlock = false;
            // k is incremented first, which steps over the length character before every chunk
            // after the first. After a chunk is decrypted, the next character gives the next
            // chunk's length. When a block runs out, the second block starts with a fixed first
            // length of 32.
            while (true) {
                k++;
                String substring = packed.substring(k, k + step);
                // Each decrypted chunk is interned and stored in order of appearance.
                strings[i++] = decodeUtf(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if ((k += step) < len) {
                    step = packed.charAt(k);
                    continue;
                }
                if (secondBlock) {
                    break;
                }
                packed = "";
                len = "".length();
                step = 32;
                k = -1;
                secondBlock = true;
            }
            encryptedStrings15 = strings;
            decryptedStrings7 = new String[7];
            targetFilter = new Predicate() {
                @Override
                public boolean apply(Object entity) {
                    return entity instanceof LivingEntity && ((LivingEntity) entity).getMobType() != MobType.UNDEAD;
                }
            };
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The generic cast lets any Throwable, checked or not, escape without being declared or
     * wrapped; callers write throw rethrow(...) only so the statement ends in a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException wrapThrowable(PayloadException th) {
        return th;
    }

    /**
     * Bytes below 192 become one char as is, 192 to 223 start a two-byte char, and higher bytes
     * start a three-byte char when two more bytes remain. Example: 0xC3 0xA9 gives (3 << 6) | 0x29
     * = 0xE9. The char buffer uses the byte count as an upper bound.
     */
    private static String decodeUtf(byte[] bytes) {
        int lenCounter = 0;
        int i = 0;
        char[] chars = new char[bytes.length];
        while (i < bytes.length) {
            int b = bytes[i] & 0xFF;
            if (b < 192) {
                chars[lenCounter++] = (char)b;
            }
            else if (b < 224) {
                char high = (char)((char)((b & 0x1F) << 6));
                i++;
                char combined = (char)(high | (char)(bytes[i] & 0x3F));
                chars[lenCounter++] = combined;
            }
            else if (i < bytes.length - 2) {
                char high = (char)((char)((b & 0xF) << 12));
                i++;
                char middle = (char)(high | (char)((bytes[i] & 0x3F) << 6));
                i++;
                char combined = (char)(middle | (char)(bytes[i] & 0x3F));
                chars[lenCounter++] = combined;
            }
            i++;
        }
        return new String(chars, 0, lenCounter);
    }

    /**
     * Per-slot cache of a linked call site or method handle, or of the error raised while linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * Nine cells: 0, 2 to 6 and 8 hold the string call sites, and 1 and 7 the two bootstrap
         * method handles.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        /**
         * The first writer wins via compareAndSet, and a racing thread gets the stored winner, so
         * every caller sees one linkage per slot.
         */
        static CallSiteLinkage keep(int slot, Object v, LinkageError e) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(v, e));
            return cells.get(slot);
        }

        /**
         * A stored error is thrown again on each use, so a failed link fails the same way every
         * time instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and requires a CallSite whose target type equals args[2]. Errors pass
         * through; other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object result;
            try {
                result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
            return result;
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup, then casts
         * its result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                Class<?> targetClass = (Class<?>) args[2];
                return MethodHandles.identity(targetClass).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is reused as is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError. The cause is set to the exception's own cause, or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                result = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(thrown.getMessage());
            }
            result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow, for use inside the linkage code.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }

    /**
     * First call on a string call site. It decrypts, then retargets the MutableCallSite to a
     * constant handle that drops the int and long arguments. Later calls return the cached string
     * without decrypting.
     */
    private static Object bootstrapDecrypt(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        Object result = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, result);
        target = MethodHandles.dropArguments(target, 0, new Class[] { int.class, long.class });
        site.setTarget(target);
        return result;
    }

    /**
     * The site's first target collects the call arguments into Object[] and pre-binds caller, site
     * and name to fit bootstrapDecrypt's parameters. explicitCastArguments adapts the Object
     * result to the call type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = decryptBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = caller;
            bound[1] = site;
            bound[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Resolves a static method of this class with bootstrapType on first use and caches it in cell
     * 1; a lookup failure is cached as a LinkageError and rethrown by get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(RegisteredType16.class, "", bootstrapType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(
                CallSite.class,
                new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class }
        );
    }

    /**
     * Links cell 0 on first use through bootstrapHandle, then invokes the site's target with
     * (slot, key). stringSite1 to stringSite6 repeat this with cells 2 to 6 and 8. Any Throwable
     * is rethrown unchanged.
     */
    private static String stringSite0(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(0, null, e);
                }
            }
            // invokeExact needs exactly the (int, long) to String signature that stringCallType
            // declares.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType stringCallType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }


    /**
     * Same as stringSite0, cached in cell 2.
     */
    private static String stringSite1(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(2, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Same as stringSite0, cached in cell 3.
     */
    private static String stringSite2(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(3, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Same as stringSite0, cached in cell 4.
     */
    private static String stringSite3(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(4, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Same as stringSite0, cached in cell 5.
     */
    private static String stringSite4(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(5, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Same as stringSite0, cached in cell 6.
     */
    private static String stringSite5(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(6, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Resolves and caches in cell 7 the static method matching decryptBootstrapType, which
     * bootstrapCallSite uses as each site's first target.
     */
    private static MethodHandle decryptBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                    7,
                    MethodHandles.lookup().findStatic(RegisteredType16.class, "", decryptBootstrapType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrapDecrypt's parameter list: Lookup, MutableCallSite, String and the collected
     * Object[].
     */
    private static MethodType decryptBootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }
        );
    }

    /**
     * Same as stringSite0, cached in cell 8.
     */
    private static String stringSite6(int slot, long key) {
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
            if (linkage == null) {
                try {
                    linkage = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()),
                        null
                    );
                } catch (LinkageError e) {
                    linkage = CallSiteLinkage.keep(8, null, e);
                }
            }
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


}
