/*
 * An arrow that each tick ray-traces the step ahead for blocks and entities, then flies on with
 * drag and gravity. An entity it strikes takes damage from speed times damage; a block it strikes
 * holds it, and the stored block and metadata let later ticks release it when that block changes
 * or remove it after 1200 ticks. onCollideWithPlayer hands a stuck arrow to a player as pickup
 * allows. Tag keys and sound names come from accessors that link a call site once and return an
 * entry of a DES-ciphered string table, cached per index.
 */
package app.strings;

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

public class ArrowEntity extends Entity2 implements ShapeDrawer {
    /**
     * Position of the block the arrow is stuck in; -1 on every axis until a block hit in onUpdate
     * sets it.
     */
    private int xTile = -1;
    private int yTile = -1;
    private int zTile = -1;
    /**
     * Block recorded at the block hit; while stuck, onUpdate compares it and its metadata (kept in
     * inGroundTime) with what is there now and releases the arrow when either differs.
     */
    private Block inTile;
    private boolean inGround;
    /**
     * Set to 7 on a block hit and lowered by one each tick on the full path; onCollideWithPlayer
     * refuses pickup while it is above 0.
     */
    public int shake;
    private int inGroundTime;
    public Entity2 shooter;
    /**
     * Counts ticks of flight; the shooter cannot be struck until it reaches 5, and a bounce off an
     * entity that refuses damage sets it back to 0.
     */
    private int ticksInGround;
    /**
     * Counts ticks spent in an unchanged block; at 1200 the arrow dies. It is cleared when the
     * arrow comes loose, and by draw and the first-time branch of setVelocity.
     */
    private int ticksInAir;
    /**
     * Base damage, multiplied by speed on a hit; 2.0 unless setDamage or a saved tag value
     * replaces it.
     */
    private double damage = 2.0;
    /**
     * Strength of the push given to a struck living entity: its horizontal velocity grows by
     * knockback times 0.6, so 0 gives none.
     */
    private int knockback;
    /**
     * 1 when shot by a player: any player may collect it and gets one arrow item. 2: only a
     * creative player may collect it, without an item. Any other value: nobody can.
     */
    public int pickup;

    /**
     * Arrow with no shooter and no motion; every constructor sets the same 0.5 size and render
     * distance weight.
     */
    public ArrowEntity(World world) {
        super(world);
        this.renderDistanceWeight = 10.0;
        this.setSize(0.5f, 0.5f);
    }

    public ArrowEntity(World world, double x, double y, double z) {
        super(world);
        this.renderDistanceWeight = 10.0;
        this.setSize(0.5f, 0.5f);
        this.setPosition(x, y, z);
    }

    /**
     * Fires from the shooter's eye along its yaw and pitch. The start is moved 0.16 sideways and
     * 0.1 down, and the unit direction goes to draw at 1.5 times velocity with inaccuracy 1; e.g.
     * yaw 0 and pitch 0 give direction (0, 0, 1), so the arrow flies toward +z and starts 0.16
     * toward -x.
     */
    public ArrowEntity(World world, LivingEntity shooter, float velocity) {
        super(world);
        this.renderDistanceWeight = 10.0;
        this.shooter = shooter;
        if (shooter instanceof Player) {
            this.pickup = 1;
        }
        this.setSize(0.5f, 0.5f);
        this.setPositionAndRotation(shooter.posX, shooter.posY + (double)shooter.getEyeHeight(), shooter.posZ, shooter.yaw, shooter.pitch);
        this.posX -= (double)(MathHelper.cos(this.yaw / 180.0f * 3.1415927f) * 0.16f);
        this.posY -= 0.10000000149011612;
        this.posZ -= (double)(MathHelper.sin(this.yaw / 180.0f * 3.1415927f) * 0.16f);
        this.setPosition(this.posX, this.posY, this.posZ);
        this.motionX = (double)(-MathHelper.sin(this.yaw / 180.0f * 3.1415927f) * MathHelper.cos(this.pitch / 180.0f * 3.1415927f));
        this.motionZ = (double)(MathHelper.cos(this.yaw / 180.0f * 3.1415927f) * MathHelper.cos(this.pitch / 180.0f * 3.1415927f));
        this.motionY = (double)(-MathHelper.sin(this.pitch / 180.0f * 3.1415927f));
        this.draw(this.motionX, this.motionY, this.motionZ, velocity * 1.5f, 1.0f);
    }

    /**
     * Aims at the target one third of the way up its height, starting one block from the shooter
     * toward it. dy is raised by 0.2 times the horizontal distance against gravity, so a target 10
     * blocks away is aimed 2 blocks higher. When the two are within 1e-7 horizontally, neither
     * position nor motion is set.
     */
    public ArrowEntity(World world, LivingEntity shooter, LivingEntity target, float velocity, float inaccuracy) {
        super(world);
        this.renderDistanceWeight = 10.0;
        this.shooter = shooter;
        if (shooter instanceof Player) {
            this.pickup = 1;
        }
        this.posY = shooter.posY + (double)shooter.getEyeHeight() - 0.10000000149011612;
        double dx = target.posX - shooter.posX;
        double dy = target.getBoundingBox().minY + (double)(target.height / 3.0f) - this.posY;
        double dz = target.posZ - shooter.posZ;
        double horizontal = MathHelper.sqrtOfDouble(dx * dx + dz * dz);
        if (horizontal >= 1.0E-7) {
            float yaw = (float)(Math.atan2(dz, dx) * 180.0 / 3.141592653589793) - 90.0f;
            float pitch = (float)(-(Math.atan2(dy, horizontal) * 180.0 / 3.141592653589793));
            this.setPositionAndRotation(shooter.posX + dx / horizontal, this.posY, shooter.posZ + dz / horizontal, yaw, pitch);
            this.draw(dx, dy + (float)(horizontal * (double)0.2f), dz, velocity, inaccuracy);
        }
    }

    /**
     * Sets motion as given; rotation is derived from it only while prevYaw and prevPitch are both
     * 0, and only then is ticksInAir cleared. Yaw is atan2(x, z) in degrees, so velocity (1, 0, 0)
     * gives yaw 90 and pitch 0.
     */
    @Override
    public void setVelocity(double x, double y, double z) {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;
        if (this.prevYaw == 0.0f && this.prevPitch == 0.0f) {
            float horizontal = MathHelper.sqrtOfDouble(x * x + z * z);
            this.prevYaw = this.yaw = (float)(Math.atan2(x, z) * 180.0 / 3.141592653589793);
            this.prevPitch = this.pitch = (float)(Math.atan2(y, horizontal) * 180.0 / 3.141592653589793);
            this.prevPitch = this.pitch;
            this.prevYaw = this.yaw;
            this.setPositionAndRotation(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
            this.ticksInAir = 0;
        }
    }

    @Override
    public void onUpdate() {
        // Mixed with the class key and handed to the sound-name accessors, which need it together
        // with their index to reach the right table entry.
        long seed = key ^ (0x5df7d1b27f37f75bL ^ 0x5df787ce15c33f00L);
        // a non-zero value takes a reduced path through the whole update
        int w = Flags.current();
        super.onUpdate();
        // Rotation not yet set: take it from motion. The full path also needs prevYaw at 0; the
        // reduced path is satisfied by prevPitch alone.
        if (this.prevPitch == 0.0f && (w != 0 || this.prevYaw == 0.0f)) {
            float horizontal = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
            this.prevYaw = this.yaw = (float)(Math.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
            this.prevPitch = this.pitch = (float)(Math.atan2(this.motionY, horizontal) * 180.0 / 3.141592653589793);
        }

        // The block the arrow last stuck in; before any block hit this reads position (-1, -1,
        // -1).
        final BlockPos tilePos = new BlockPos(this.xTile, this.yTile, this.zTile);
        final BlockState tileState = this.world.getBlockState(tilePos);
        final Block block = tileState.getBlock();
        if (w == 0) {
            // On the full path a non-air block at that spot is ticked, and the arrow counts as
            // stuck whenever its position lies inside that block's collision box.
            if (block.getMaterial() != Material.AIR) {
                block.onTick(this.world, tilePos);
                BoundingBox box = block.getCollisionBox(this.world, tilePos, tileState);
                if (box != null && box.contains(new Vector3(this.posX, this.posY, this.posZ))) {
                    this.inGround = true;
                }
            }
            if (this.shake > 0) {
                --this.shake;
            }
            // A stuck arrow does not move this tick: if block and metadata still match, it only
            // ages toward removal at 1200; otherwise it comes loose with each motion axis scaled
            // by a random 0 to 0.2, both counters cleared, and it flies from the next tick.
            if (this.inGround) {
                final int meta = block.getMetadata(tileState);
                if (block == this.inTile && meta == this.inGroundTime) {
                    ++this.ticksInAir;
                    if (this.ticksInAir >= 1200) {
                        this.setDead();
                    }
                } else {
                    this.inGround = false;
                    this.motionX *= (double)(this.random.nextFloat() * 0.2f);
                    this.motionY *= (double)(this.random.nextFloat() * 0.2f);
                    this.motionZ *= (double)(this.random.nextFloat() * 0.2f);
                    this.ticksInAir = 0;
                    this.ticksInGround = 0;
                }
                return;
            }
        } else if (block.getCollisionBox(this.world, tilePos, tileState) != null && block.getCollisionBox(this.world, tilePos, tileState).contains(new Vector3(this.posX, this.posY, this.posZ))) {
            // The reduced path never marks the arrow stuck here; inside the collision box it only
            // restarts the flight count.
            block.getMetadata(tileState);
            this.ticksInGround = 0;
        }

        // Counted before the entity search below reads it for the shooter's grace period.
        ++this.ticksInGround;
        Vector3 start = new Vector3(this.posX, this.posY, this.posZ);
        Vector3 end = new Vector3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
        // Ray-trace the blocks the step from the current position to position plus motion passes
        // through.
        Context hit = (this.world.rayTraceBlocks(start, end, false, true, false));
        start = new Vector3(this.posX, this.posY, this.posZ);
        end = new Vector3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
        // On the full path the step is cut short at the block hit, so an entity standing behind
        // that block cannot be struck.
        if (w == 0 && hit != null) {
            end = new Vector3(hit.config.x, hit.config.y, hit.config.z);
        }
        Entity2 hitEntity = null;
        // Candidates are the entities in the box swept by this step, grown by 1 on every side.
        final List list = this.world.getEntitiesInBox(this, this.getBoundingBox().expand(this.motionX, this.motionY, this.motionZ).grow(1.0, 1.0, 1.0));
        if (w == 0) {
            // closest at 0.0 doubles as "nothing found yet". Each candidate's box is grown by 0.3,
            // and the shooter is skipped while ticksInGround is below 5, so it cannot be hit
            // during the first four ticks of flight. The nearest intercept along the step wins.
            double closest = 0.0;
            for (int i2 = 0; i2 < list.size(); ++i2) {
                final Entity2 candidate = (Entity2) list.get(i2);
                if (candidate.canBeCollidedWith() && (candidate != this.shooter || this.ticksInGround >= 5)) {
                    final float f = 0.3f;
                    Context intercept = (candidate.getBoundingBox().grow(f, f, f).calculateIntercept(start, end));
                    if (intercept != null) {
                        double distance = start.distanceTo(intercept.config);
                        if (distance < closest || closest == 0.0) {
                            hitEntity = candidate;
                            closest = distance;
                        }
                    }
                }
            }
        }
        // A struck entity takes precedence over any block hit found by the ray trace.
        if (hitEntity != null) {
            hit = new Context(hitEntity);
        }
        // An invulnerable player, or one the shooting player may not attack, is ignored, and the
        // arrow carries on as if nothing were hit.
        if (w == 0 && hit != null && hit.host instanceof Player) {
            final Player target = (Player) hit.host;
            if (target.abilities.invulnerable || this.shooter instanceof Player && !((Player) this.shooter).canAttack(target)) {
                hit = null;
            }
        }
        if (hit != null) {
            if (w == 0 && hit.host != null) {
                // Damage is speed times damage, rounded up; a critical arrow adds a random 0 to
                // amount / 2 + 1 on top. E.g. speed 3.0 with damage 2.0 gives 6, and a critical
                // hit 6 to 10.
                int amount = MathHelper.ceilDouble(MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ) * this.damage);
                if (this.isCritical()) {
                    amount += this.random.nextInt(amount / 2 + 2);
                }
                // Without a shooter the arrow stands as its own source of the damage.
                ExprNode source;
                if (this.shooter == null) {
                    source = ExprNode.arrow(this, this);
                } else {
                    source = ExprNode.arrow(this, this.shooter);
                }
                // A burning arrow sets the target alight for 5, except a Creature.
                if (this.isBurning() && !(hit.host instanceof Creature)) {
                    hit.host.setFire(5);
                }
                // The extras apply only when the target accepts the damage: on the server its
                // arrow count rises, knockback pushes it along the flight plus 0.1 upward, and the
                // enchantment hooks run for shooter and target.
                if (hit.host.attackEntityFrom(source, amount)) {
                    if (hit.host instanceof LivingEntity) {
                        final LivingEntity living = (LivingEntity) hit.host;
                        if (!this.world.isRemote) {
                            living.setArrowCount(living.getArrowCount() + 1);
                        }
                        if (this.knockback > 0) {
                            float horizontal = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
                            if (horizontal > 0.0f) {
                                hit.host.addVelocity(this.motionX * this.knockback * 0.6f / horizontal, 0.1, this.motionZ * this.knockback * 0.6f / horizontal);
                            }
                        }
                        if (this.shooter instanceof LivingEntity) {
                            EnchantmentHelper.addVisitor(living, this.shooter);
                            EnchantmentHelper.applyRemoval((LivingEntity) this.shooter, living);
                        }
                        // Sent only to a ServerPlayer shooter whose arrow struck a different
                        // player.
                        if (this.shooter != null && hit.host != this.shooter && hit.host instanceof Player && this.shooter instanceof ServerPlayer) {
                            ((ServerPlayer) this.shooter).connection.send(new StringTable3(6, 0.0f));
                        }
                    }
                    // Pitch is 1.2 divided by a random 0.9 to 1.1, about 1.09 to 1.33; afterward
                    // the arrow is removed unless the target is a Creature.
                    this.playSound(entityHitSound((int) ((long) -1602357655 ^ -1602355704),
                            0x6c4f34a4c7ee5669L ^ 0x7fa53f2d5d2c17e1L ^ seed), 1.0f, 1.2f / (this.random.nextFloat() * 0.2f + 0.9f));
                    if (!(hit.host instanceof Creature)) {
                        this.setDead();
                    }
                } else {
                    // A refused hit bounces the arrow back at a tenth of its speed, turned 180
                    // degrees; clearing ticksInGround makes the shooter unhittable again for the
                    // next four ticks.
                    this.motionX *= -0.10000000149011612;
                    this.motionY *= -0.10000000149011612;
                    this.motionZ *= -0.10000000149011612;
                    this.yaw += 180.0f;
                    this.prevYaw += 180.0f;
                    this.ticksInGround = 0;
                }
            } else {
                // Block hit: keep the position, block and metadata for the stuck checks at the top
                // of this method. Motion becomes the vector to the hit point and the position is
                // pulled back 0.05 along it, so the move at the end of the full path leaves the
                // arrow 0.05 short of the face.
                final BlockPos hitPos = hit.getPosition();
                this.xTile = hitPos.getX();
                this.yTile = hitPos.getY();
                this.zTile = hitPos.getZ();
                final BlockState hitState = this.world.getBlockState(hitPos);
                this.inTile = hitState.getBlock();
                this.inGroundTime = this.inTile.getMetadata(hitState);
                this.motionX = (float)(hit.config.x - this.posX);
                this.motionY = (float)(hit.config.y - this.posY);
                this.motionZ = (float)(hit.config.z - this.posZ);
                final float length = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);
                this.posX -= this.motionX / length * 0.05000000074505806;
                this.posY -= this.motionY / length * 0.05000000074505806;
                this.posZ -= this.motionZ / length * 0.05000000074505806;
                this.playSound(blockHitSound((int) ((long) -1599342115 ^ -1599367834),
                        0x414b57c2ee27aa31L ^ 0x75c7db812e950f66L ^ seed), 1.0f, 1.2f / (this.random.nextFloat() * 0.2f + 0.9f));
                this.inGround = true;
                // shake 7 blocks pickup for the next seven ticks, and a stuck arrow loses its
                // critical flag.
                this.shake = 7;
                this.setCritical(false);
                // Only the full path tells a non-air block that the arrow collided with it.
                if (w == 0 && this.inTile.getMaterial() != Material.AIR) {
                    this.inTile.onEntityCollided(this.world, hitPos, hitState, this);
                }
            }
        }
        if (w == 0) {
            // Critical trail: four particles at 0, 1/4, 2/4 and 3/4 of the step, each moving
            // against the flight with 0.2 lift.
            if (this.isCritical()) {
                for (int i3 = 0; i3 < 4; ++i3) {
                    this.world.spawnParticle(ParticleType.crit, this.posX + this.motionX * i3 / 4.0, this.posY + this.motionY * i3 / 4.0, this.posZ + this.motionZ * i3 / 4.0, -this.motionX, -this.motionY + 0.2, -this.motionZ, new int[0]);
                }
            }
            // The position advances by the whole motion only on the full path.
            this.posX += this.motionX;
            this.posY += this.motionY;
            this.posZ += this.motionZ;
        }

        // Point the arrow along its new motion, with yaw from atan2(x, z) as in draw and
        // setVelocity.
        float horizontal = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.yaw = (float)(Math.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
        this.pitch = (float)(Math.atan2(this.motionY, horizontal) * 180.0 / 3.141592653589793);
        if (w == 0) {
            // The previous angles are wrapped to within 180 degrees of the new ones so the blend
            // below turns the short way, then the arrow moves only 20% toward the new angle. E.g.
            // prevYaw 170 and yaw -170: prevYaw becomes -190, and yaw ends at -190 + 20 * 0.2 =
            // -186.
            while (this.pitch - this.prevPitch < -180.0f) {
                this.prevPitch -= 360.0f;
            }
            while (this.pitch - this.prevPitch >= 180.0f) {
                this.prevPitch += 360.0f;
            }
            while (this.yaw - this.prevYaw < -180.0f) {
                this.prevYaw -= 360.0f;
            }
            while (this.yaw - this.prevYaw >= 180.0f) {
                this.prevYaw += 360.0f;
            }
            this.pitch = this.prevPitch + (this.pitch - this.prevPitch) * 0.2f;
            this.yaw = this.prevYaw + (this.yaw - this.prevYaw) * 0.2f;
        } else {
            // at most one wrap per angle; smoothing only when the yaw needed no wrap
            boolean checkYawBelow = true;
            // When pitch wraps upward, the downward yaw check is skipped and only the upward one
            // is tried.
            if (this.pitch - this.prevPitch < -180.0f) {
                this.prevPitch -= 360.0f;
            } else if (this.pitch - this.prevPitch >= 180.0f) {
                this.prevPitch += 360.0f;
                checkYawBelow = false;
            }
            if (checkYawBelow && this.yaw - this.prevYaw < -180.0f) {
                this.prevYaw -= 360.0f;
            } else if (this.yaw - this.prevYaw >= 180.0f) {
                this.prevYaw += 360.0f;
            } else {
                this.pitch = this.prevPitch + (this.pitch - this.prevPitch) * 0.2f;
                this.yaw = this.prevYaw + (this.yaw - this.prevYaw) * 0.2f;
            }
        }
        // Velocity keeps 99% per tick, or 60% on the full path in water, and then loses 0.05
        // downward: motionY 0 becomes -0.05, then -0.05 * 0.99 - 0.05 = -0.0995.
        float drag = 0.99f;
        float gravity = 0.05f;
        boolean wet;
        if (w == 0) {
            if (this.isInWater()) {
                // Four bubbles at one point a quarter step behind the arrow, moving with it.
                for (int i3 = 0; i3 < 4; ++i3) {
                    final float f4 = 0.25f;
                    this.world.spawnParticle(ParticleType.waterBubble, this.posX - this.motionX * f4, this.posY - this.motionY * f4, this.posZ - this.motionZ * f4, this.motionX, this.motionY, this.motionZ, new int[0]);
                }
                drag = 0.6f;
            }
            // The full path puts the fire out when the arrow is wet, the reduced path only when it
            // is in water.
            wet = this.isWet();
        } else {
            wet = this.isInWater();
        }
        if (wet) {
            this.extinguish();
        }
        this.motionX *= (double)drag;
        this.motionY *= (double)drag;
        this.motionZ *= (double)drag;
        this.motionY -= (double)gravity;
        this.setPosition(this.posX, this.posY, this.posZ);
    }

    /**
     * Watcher slot 16 holds a flag byte starting at 0; bit 0 is the critical flag that isCritical
     * and setCritical use.
     */
    @Override
    protected void entityInit() {
        this.dataWatcher.register(16, Byte.valueOf((byte)0));
    }

    /**
     * Normalizes the direction, adds to each axis Gaussian noise of 0.0075 times inaccuracy with a
     * random sign, scales by velocity, and sets yaw and pitch, current and previous alike,
     * straight from the result. E.g. (3, 0, 4) at velocity 2 gives about (1.2, 0, 1.6) and yaw
     * about 36.9.
     */
    @Override
    public void draw(double x, double y, double z, float velocity, float inaccuracy) {
        float length = MathHelper.sqrtOfDouble(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        x += this.random.nextGaussian() * (this.random.nextBoolean() ? -1 : 1) * 0.007499999832361937 * inaccuracy;
        y += this.random.nextGaussian() * (this.random.nextBoolean() ? -1 : 1) * 0.007499999832361937 * inaccuracy;
        z += this.random.nextGaussian() * (this.random.nextBoolean() ? -1 : 1) * 0.007499999832361937 * inaccuracy;
        this.motionX = x *= velocity;
        this.motionY = y *= velocity;
        this.motionZ = z *= velocity;
        final float horizontal = MathHelper.sqrtOfDouble(x * x + z * z);
        this.prevYaw = this.yaw = (float)(Math.atan2(x, z) * 180.0 / 3.141592653589793);
        this.prevPitch = this.pitch = (float)(Math.atan2(y, (double)horizontal) * 180.0 / 3.141592653589793);
        this.ticksInAir = 0;
    }

    /**
     * The new position and rotation take effect at once; the step count and teleport flag are not
     * used.
     */
    @Override
    public void setPositionAndRotation2(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        this.setPosition(x, y, z);
        this.setRotation(yaw, pitch);
    }

    /**
     * Stores the tile position and ticksInAir as shorts; the block by its registry name;
     * inGroundTime, shake, inGround as 1 or 0, and pickup as bytes; damage as a double. A cast
     * keeps only the low bits, so a coordinate of 40000 is saved as -25536.
     */
    @Override
    public void writeEntityToNBT(CompoundTag tag) {
        // Each key accessor receives its own index and this method's seed; both are needed to
        // reach the right string.
        long seed = key ^ (0x2ab187ecc7567820L ^ 0x2ab1c80eb3df247aL);
        tag.setShort(xTileWriteKey((int) ((long) -352179394 ^ -352186262), 0x837fa7338847f761L ^ 0xee55eab95dd391daL ^ seed), (short) this.xTile);
        tag.setShort(yTileWriteKey((int) ((long) -553011034 ^ -553013979), 0x95db00d4347468d1L ^ 0xac135148d5b920abL ^ seed), (short) this.yTile);
        tag.setShort(zTileWriteKey((int) ((long) 1127660459 ^ 1127650370), 0x7fe704b9869f23b9L ^ 0x79f72e018e43d1a0L ^ seed), (short) this.zTile);
        tag.setShort(ticksInAirWriteKey((int) ((long) 1541396880 ^ 1541383467), 0xcbfd87210f1269edL ^ 0xccd17154929a48a9L ^ seed), (short) this.ticksInAir);
        ResourceName name = (ResourceName) Block.registry.getByValue(this.inTile);
        tag.setString(inTileWriteKey((int) ((long) -2043639359 ^ -2043613471), 0xa0e7c3f4abb6b285L ^ 0xf9ceaba990690851L ^ seed),
                name == null ? "" : name.toString());
        tag.setByte(inGroundTimeWriteKey((int) ((long) 763804991 ^ 763790155), 0x6597f46deb5758c6L ^ 0x770a143b52113b44L ^ seed), (byte) this.inGroundTime);
        tag.setByte(shakeWriteKey((int) ((long) 384253559 ^ 384261767), 0x360b593281c4c494L ^ 0x741611fae9237991L ^ seed), (byte) this.shake);
        tag.setByte(inGroundWriteKey((int) ((long) -427084220 ^ -427095226), 0xf1a13c49b7d5b93L ^ 0x1bcfb391aa9bb69L ^ seed), (byte) (this.inGround ? 1 : 0));
        tag.setByte(pickupWriteKey((int) ((long) -222024448 ^ -222033357), 0xf60eff3c149e58e3L ^ 0x97d963e336eca222L ^ seed), (byte) this.pickup);
        tag.setDouble(damageWriteKey((int) ((long) 1742133333 ^ 1742114887), 0xcd1b8c9ca78cb189L ^ 0xf2945c631227a475L ^ seed), this.damage);
    }

    /**
     * Reads back what writeEntityToNBT stored. The block comes from its name when that key is
     * there with the given type id, otherwise from a numeric id; damage and the pickup forms are
     * read only when present, so without them the current values stay.
     */
    @Override
    public void readEntityFromNBT(CompoundTag tag) {
        // A seed of its own for this method, made the same way as in writeEntityToNBT from the
        // class key.
        long seed = key ^ (0xdef49dafc9d12229L ^ 0xdef48c0b3eb6b7b8L);
        this.xTile = tag.getShort(xTileReadKey((int) ((long) -1741376428 ^ -1741366051), 0x83d5309462c78d7dL ^ 0xd059d631bc7171ccL ^ seed));
        this.yTile = tag.getShort(yTileReadKey((int) ((long) -762101303 ^ -762115545), 0x48e29bd2fd8e1debL ^ 0x60d06782ea4224L ^ seed));
        this.zTile = tag.getShort(zTileReadKey((int) ((long) -1477878842 ^ -1477896284), 0x4b1cb267c1b4bb34L ^ 0x6172b2f9e5a86361L ^ seed));
        this.ticksInAir = tag.getShort(ticksInAirReadKey((int) ((long) -1997233614 ^ -1997230282), 0x3ebfa9762c869440L ^ 0x1ec5ba17d85d8d71L ^ seed));
        if (tag.hasKey(inTileNameCheckKey((int) ((long) 1376498343 ^ 1376512044), 0xbc858b6df51a7a75L ^ 0x99675ddafa3c34d2L ^ seed),
                (int) ((long) -1296926731 ^ -1296926723))) {
            this.inTile = Block.getBlockByName(tag.getString(inTileNameReadKey((int) ((long) -47581334 ^ -47607734),
                    0x8695bd0b7b0249fbL ^ 0xdfbc8b10c3333ae4L ^ seed)));
        } else {
            this.inTile = Block.getBlockById(tag.getByte(inTileIdReadKey((int) ((long) 2041626807 ^ 2041620375),
                    0xbae28908a0e95190L ^ 0xe3cbbf1318d8228fL ^ seed)) & (int) ((long) -1572776982 ^ -1572777195));
        }
        this.inGroundTime = (tag.getByte(inGroundTimeReadKey((int) ((long) 31711067 ^ 31711117), 0xc936c43814d16297L ^ 0xa7010cf1ba347671L ^ seed))
                & (int) ((long) 348974676 ^ 348974763));
        this.shake = (tag.getByte(shakeReadKey((int) ((long) 1569774436 ^ 1569753892), 0x9f90a5bcbcc0d166L ^ 0xef8ccc17b59c151cL ^ seed))
                & (int) ((long) 707405427 ^ 707405452));
        this.inGround = (tag.getByte(inGroundReadKey((int) ((long) 579999081 ^ 579996024), 0x7e8a739dc31b1789L ^ 0x339b2af33d941fb8L ^ seed))
                == (int) ((long) -543146479 ^ -543146480));
        if (tag.hasKey(damageCheckKey((int) ((long) -2101880741 ^ -2101874474), 0xd7ef7804ac5cd51bL ^ 0x8792a226b91869b4L ^ seed),
                (int) ((long) 2044501786 ^ 2044501881))) {
            this.damage = tag.getDouble(damageReadKey((int) ((long) 110740044 ^ 110725726), 0xaf279fa32ba7d880L ^ 0x90a8111a1de204b7L ^ seed));
        }
        // The byte form of pickup is checked first and ends the method when found; only without it
        // is the boolean form read, true giving 1 and false 0.
        if (tag.hasKey(pickupCheckKey((int) ((long) 342725654 ^ 342727648), 0x91e8fe2eb85ab66dL ^ 0x93553da00fb62daaL ^ seed),
                (int) ((long) 1577390543 ^ 1577390508))) {
            this.pickup = tag.getByte(pickupReadKey((int) ((long) 104579304 ^ 104589275), 0x6c694e9cff964841L ^ 0xdbe8c055e0a7b4bL ^ seed));
            return;
        }
        if (tag.hasKey(pickupFlagCheckKey((int) ((long) 302596909 ^ 302596362), 0xa8e53dd19378e828L ^ 0xe24e700f9027fe39L ^ seed),
                (int) ((long) -561485446 ^ -561485543))) {
            this.pickup = (tag.getBoolean(pickupFlagReadKey((int) ((long) 1785032174 ^ 1785012551),
                    0x167372e4b08560b6L ^ 0x325fceb0a21b3823L ^ seed)) ? 1 : 0);
        }
    }

    public double getDamage() {
        return this.damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public void setKnockback(int knockback) {
        this.knockback = knockback;
    }

    public boolean isAttackable() {
        return false;
    }

    /**
     * Reads bit 0 of watcher slot 16; it is cleared whenever the arrow sticks in a block.
     */
    public boolean isCritical() {
        final byte flags = this.dataWatcher.getByte(16);
        return (flags & 1) != 0x0;
    }

    /**
     * Changes only bit 0 and keeps the other bits of the flag byte; the mask 0xFFFFFFFE clears it.
     */
    public void setCritical(boolean critical) {
        final byte flags = this.dataWatcher.getByte(16);
        if (critical) {
            this.dataWatcher.update(16, Byte.valueOf((byte)(flags | 0x1)));
            return;
        }
        this.dataWatcher.update(16, Byte.valueOf((byte)(flags & 0xFFFFFFFE)));
    }

    protected boolean isPushedByWater() {
        return false;
    }

    /**
     * Works on the server only. A stuck arrow with shake at 0 goes to the player when pickup is 1,
     * or 2 and the player is creative. With 1 one arrow item must fit in the inventory or the
     * arrow stays; with 2 it is taken without giving an item.
     */
    @Override
    public void onCollideWithPlayer(Player player) {
        long seed = key ^ (0x78418ad2bbbb3de4L ^ 0x7841ebe3bc7f3a6cL);
        if (this.world.isRemote) {
            return;
        }
        if (!this.inGround || this.shake > 0 || this.pickup != 1 && (this.pickup != 2 || !player.abilities.creative)) {
            return;
        }
        if (this.pickup != 1 || player.inventory.insert(new ItemStack(Items.arrow, 1))) {
            this.playSound(pickupSound((int) ((long) -69599854 ^ -69612099), 0xc35e8de853b57ee2L ^ 0xb452b1a5790048f3L ^ seed),
                    0.2f, ((this.random.nextFloat() - this.random.nextFloat()) * 0.7f + 1.0f) * 2.0f);
            player.onPickup(this, 1);
            this.setDead();
        }
    }

    /**
     * Class-wide key from Bootstrap3 for this class; each method XORs it with its own constant to
     * get the seed passed to the string accessors, and the static initializer does the same.
     */
    private static final long key = Bootstrap3.forClass(0xafdce56fc709edd1L ^ 0x292ab6cc873f167cL,
            0x36851d5131d0dbcdL ^ 0x998745ca7d55c3a0L, MethodHandles.lookup().lookupClass())
            .derive(0x942b1d1b52da9df1L ^ 0x942b46cd52728bfbL);

    // Builds the encrypted string table from the embedded data; entries are decrypted on demand.
    static {
        // Sets up a DES/CBC/PKCS5Padding cipher keyed from the seed and walks the embedded data in
        // segments: the first length is fixed, each later one is the character in front of its
        // segment. Every segment goes through the cipher, is decoded and interned into the table,
        // and a second data source follows the first; when both are used up the table becomes
        // encryptedStrings and the decryptedStrings cache is made.
        try {
            threadCache = new HashMap<>((int) ((long) -665400726 ^ -665400729));
            long seed = key ^ (0x174f4153ef13d390L ^ 0x174f4462ab863bb6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1571314625 ^ -1571314627);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Key bytes are cut from the seed by shifts; decryptString repeats the same
            // derivation, and the two must stay in step for the table to read back.
            byte[] keyBytes = new byte[(int) ((long) -204560279 ^ -204560287)];
            keyBytes[(int) ((long) -1899029491 ^ -1899029491)] = (byte) (seed >>> (int) ((long) 622905609 ^ 622905649));
            for (int j = (int) ((long) -1679856028 ^ -1679856027); j < (int) ((long) -860454619 ^ -860454611); j++) {
                keyBytes[j] = (byte) (seed << j * (int) ((long) -2075608227 ^ -2075608235)
                        >>> (int) ((long) 739246722 ^ 739246778));
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -88693807 ^ -88693799)]));
            String[] strings = new String[(int) ((long) -340063022 ^ -340063029)];
            int count = (int) ((long) -113319648 ^ -113319648);
            String s = "";
            int length = s.length();
            int n = (int)((long)-910852591 ^ (long)-910852607);
            int n2 = (int)((long)-1946590440 ^ (long)1946590439);
            outer:
            while (true) {
                ++n2;
                String substring = s.substring(n2, n2 + n);
                boolean secondPart = false;
                while (true) {
                    // ISO-8859-1 turns each char into exactly one byte, so a segment maps back to
                    // the bytes it was made from.
                    final String intern = decodeBytes(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                    strings[count++] = intern;
                    if ((n2 += n) < length) {
                        n = s.charAt(n2);
                        if (!secondPart) {
                            continue outer;
                        }
                    } else if (secondPart) {
                        encryptedStrings = strings;
                        decryptedStrings = new String[(int)((long)1589459345 ^ 1589459336)];
                        break outer;
                    } else {
                        s = "";
                        length = s.length();
                        n = (int)((long)-233337726 ^ -233337702);
                        n2 = (int)((long)249770313 ^ -249770314);
                    }
                    ++n2;
                    substring = s.substring(n2, n2 + n);
                    secondPart = true;
                }
            }
        }
        catch (Throwable t) {
            // Any failure during class setup is rethrown unchanged, checked exceptions included.
            throw rethrow(t);
        }
    }

    /**
     * Resolves string number id: the table index is id mixed with the seed, so a caller must pass
     * the seed its constants were made for. The first call for an index runs the cipher with a
     * seed-derived key over encryptedStrings[index] and caches the result; later calls return the
     * cached string whatever seed they pass.
     */
    private static String decryptString(int id, long seed) {
        try {
            int index = id ^ (int) (seed & (0x8d2ab813d11b3c98L ^ 0x8d2ab813d11b4367L))
                    ^ (int) ((long) 1200556532 ^ 1200570395);
            if (ArrowEntity.decryptedStrings[index] == null) {
                Object[] array;
                try {
                    // Cipher objects are not shared between threads: each thread id gets its own
                    // cipher, key factory and IV holder, made on first use.
                    final Long threadId = Thread.currentThread().getId();
                    array = (Object[]) ArrowEntity.threadCache.get(threadId);
                    if (array == null) {
                        array = new Object[(int) ((long) -708584373 ^ -708584376)];
                        array[(int) ((long) 2053105525 ^ 2053105525)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(int) ((long) 935720428 ^ 935720429)] = SecretKeyFactory.getInstance("DES");
                        array[(int) ((long) -884915681 ^ -884915683)] = new IvParameterSpec(new byte[(int) ((long) 1621730068
                                ^ 1621730076)]);
                        ArrowEntity.threadCache.put(threadId, array);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Same key derivation as the static initializer, but from this call's seed.
                final byte[] keyBytes = new byte[(int)((long)-166493782 ^ (long)-166493790)];
                keyBytes[(int)((long)1868266135 ^ (long)1868266135)] = (byte)(int)(seed >>> (int)((long)331897891 ^ (long)331897883));
                for (int n6 = (int)((long)-1621570350 ^ (long)-1621570349); n6 < (int)((long)395437001 ^ (long)395436993); ++n6) {
                    keyBytes[n6] = (byte)(int)(seed << n6 * (int)((long)574228270 ^ (long)574228262) >>> (int)((long)1624694976 ^ (long)1624695032));
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory)array[(int)((long)-1838559037 ^ (long)-1838559038)]).generateSecret(spec);
                ((Cipher)array[(int)((long)256587067 ^ (long)256587067)]).init((int)((long)-1616215903 ^ (long)-1616215901), secret, (IvParameterSpec)array[(int)((long)-280176736 ^ (long)-280176734)]);
                byte[] bytes = ArrowEntity.encryptedStrings[index].getBytes("ISO-8859-1");
                ArrowEntity.decryptedStrings[index] = decodeBytes(((Cipher)array[(int)((long)-569018616 ^ (long)-569018616)]).doFinal(bytes));
            }
            return ArrowEntity.decryptedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Table filled by the static initializer; decryptString reads its entries by index.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-index cache of decryptString results; null means not resolved yet.
     */
    private static final String[] decryptedStrings;

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bs) {
        // count tracks chars written, which can be fewer than bytes: the char array is sized by
        // byte count, enough because no char comes from less than one byte, and the string is cut
        // to count at the end. A three-byte form is read only when enough bytes remain; otherwise
        // that lead byte is dropped.
        int count = (int)((long)326102063 ^ (long)326102063);
        final char[] cs = new char[bs.length];
        for (int i = (int)((long)177494756 ^ (long)177494756); i < cs.length; ++i) {
            final int value;
            if ((value = ((int)((long)-1634295382 ^ (long)-1634295467) & bs[i])) < (int)((long)868002742 ^ (long)868002678)) {
                cs[count++] = (char)value;
            }
            else if (value < (int)((long)290769632 ^ (long)290769408)) {
                cs[count++] = (char)(((char)(value & (int)((long)-1273457782 ^ (long)-1273457771)) << (int)((long)1134850388 ^ (long)1134850386)) | (char)(bs[++i] & (int)((long)-1324717439 ^ (long)-1324717378)));
            }
            else if (i < cs.length - (int)((long)725879008 ^ (long)725879010)) {
                cs[count++] = (char)(((char)(((char)(value & (int)((long)-333789555 ^ (long)-333789566)) << (int)((long)50836729 ^ 50836725)) | (char)((bs[++i] & (int)((long)-174537908 ^ (long)-174537869)) << (int)((long)-1239833709 ^ (long)-1239833707))) | (char)(bs[++i] & (int)((long)-112276370 ^ (long)-112276399))));
            }
        }
        return new String(cs, (int)((long)693624445 ^ (long)693624445), count);
    }

    /**
     * Links a call site for the accessors: its target is constantBootstrap with lookup, site and
     * name bound first and the call's own arguments gathered into an Object[], cast to the site's
     * type, so the first call through the site runs constantBootstrap.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)288950105 ^ (long)288950105), new Object[]{
                lookup, // Lookup
                site, // MutableCallSite
                name, // String
            }), type));
        }
        catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), (Throwable)e);
        }
        return site;
    }

    // Resolves the decrypted string once and binds it as a constant target of the call site.
    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // Runs on the first call through a site: the arguments hold the boxed index and seed, the
        // string is resolved, and the site is rebound to a constant that ignores its int and long
        // arguments, so later calls skip decryptString. The dropped types must match decryptType
        // or the target's type would change.
        String value = decryptString(((Integer) arguments[(int) ((long) -1516903418 ^ -1516903418)]).intValue(),
                ((Long) arguments[(int) ((long) 439370263 ^ 439370262)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -1224391742 ^ -1224391744)];
        dropped[(int) ((long) 1882211579 ^ 1882211579)] = int.class;
        dropped[(int) ((long) -497530570 ^ -497530569)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1723459119 ^ 1723459119), dropped));
        return value;
    }

    /**
     * One linked result per cell, either a value or the LinkageError met while linking; cells has
     * 31 slots, one for each accessor and handle method below.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(31);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first result stored in a cell is kept; a thread that loses the race gets the
         * stored one back, so every caller sees the same link.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link throws its stored error on every later call instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap the way call-site linking does: the result must be a CallSite whose
         * target type equals the requested type in arguments[2]. Errors pass through; anything
         * else becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * For constant-style bootstraps: demands at least two parameters with a Lookup first, and
         * casts the result to the Class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError: a LinkageError cause is
         * returned as is; IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to their Error forms; anything else becomes IncompatibleClassChangeError, with the
         * cause, or the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            ((LinkageError)error).initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return (LinkageError)error;
        }

        /**
         * Throws any Throwable without declaring it; the RuntimeException return type lets callers
         * write throw pass(t) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }

    }

    /**
     * Thread id to that thread's cipher, key factory and IV holder, filled by decryptString.
     */
    private static final Map threadCache;
    public static boolean debugEnabled = false;

    /**
     * The same undeclared rethrow as pass, used by the static initializer and decryptString.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Sound name played when a player collects the arrow, held in cell 0. The first call links a
     * site through bootstrapHandle with the (int, long) to String type and stores it; invokeExact
     * then needs exactly those argument types and the String cast.
     */
    private static String pickupSound(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1: the static method of this class with the bootstrap signature, found once; a lookup
     * failure is stored as a LinkageError and rethrown on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ArrowEntity.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, String, MethodType to CallSite: the shape of bootstrap, which the lookup in
     * bootstrapHandle must match.
     */
    private static MethodType bootstrapType() {
        Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * (int, long) to String: the type of every accessor site, matching the index and seed that
     * decryptString takes.
     */
    private static MethodType decryptType() {
        Class<?>[] array = {int.class, long.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Tag key for xTile in writeEntityToNBT, linked in cell 2 the same way pickupSound is.
     */
    private static String xTileWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for yTile on write; cell 3.
     */
    private static String yTileWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for zTile on write; cell 4, where a failed link also stays stored.
     */
    private static String zTileWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key under which ticksInAir is written, as a short; cell 5.
     */
    private static String ticksInAirWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the stuck block's registry name on write; cell 6.
     */
    private static String inTileWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the stuck block's metadata, written as a byte; cell 7.
     */
    private static String inGroundTimeWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the shake counter on write; cell 8.
     */
    private static String shakeWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the inGround byte, 1 or 0; cell 9.
     */
    private static String inGroundWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the pickup byte on write; cell 10.
     */
    private static String pickupWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the damage double on write; cell 11.
     */
    private static String damageWriteKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Sound name played when a struck entity accepts the damage; cell 12.
     */
    private static String entityHitSound(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Sound name played when the arrow sticks in a block; cell 13.
     */
    private static String blockHitSound(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 14: the handle bootstrap binds as the first target of each site, found once by the
     * constantBootstrapType signature.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, MethodHandles.lookup().findStatic(ArrowEntity.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(14, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, MutableCallSite, String, Object[] to Object: the shape of constantBootstrap, which
     * the asCollector call in bootstrap relies on.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Tag key xTile is read back from; cell 15.
     */
    private static String xTileReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for yTile on read; cell 16.
     */
    private static String yTileReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for zTile on read; cell 17.
     */
    private static String zTileReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key ticksInAir is read from; cell 18.
     */
    private static String ticksInAirReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key whose presence, with the given type id, makes readEntityFromNBT take the block by
     * name rather than by numeric id; cell 19.
     */
    private static String inTileNameCheckKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key the block name is read from; cell 20.
     */
    private static String inTileNameReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the numeric block id, used only when the name key is absent; cell 21.
     */
    private static String inTileIdReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the metadata byte on read; cell 22.
     */
    private static String inGroundTimeReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for shake on read; cell 23.
     */
    private static String shakeReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for the inGround byte on read; cell 24.
     */
    private static String inGroundReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key whose presence decides whether damage is loaded or left at its current value; cell
     * 25.
     */
    private static String damageCheckKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key the damage double is read from; cell 26.
     */
    private static String damageReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key that, when present, makes the byte form of pickup win; cell 27.
     */
    private static String pickupCheckKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key the pickup byte is read from; cell 28.
     */
    private static String pickupReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key checked for the boolean form of pickup when the byte form is missing; cell 29.
     */
    private static String pickupFlagCheckKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key the boolean pickup flag is read from, true giving 1; cell 30, the last slot of
     * cells.
     */
    private static String pickupFlagReadKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
}
