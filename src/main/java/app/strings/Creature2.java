/*
 * Simulates a cart entity that follows rails, with subclasses chosen by create() from a
 * CreatureKind. On the server, onUpdate counts down rocking and damage and handles portal timing.
 * It then either steers the cart along the rail below with moveAlongRail, which snaps it onto the
 * rail line using railShapes and the projection helpers, or moves it freely with limitSpeed, and
 * finally sets yaw and lets nearby carts collide. On the client the same tick only steps toward
 * the target set by setPositionAndRotation2. Rocking, damage, the shown block, its offset and the
 * show flag live in data watcher slots 17 to 22, and NBT saves them under tag keys produced at run
 * time by the site$ helpers.
 */
package app.strings;

import app.strings.BasePressurePlate.EntityState;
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
 * Base class for carts that run on rails.
 *
 * Handles following the rail shape (including slopes and powered rails), pushing against
 * other carts, damage and rocking, the block shown inside the cart, an optional custom name
 * and client-side interpolation towards positions received from the server.
 * Concrete implementations define the kind of cart.
 */
public abstract class Creature2 extends Entity2 implements Configurable {

    /**
     * Start and end offsets of each rail shape, indexed by the shape's metadata.
     */
    private static final int[][][] railShapes;

    /**
     * Decrypted strings, filled lazily by decryptString and indexed like encryptedStrings; a null
     * entry means not yet decrypted.
     */
    private static final String[] decryptedCache;

    /**
     * Per-thread cipher, key factory and IV used to decrypt strings.
     */
    private static final Map cipherCache;

    /**
     * Base value that each method XORs with its own constant to get the local long l handed to the
     * site$ calls; the static block derives its DES key from it the same way.
     */
    private static final long decryptKey = Bootstrap3.forClass(0x26bf6b7263b5f630L ^ 0xecef645394993e93L,
            0x6ef49debc815c72eL ^ 0x5d65ff05d87d6d01L, MethodHandles.lookup().lookupClass())
            .deriveKey(0xf57636c1da962bddL ^ 0xf57662ef9247feddL);

    /**
     * Eleven cipher-text strings produced by the static block, each turned back into bytes with
     * ISO-8859-1 before decryption.
     */
    private static final String[] encryptedStrings;

    /**
     * When set, the cart faces opposite to its direction of travel.
     */
    private boolean reversed;
    /**
     * The next X position for interpolation
     */
    private double targetX;

    /**
     * The next Y position for interpolation
     */
    private double targetY;
    /**
     * The next Z position for interpolation
     */
    private double targetZ;

    /**
     * The next yaw (Y-axis rotation) for interpolation
     */
    private double targetYaw;

    /**
     * The next pitch (X-axis rotation) for interpolation
     */
    private double targetPitch;

    /**
     * Number of steps for the minecart to move to the target position
     */
    private int lerpSteps;

    /**
     * Null means no custom name; isEnabled, getName, getSettings and dropAsItem all branch on
     * this.
     */
    private String customName;

    /**
     * Last velocity given to setVelocity, restored by setPositionAndRotation2 so that a position
     * update from the server does not wipe the cart's motion.
     */
    private double savedMotionX;

    private double savedMotionY;

    private double savedMotionZ;

    static {
        try {
            // Maps a thread id to that thread's cipher, key factory and IV, which decryptString
            // fills on first use.
            cipherCache = new HashMap<>(13);
            // The DES key is decryptKey XORed with a fixed constant, packed into eight bytes
            // below.
            long key = decryptKey ^ (0xeaacf1c003649197L ^ 0xeaacb24dc6725ca3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Bytes are taken most significant first: for a key 0x0102030405060708 the array
            // becomes 01, 02, ... 08, since shifting left by 8*i and then right by 56 isolates
            // byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the IV
            // decryptString builds.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[11];
            int count = 0;
            // each part holds a first chunk of 32 chars, then chunks preceded by their length
            for (String data : new String[] {"", ""}) {
                int length = data.length();
                int chunkLength = 32;
                // pos starts at -1 so the first pos++ lands on 0; with a 32-char first chunk the
                // next read is the length char at 32 and the next chunk starts at 33.
                int pos = -1;
                do {
                    pos++;
                    String chunk = data.substring(pos, pos + chunkLength);
                    // Each decrypted chunk becomes one entry of strings, in order, so count after
                    // both parts gives the number of entries filled.
                    strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    pos += chunkLength;
                    if (pos < length) {
                        chunkLength = data.charAt(pos);
                    }
                } while (pos < length);
            }
            encryptedStrings = strings;
            decryptedCache = new String[11];
            // The middle index is height: entry 2 runs from half a block west and one block down
            // to half a block east at rail level, which is how slopes are encoded.
            railShapes = new int[][][] {
                    {{0, 0, -1}, {0, 0, 1}},
                    {{-1, 0, 0}, {1, 0, 0}},
                    {{-1, -1, 0}, {1, 0, 0}},
                    {{-1, 0, 0}, {1, -1, 0}},
                    {{0, 0, -1}, {0, -1, 1}},
                    {{0, -1, -1}, {0, 0, 1}},
                    {{0, 0, 1}, {1, 0, 0}},
                    {{0, 0, 1}, {-1, 0, 0}},
                    {{0, 0, -1}, {-1, 0, 0}},
                    {{0, 0, -1}, {1, 0, 0}}
            };
        } catch (Throwable throwable) {
            // rethrow throws the original throwable unchanged, so a checked exception from the
            // crypto setup escapes the initializer without wrapping.
            throw rethrow(throwable);
        }
    }

    /**
     * Keeps the bounding box in step with the position: centred on X and Z, standing on Y.
     */
    @Override
    public void setPosition(double d, double d2, double d3) {
        this.posX = d;
        this.posY = d2;
        this.posZ = d3;
        // Half the width is used for both X and Z, so with width 0.98 the box spans 0.49 each side
        // of the centre and 0.7 up.
        float f = width / 2.0f;
        float f2 = this.height;
        setBoundingBox(new BoundingBox(d - f, d2, d3 - f, d + f, d2 + f2, d3 + f));
    }

    @Override
    public double getMountedYOffset() {
        // With the constructor's height of 0.7 this gives 0.35 - 0.2, about 0.15 above the cart's
        // Y, where a rider sits.
        return height * 0.5 - 0.20000000298023224;
    }

    /**
     * Damage lives in data watcher slot 19 so it reaches clients; onUpdate lowers it by 1 each
     * tick.
     */
    public void setDamage(float f) {
        dataWatcher.update(19, Float.valueOf(f));
    }

    /**
     * Returns true once the hit is handled even if nothing changed; only an invulnerable source
     * returns false.
     */
    @Override
    public boolean attackEntityFrom(ExprNode bl, float f) {
        // Damage is applied on the server only; a dead cart swallows further hits.
        if (world.isRemote || isDead) {
            return true;
        }
        if (isInvulnerableTo(bl)) {
            return false;
        }
        // Each hit flips the rocking direction and restarts a 10-tick rock that onUpdate counts
        // down.
        setRockingDirection(-getRockingDirection());
        setRockingTicks(10);
        setBeenAttacked();
        // Damage is scaled by ten: a hit of 5 adds 50, above the 40 threshold, so the cart breaks
        // at once; a hit of 2 adds only 20.
        setDamage(getDamage() + f * 10.0f);
        // A hit from a creative-mode player always breaks the cart, whatever its damage.
        boolean bl2 = bl.getEntity() instanceof Player && ((Player) bl.getEntity()).abilities.creative;
        if (bl2 || getDamage() > 40.0f) {
            if (riddenByEntity != null) {
                riddenByEntity.mountEntity((Entity2) null);
            }
            // A creative break of an unnamed cart removes it without a drop; any other break goes
            // through dropAsItem.
            if (bl2 && !isEnabled()) {
                setDead();
            } else {
                dropAsItem(bl);
            }
        }
        return true;
    }

    @Override
    public BoundingBox getCollisionBoundingBox() {
        return null;
    }

    /**
     * Starts a rock like a hit does, but multiplies the stored damage by eleven rather than adding
     * to it, so a cart at zero damage stays at zero.
     */
    public void tickDamage() {
        setRockingDirection(-getRockingDirection());
        setRockingTicks(10);
        setDamage(getDamage() + getDamage() * 10.0f);
    }

    /**
     * Builds the subclass for a kind; any kind without its own case, such as RIDEABLE, falls to
     * the default branch.
     */
    public static Creature2 create(World ds, double d, double d2, double d3, CreatureKind kind) {
        switch (kind) {
            case CHEST:
                return new PassiveCreature(ds, d, d2, d3);
            case FURNACE:
                return new Minecart(ds, d, d2, d3);
            case TNT:
                return new Boat2(ds, d, d2, d3);
            case SPAWNER:
                return new Minion(ds, d, d2, d3);
            case HOPPER:
                return new HopperMinecart(ds, d, d2, d3);
            case COMMAND_BLOCK:
                return new TrackedEntity(ds, d, d2, d3);
            default:
                return new Player2(ds, d, d2, d3);
        }
    }

    /**
     * Slot 22 is the show-block flag written by setShowBlock; getRailState and getDisplayOffset
     * use it to pick stored values over defaults.
     */
    public boolean isSynced() {
        return getDataWatcher().getByte(22) == 1;
    }

    @Override
    protected void writeEntityToNBT(CompoundTag g) {
        // l is this method's derived key; each site$ call here returns one NBT tag key.
        long l = decryptKey ^ (0x205ceec20f702722L ^ 0x205cf081bf280881L);
        // Block data is written only when the flag is set, so a cart showing its default block
        // saves none of it.
        if (isSynced()) {
            g.setBoolean(site$0(501476439 ^ 501459639, 0x7321b3bfa69b87fL ^ 0x7acf20d57e422a12L ^ l), true);
            BlockState fd = getRailState();
            ResourceLocation cb = (ResourceLocation) Block.REGISTRY.getByValue(fd.getBlock());
            // An unregistered block is stored as an empty name, which readEntityFromNBT then fails
            // to look up and replaces with the default state.
            g.setString(site$1(-116896841 ^ -116896938, 0x35586189f020f6c9L ^ 0xfca8558a2f822a0L ^ l),
                    cb == null ? "" : cb.toString());
            g.setInteger(site$2(-823648447 ^ -823628595, 0x6690cecf4cd0adecL ^ 0x45a248ac6b3c0ae1L ^ l),
                    fd.getBlock().getMetaFromState(fd));
            g.setInteger(site$3(-1225569671 ^ -1225587411, 0x891a22f502a95dcdL ^ 0xed14fb3a599d4615L ^ l),
                    getDisplayOffset());
        }
        // An empty name is not saved, matching readEntityFromNBT, which ignores an empty stored
        // name.
        if (customName != null && customName.length() > 0) {
            g.setString(site$4(1517551573 ^ 1517534968, 0x608f71b66d5560c9L ^ 0x10af695687727567L ^ l), customName);
        }
    }

    /**
     * Called by onUpdate with the rail's block position and state; it changes motion and position
     * in place and returns nothing.
     */
    protected void moveAlongRail(BlockPos bw, BlockState fd) {
        // A cart on a rail never builds up fall distance.
        fallDistance = 0.0f;
        // Rail point before the move; compared with the one after the move to speed the cart up
        // downhill and slow it uphill.
        Vector3 cn = getClosestRailPoint(posX, posY, posZ);
        // Y is snapped to the rail block; slopes add one block below.
        posY = bw.getY();
        boolean powered = false;
        boolean braking = false;
        BasePressurePlate m = (BasePressurePlate) fd.getBlock();
        // Only the powered rail type boosts or brakes: powered adds speed at the end, unpowered
        // stops or halves it.
        if (m == Blocks.poweredRail) {
            powered = ((Boolean) fd.getValue(RedstoneWireBlock.POWERED_PROPERTY)).booleanValue();
            braking = !powered;
        }
        // 0.0078125 is 1/128, the pull per tick that slopes add toward their low end.
        double d = 0.0078125;
        EntityState a = (EntityState) fd.getValue(m.getShapeProperty());
        // slopes pull the cart downhill and lift it onto the slope
        switch (a) {
            case ASCENDING_EAST:
                motionX -= d;
                posY += 1.0;
                break;
            case ASCENDING_WEST:
                motionX += d;
                posY += 1.0;
                break;
            case ASCENDING_NORTH:
                motionZ += d;
                posY += 1.0;
                break;
            case ASCENDING_SOUTH:
                motionZ -= d;
                posY += 1.0;
                break;
            default:
                break;
        }
        // The rail's start and end offsets give its direction: a straight rail has length 2, a
        // curve such as entry 6 gives (1, -1) with length √2.
        int[][] nArray = railShapes[a.getMetadata()];
        double d1 = nArray[1][0] - nArray[0][0];
        double d2 = nArray[1][2] - nArray[0][2];
        double sqrt = Math.sqrt(d1 * d1 + d2 * d2);
        // A negative dot product means the cart moves against start-to-end, so the direction is
        // reversed and motion keeps its sense along the rail.
        double d3 = motionX * d1 + motionZ * d2;
        if (d3 < 0.0) {
            d1 = -d1;
            d2 = -d2;
        }
        // Horizontal speed, capped at 2, is redirected onto the rail: motion (0.3, 0.4) on
        // east-west entry 1 has speed 0.5 and becomes (0.5, 0).
        double speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
        if (speed > 2.0) {
            speed = 2.0;
        }
        motionX = speed * d1 / sqrt;
        motionZ = speed * d2 / sqrt;
        // A rider pressing forward only starts a cart that is almost still (speed below 0.1),
        // adding 0.1 in the rider's facing; this also cancels powered-rail braking.
        if (riddenByEntity instanceof LivingEntity) {
            double forward = ((LivingEntity) riddenByEntity).moveForward;
            if (forward > 0.0) {
                double d7 = -Math.sin(riddenByEntity.yaw * 3.1415927f / 180.0f);
                double cos = Math.cos(riddenByEntity.yaw * 3.1415927f / 180.0f);
                double d8 = motionX * motionX + motionZ * motionZ;
                if (d8 < 0.01) {
                    motionX += d7 * 0.1;
                    motionZ += cos * 0.1;
                    braking = false;
                }
            }
        }
        // An unpowered powered rail stops a cart below 0.03 outright and otherwise halves its
        // horizontal speed each tick; vertical motion is cleared in both cases.
        if (braking) {
            double sqrt2 = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (sqrt2 < 0.03) {
                motionX *= 0.0;
                motionY *= 0.0;
                motionZ *= 0.0;
            } else {
                motionX *= 0.5;
                motionY *= 0.0;
                motionZ *= 0.5;
            }
        }
        // World X/Z of the rail's start and end points, half a block from the block centre in the
        // offset directions.
        double d7 = bw.getX() + 0.5 + nArray[0][0] * 0.5;
        double d8 = bw.getZ() + 0.5 + nArray[0][2] * 0.5;
        double d9 = bw.getX() + 0.5 + nArray[1][0] * 0.5;
        double d10 = bw.getZ() + 0.5 + nArray[1][2] * 0.5;
        double d11 = d9 - d7;
        double d12 = d10 - d8;
        double d13;
        // The cart is projected onto the segment as a parameter d13 from 0 at the start to 1 at
        // the end; straight rails centre the cross axis and use the fraction along the block.
        if (d11 == 0.0) {
            posX = bw.getX() + 0.5;
            d13 = posZ - bw.getZ();
        } else if (d12 == 0.0) {
            posZ = bw.getZ() + 0.5;
            d13 = posX - bw.getX();
        } else {
            // For curves the segment has squared length 0.5, so the dot product is doubled to give
            // the same 0-to-1 scale.
            d13 = ((posX - d7) * d11 + (posZ - d8) * d12) * 2.0;
        }
        posX = d7 + d11 * d13;
        posZ = d8 + d12 * d13;
        setPosition(posX, posY, posZ);
        // A ridden cart moves at three quarters of its motion, and each axis is clamped to
        // getMaxSpeed before moving; Y is not moved here.
        double mx = motionX;
        double mz = motionZ;
        if (riddenByEntity != null) {
            mx *= 0.75;
            mz *= 0.75;
        }
        double c_6 = getMaxSpeed();
        mx = MathHelper.clampDouble(mx, -c_6, c_6);
        mz = MathHelper.clampDouble(mz, -c_6, c_6);
        moveEntity(mx, 0.0, mz);
        // If the move lands in the block of a raised or lowered endpoint, the cart is shifted by
        // that endpoint's height so it follows a slope.
        if (nArray[0][1] != 0 && MathHelper.floorDouble(posX) - bw.getX() == nArray[0][0]
                && MathHelper.floorDouble(posZ) - bw.getZ() == nArray[0][2]) {
            setPosition(posX, posY + nArray[0][1], posZ);
        } else if (nArray[1][1] != 0 && MathHelper.floorDouble(posX) - bw.getX() == nArray[1][0]
                && MathHelper.floorDouble(posZ) - bw.getZ() == nArray[1][2]) {
            setPosition(posX, posY + nArray[1][1], posZ);
        }
        // Drag runs after the move, so it shapes next tick's motion, not this one.
        applyDrag();
        Vector3 cn1 = getClosestRailPoint(posX, posY, posZ);
        if (cn1 != null && cn != null) {
            // speed up or slow down by the height difference along the rail
            double d14 = (cn.y - cn1.y) * 0.05;
            speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (speed > 0.0) {
                motionX = motionX / speed * (speed + d14);
                motionZ = motionZ / speed * (speed + d14);
            }
            // Y is set to the rail height at the new spot, so the cart rests on the rail surface.
            setPosition(posX, cn1.y, posZ);
        }
        // On entering a new block, motion is rebuilt as speed times the block step: moving one
        // block east gives (speed, 0).
        int b = MathHelper.floorDouble(posX);
        int b2 = MathHelper.floorDouble(posZ);
        if (b != bw.getX() || b2 != bw.getZ()) {
            speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
            motionX = speed * (b - bw.getX());
            motionZ = speed * (b2 - bw.getZ());
        }
        // Moving powered rails add 0.06 per tick along the motion; almost still carts on them are
        // only pushed off a solid block at a flat rail's end.
        if (powered) {
            double sqrt2 = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (sqrt2 > 0.01) {
                double d15 = 0.06;
                motionX += motionX / sqrt2 * d15;
                motionZ += motionZ / sqrt2 * d15;
            } else if (a == EntityState.EAST_WEST) {
                // a resting cart on a powered rail is pushed away from a solid block
                if (world.getBlockState(bw.west()).getBlock().isNormalCube()) {
                    motionX = 0.02;
                } else if (world.getBlockState(bw.east()).getBlock().isNormalCube()) {
                    motionX = -0.02;
                }
            } else if (a == EntityState.NORTH_SOUTH) {
                if (world.getBlockState(bw.north()).getBlock().isNormalCube()) {
                    motionZ = 0.02;
                } else if (world.getBlockState(bw.south()).getBlock().isNormalCube()) {
                    motionZ = -0.02;
                }
            }
        }
    }

    /**
     * Ticks left in the current rock, from slot 17.
     */
    public int getRockingTicks() {
        return dataWatcher.getInt(17);
    }

    /**
     * True exactly when a custom name is set; attackEntityFrom and getSettings branch on it.
     */
    @Override
    public boolean isEnabled() {
        return customName != null;
    }

    /**
     * Does nothing here; onUpdate calls it while the cart is on an activator rail, passing the
     * block position and whether that rail is powered.
     */
    public void onActivatorRailPass(int n, int n2, int n3, boolean bl) {
    }

    /**
     * Called by other entities' updates; this cart's own onUpdate calls it on nearby carts with
     * itself as the argument.
     */
    @Override
    public void applyEntityCollision(Entity2 o) {
        // Pushing is resolved only on the server, and never with a rider or with entities that
        // ignore collisions.
        if (world.isRemote || o.noClip || noClip) {
            return;
        }
        if (o == riddenByEntity) {
            return;
        }
        // A moving RIDEABLE cart (speed above 0.1) picks up a living entity other than a player or
        // bat when neither already rides anything.
        if (o instanceof LivingEntity && !(o instanceof Player) && !(o instanceof EntityBat)
                && getMinecartType() == CreatureKind.RIDEABLE && motionX * motionX + motionZ * motionZ > 0.01
                && riddenByEntity == null && o.ridingEntity == null) {
            o.mountEntity(this);
        }
        double d = o.posX - posX;
        double d2 = o.posZ - posZ;
        double d3 = d * d + d2 * d2;
        // The threshold is float 1e-4 widened to double, so entities within about 0.01
        // horizontally exert no push.
        if (d3 >= 9.999999747378752E-5) {
            double d4 = MathHelper.sqrtOfDouble(d3);
            double d5 = d / d4;
            double d6 = d2 / d4;
            // Push strength falls off as 1/distance, capped at 1 for distances under one block.
            double d7 = 1.0 / d4;
            if (d7 > 1.0) {
                d7 = 1.0;
            }
            double d8 = d5 * d7;
            double d9 = d6 * d7;
            double d10 = d8 * 0.10000000149011612;
            double d11 = d9 * 0.10000000149011612;
            double d12 = d10 * (1.0f - collisionReduction);
            double d13 = d11 * (1.0f - collisionReduction);
            // For an entity 2 blocks east with no collision reduction: 1/2 × 0.1 × 0.5 gives pushX
            // 0.025.
            double pushX = d12 * 0.5;
            double pushZ = d13 * 0.5;
            // Two carts only interact when the other lies within about 37 degrees of this cart's
            // axis (|cos| at least 0.8); side-by-side carts do not push.
            if (o instanceof Creature2) {
                double d14 = o.posX - posX;
                double d15 = o.posZ - posZ;
                double abs = Math.abs(new Vector3(d14, 0.0, d15).normalize()
                        .dot(new Vector3(MathHelper.cos(yaw * 3.1415927f / 180.0f), 0.0,
                                MathHelper.sin(yaw * 3.1415927f / 180.0f)).normalize()));
                // only carts lined up along this cart's direction push each other
                if (abs < 0.800000011920929) {
                    return;
                }
                double d16 = o.motionX + motionX;
                double d17 = o.motionZ + motionZ;
                // A powered cart of kind FURNACE hitting a plain cart hands the plain one its own
                // velocity while keeping 95% of it; this branch and the next are mirror images.
                if (((Creature2) o).getMinecartType() == CreatureKind.FURNACE && getMinecartType() != CreatureKind.FURNACE) {
                    motionX *= 0.20000000298023224;
                    motionZ *= 0.20000000298023224;
                    addVelocity(o.motionX - pushX, 0.0, o.motionZ - pushZ);
                    o.motionX *= 0.949999988079071;
                    o.motionZ *= 0.949999988079071;
                } else if (((Creature2) o).getMinecartType() != CreatureKind.FURNACE && getMinecartType() == CreatureKind.FURNACE) {
                    o.motionX *= 0.20000000298023224;
                    o.motionZ *= 0.20000000298023224;
                    o.addVelocity(motionX + pushX, 0.0, motionZ + pushZ);
                    motionX *= 0.949999988079071;
                    motionZ *= 0.949999988079071;
                } else {
                    double d18 = d16 / 2.0;
                    double d19 = d17 / 2.0;
                    motionX *= 0.20000000298023224;
                    motionZ *= 0.20000000298023224;
                    addVelocity(d18 - pushX, 0.0, d19 - pushZ);
                    o.motionX *= 0.20000000298023224;
                    o.motionZ *= 0.20000000298023224;
                    o.addVelocity(d18 + pushX, 0.0, d19 + pushZ);
                }
                return;
            }
            // A non-cart entity moves a quarter as far as the cart, in the opposite direction.
            addVelocity(-pushX, 0.0, -pushZ);
            o.addVelocity(pushX / 4.0, 0.0, pushZ / 4.0);
        }
    }

    /**
     * Registers each slot with the type its accessor reads: 17 rocking ticks, 18 rocking direction
     * starting at 1, 19 damage, 20 block state id, 21 display offset starting at 6, 22 show flag.
     */
    @Override
    protected void entityInit() {
        dataWatcher.register(17, new Integer(0));
        dataWatcher.register(18, new Integer(1));
        dataWatcher.register(19, new Float(0.0f));
        dataWatcher.register(20, new Integer(0));
        dataWatcher.register(21, new Integer(6));
        dataWatcher.register(22, (byte) 0);
    }

    /**
     * Decrypts once through decryptString, then replaces the call site's target with a constant
     * that drops the int and long arguments, so later calls return the string without decrypting.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = decryptString(((Integer) objectArray[0]).intValue(), ((Long) objectArray[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, classArray));
        return string2;
    }

    /**
     * Creates a MutableCallSite of the requested type whose first target is the handle from
     * linkHandle1 with lookup, site and name bound in front and the call's own arguments gathered
     * into an Object[].
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = linkHandle1().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = string;
            // explicitCastArguments adapts the generic Object-returning handle to the exact type
            // the site must present.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, objectArray), methodType));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(string).append("")
                    .append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    /**
     * Stores the state's numeric id in slot 20 and turns on showing it, so getRailState returns it
     * from then on.
     */
    public void setRailState(BlockState fd) {
        getDataWatcher().update(20, Integer.valueOf(Block.getStateId(fd)));
        setShowBlock(true);
    }

    /**
     * Gives other entities this entity's box only when that entity can be pushed; otherwise null.
     */
    @Override
    public BoundingBox getCollisionBox(Entity2 o) {
        if (o.canBePushed()) {
            return o.getBoundingBox();
        }
        return null;
    }

    /**
     * Runs once per tick on both sides; the client branch returns early after interpolating, so
     * the physics below runs only on the server.
     */
    @Override
    public void onUpdate() {
        // l is this method's derived key for the profiler section name.
        long l = decryptKey ^ (0x3a60b7e1ee6f1487L ^ 0x3a60b03c404aaf25L);
        if (getRockingTicks() > 0) {
            setRockingTicks(getRockingTicks() - 1);
        }
        if (getDamage() > 0.0f) {
            setDamage(getDamage() - 1.0f);
        }
        // Carts below Y -64 are removed.
        if (posY < -64.0) {
            kill();
        }
        // Portal timing runs only on a server world of type Element2, whose server decides whether
        // nether travel is allowed.
        if (!world.isRemote && world instanceof Element2) {
            world.profiler.startSection(site$5(1883252785 ^ 1883267243, 0x53bb37e6b41c741bL ^ 0x239f90aa192fc0aL ^ l));
            Server an = ((Element2) world).getServer();
            int c_7 = getMaxInPortalTime();
            if (inPortal) {
                if (an.allowsNether()) {
                    // Each tick in a portal adds one; on reaching getMaxInPortalTime the counter
                    // is pinned there and the cart switches between dimension -1 and 0.
                    if (ridingEntity == null && portalCounter++ >= c_7) {
                        portalCounter = c_7;
                        timeUntilPortal = getPortalCooldown();
                        travelToDimension(world.provider.getDimension() == -1 ? 0 : -1);
                    }
                    inPortal = false;
                }
            } else {
                // Outside a portal the counter falls by 4 per tick and never goes below zero.
                if (portalCounter > 0) {
                    portalCounter -= 4;
                }
                if (portalCounter < 0) {
                    portalCounter = 0;
                }
            }
            if (timeUntilPortal > 0) {
                timeUntilPortal -= 1;
            }
            world.profiler.endSection();
        }

        if (world.isRemote) {
            // Each tick covers 1/lerpSteps of the remaining gap: from X 0 toward 3 with 3 steps, X
            // goes to 1, then 2, then 3.
            if (lerpSteps > 0) {
                double d = posX + (targetX - posX) / lerpSteps;
                double d2 = posY + (targetY - posY) / lerpSteps;
                double d3 = posZ + (targetZ - posZ) / lerpSteps;
                // The yaw difference is wrapped first, so the cart turns the short way round.
                double d4 = MathHelper.wrapAngle(targetYaw - yaw);
                yaw = (float) (yaw + d4 / lerpSteps);
                pitch = (float) (pitch + (targetPitch - pitch) / lerpSteps);
                lerpSteps--;
                setPosition(d, d2, d3);
                setRotation(yaw, pitch);
            } else {
                setPosition(posX, posY, posZ);
                setRotation(yaw, pitch);
            }
            return;
        }
        prevPosX = posX;
        prevPosY = posY;
        prevPosZ = posZ;
        // Gravity of about 0.04 per tick; moveAlongRail and applyDrag later clear vertical motion
        // while on a rail.
        motionY -= 0.03999999910593033;
        int b = MathHelper.floorDouble(posX);
        int b2 = MathHelper.floorDouble(posY);
        int b3 = MathHelper.floorDouble(posZ);
        // A rail one block below is used too, so a cart resting just above a slope's lower block
        // still finds it.
        if (BasePressurePlate.isRailAt(world, new BlockPos(b, b2 - 1, b3))) {
            b2--;
        }
        BlockPos bw = new BlockPos(b, b2, b3);
        BlockState fd = world.getBlockState(bw);
        if (BasePressurePlate.isRail(fd)) {
            moveAlongRail(bw, fd);
            if (fd.getBlock() == Blocks.activatorRail) {
                onActivatorRailPass(b, b2, b3, ((Boolean) fd.getValue(RedstoneWireBlock.POWERED_PROPERTY)).booleanValue());
            }
        } else {
            limitSpeed();
        }
        doBlockCollisions();
        pitch = 0.0f;
        double d = prevPosX - posX;
        double d5 = prevPosZ - posZ;
        // Yaw is only updated after horizontal movement of more than about 0.032 blocks (squared
        // 0.001), so a still cart keeps its heading.
        if (d * d + d5 * d5 > 0.001) {
            yaw = (float) (Math.atan2(d5, d) * 180.0 / 3.141592653589793);
            if (reversed) {
                yaw += 180.0f;
            }
        }
        // A turn of 170 degrees or more is treated as reversal: yaw is flipped back and reversed
        // toggled, so the cart does not spin round.
        double d6 = MathHelper.wrapDegrees(yaw - prevYaw);
        if (d6 < -170.0 || d6 >= 170.0) {
            yaw += 180.0f;
            reversed = !reversed;
        }
        setRotation(yaw, pitch);
        // Only other pushable carts within 0.2 blocks sideways are handed this cart through
        // applyEntityCollision; the rider is skipped.
        for (Entity2 o : (List<Entity2>) world.getEntitiesInBox(this,
                getBoundingBox().expand(0.20000000298023224, 0.0, 0.20000000298023224))) {
            if (o != riddenByEntity && o.canBePushed() && o instanceof Creature2) {
                o.applyEntityCollision(this);
            }
        }
        // A dead rider is detached from both sides of the link.
        if (riddenByEntity != null && riddenByEntity.isDead) {
            if (riddenByEntity.ridingEntity == this) {
                riddenByEntity.ridingEntity = null;
            }
            riddenByEntity = null;
        }
        handleWaterMovement();
    }

    /**
     * Slot 21 is used only when the show flag is set; otherwise the default of 6.
     */
    public int getDisplayOffset() {
        return isSynced() ? getDataWatcher().getInt(21) : getDefaultDisplayOffset();
    }

    /**
     * Movement when no rail is found: clamp, damp on the ground, move, then damp in the air.
     */
    protected void limitSpeed() {
        double c_6 = getMaxSpeed();
        motionX = MathHelper.clampDouble(motionX, -c_6, c_6);
        motionZ = MathHelper.clampDouble(motionZ, -c_6, c_6);
        // Ground friction halves motion before the move: a motionX of 1.0 is clamped to 0.4, then
        // halved to 0.2.
        if (onGround) {
            motionX *= 0.5;
            motionY *= 0.5;
            motionZ *= 0.5;
        }
        moveEntity(motionX, motionY, motionZ);
        // In the air motion keeps 95% per tick instead.
        if (!onGround) {
            motionX *= 0.949999988079071;
            motionY *= 0.949999988079071;
            motionZ *= 0.949999988079071;
        }
    }

    /**
     * Decodes bytes as one-, two- or three-byte UTF-8-style sequences into chars; bytes below 192
     * map straight to the same char value.
     */
    private static String bytesToString(byte[] byArray) {
        int n = 0;
        int n2 = byArray.length;
        char[] cArray = new char[n2];
        int i = 0;
        while (i < n2) {
            int n3 = 255 & byArray[i];
            if (n3 < 192) {
                cArray[n++] = (char) n3;
            } else if (n3 < 224) {
                char c = (char) ((char) (n3 & 31) << 6);
                i++;
                c = (char) (c | (char) (byArray[i] & 63));
                cArray[n++] = c;
            } else if (i < n2 - 2) {
                char c = (char) ((char) (n3 & 15) << 12);
                i++;
                c = (char) (c | (char) (byArray[i] & 63) << 6);
                i++;
                c = (char) (c | (char) (byArray[i] & 63));
                cArray[n++] = c;
            }
            i++;
        }
        return new String(cArray, 0, n);
    }

    /**
     * Writes 1 or 0 to slot 22; setRailState and setDisplayOffset both set it to true.
     */
    public void setShowBlock(boolean bl) {
        DataWatcher2 data = getDataWatcher();
        data.update(22, Byte.valueOf((byte) (bl ? 1 : 0)));
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    /**
     * Returns false here; nothing shown in this class reads it.
     */
    protected boolean isAffectedByFluid() {
        return false;
    }

    /**
     * Slot 18; attackEntityFrom and tickDamage flip its sign.
     */
    public int getRockingDirection() {
        return dataWatcher.getInt(18);
    }

    /**
     * Finds the rail point d4 blocks along the rail's direction from (d, d3), or null if no rail
     * is at the given spot.
     */
    public Vector3 getOffsetRailPoint(double d, double d2, double d3, double d4) {
        int b = MathHelper.floorDouble(d);
        int b2 = MathHelper.floorDouble(d2);
        int b3 = MathHelper.floorDouble(d3);
        // Like getClosestRailPoint, a rail one block lower counts as the rail here.
        if (BasePressurePlate.isRailAt(world, new BlockPos(b, b2 - 1, b3))) {
            b2--;
        }
        BlockState fd = world.getBlockState(new BlockPos(b, b2, b3));
        if (BasePressurePlate.isRail(fd)) {
            EntityState a = (EntityState) fd.getValue(((BasePressurePlate) fd.getBlock()).getShapeProperty());
            // Ascending rails start the height one block up, the same lift moveAlongRail applies.
            double d6 = b2;
            if (a.isAscending()) {
                d6 = b2 + 1;
            }
            int[][] nArray = railShapes[a.getMetadata()];
            double d8 = nArray[1][0] - nArray[0][0];
            double d10 = nArray[1][2] - nArray[0][2];
            double d11 = Math.sqrt(d8 * d8 + d10 * d10);
            double d12 = d8 / d11;
            double d13 = d10 / d11;
            // The offset moves along the rail's unit direction: on east-west entry 1 the unit is
            // (1, 0), so an offset of 0.5 moves X by half a block.
            double d9 = d + d12 * d4;
            double d7 = d3 + d13 * d4;
            // Landing in the block of a raised or lowered endpoint adjusts height by that
            // endpoint's offset, so the lookup finds the next rail on a slope.
            if (nArray[0][1] != 0 && MathHelper.floorDouble(d9) - b == nArray[0][0] && MathHelper.floorDouble(d7) - b3 == nArray[0][2]) {
                d6 += (double) nArray[0][1];
            } else if (nArray[1][1] != 0 && MathHelper.floorDouble(d9) - b == nArray[1][0] && MathHelper.floorDouble(d7) - b3 == nArray[1][2]) {
                d6 += (double) nArray[1][1];
            }
            return getClosestRailPoint(d9, d6, d7);
        }
        return null;
    }

    /**
     * Per-axis speed cap used by moveAlongRail and limitSpeed.
     */
    protected double getMaxSpeed() {
        return 0.4;
    }

    /**
     * Projects (d, d3) onto the rail's centre line in the block at or just below the point and
     * returns that spot, or null if no rail is there.
     */
    public Vector3 getClosestRailPoint(double d, double d2, double d3) {
        int b = MathHelper.floorDouble(d);
        int b2 = MathHelper.floorDouble(d2);
        int b3 = MathHelper.floorDouble(d3);
        if (BasePressurePlate.isRailAt(world, new BlockPos(b, b2 - 1, b3))) {
            b2--;
        }
        BlockState fd = world.getBlockState(new BlockPos(b, b2, b3));
        if (BasePressurePlate.isRail(fd)) {
            EntityState a = (EntityState) fd.getValue(((BasePressurePlate) fd.getBlock()).getShapeProperty());
            int[][] nArray = railShapes[a.getMetadata()];
            double d3d = 0.0;
            // Endpoint heights sit 0.0625 above the block bottom plus half the endpoint's height
            // offset.
            double d4 = b + 0.5 + nArray[0][0] * 0.5;
            double d5 = b2 + 0.0625 + nArray[0][1] * 0.5;
            double d6 = b3 + 0.5 + nArray[0][2] * 0.5;
            double d7 = b + 0.5 + nArray[1][0] * 0.5;
            double d8 = b2 + 0.0625 + nArray[1][1] * 0.5;
            double d9 = b3 + 0.5 + nArray[1][2] * 0.5;
            double d10 = d7 - d4;
            // Height change is doubled so a slope's rise matches the doubled horizontal parameter
            // used for curves.
            double d11 = (d8 - d5) * 2.0;
            double d12 = d9 - d6;
            double d13;
            // The parameter runs 0 to 1 across the block, as in moveAlongRail; for flat rails the
            // result height is bottom + 0.0625.
            if (d10 == 0.0) {
                double centerX = b + 0.5;
                d13 = d3 - b3;
            } else if (d12 == 0.0) {
                double centerZ = b3 + 0.5;
                d13 = d - b;
            } else {
                d13 = ((d - d4) * d10 + (d3 - d6) * d12) * 2.0;
            }
            double d14 = d4 + d10 * d13;
            double d15 = d5 + d11 * d13;
            double d16 = d6 + d12 * d13;
            // For entry 2 at mid-block: height is bottom + 0.0625 - 0.5 + 1 × 0.5, then +0.5 for a
            // rising rail, giving bottom + 0.5625.
            if (d11 < 0.0) {
                d15 += 1.0;
            }
            if (d11 > 0.0) {
                d15 += 0.5;
            }
            return new Vector3(d14, d15, d16);
        }
        return null;
    }

    /**
     * Consulted in applyEntityCollision to find RIDEABLE and FURNACE carts.
     */
    public abstract CreatureKind getMinecartType();

    @Override
    public boolean isAlive() {
        return !isDead;
    }

    /**
     * Client side: stores where the server says the cart is and lets onUpdate step there.
     */
    @Override
    public void setPositionAndRotation2(double d, double d2, double d3, float f, float f2, int i, boolean bl) {
        targetX = d;
        targetY = d2;
        targetZ = d3;
        targetYaw = f;
        targetPitch = f2;
        // Two extra steps: a server step count of 3 gives 5 ticks of interpolation.
        lerpSteps = i + 2;
        // Motion is set back to the last setVelocity values so that this position update does not
        // lose them.
        motionX = savedMotionX;
        motionY = savedMotionY;
        motionZ = savedMotionZ;
    }

    /**
     * Used when the show flag is clear and when a saved block cannot be found.
     */
    public BlockState getDefaultRailState() {
        return Blocks.config.getDefaultState();
    }

    /**
     * Kills the cart and drops one item; a custom name goes onto that item.
     */
    public void dropAsItem(ExprNode bl) {
        setDead();
        ItemStack wc = new ItemStack(Items.minecart, 1);
        if (customName != null) {
            wc.setDisplayName(customName);
        }
        dropItem(wc, 0.0f);
    }

    /**
     * Stores the offset in slot 21 and turns on showing, since getDisplayOffset ignores slot 21
     * otherwise.
     */
    public void setDisplayOffset(int n) {
        getDataWatcher().update(21, Integer.valueOf(n));
        setShowBlock(true);
    }

    /**
     * Decrypts entry index with DES/CBC, a zero IV and an 8-byte key built from key, and caches
     * the result; any failure leaves through rethrow unchanged.
     */
    private static String decryptString(int integer, long key) {
        try {
            // The index mixes the caller's int with the low 15 bits of key and a constant; it must
            // land within the 11 entries.
            int index = integer ^ (int) (key & 0x7fffL) ^ 16537;
            if (decryptedCache[index] == null) {
                Object[] objectArray;
                try {
                    // Cipher objects are kept per thread id, so each thread reuses its own set
                    // after the first call.
                    Long l = Thread.currentThread().getId();
                    objectArray = (Object[]) cipherCache.get(l);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(l, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                // Key bytes are packed most significant first, as in the static block.
                byte[] byArray = new byte[8];
                byArray[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    byArray[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[0]).init(2, secretKey, (IvParameterSpec) objectArray[2]);
                // Decrypted bytes go through bytesToString, not a charset, so the multi-byte rules
                // there apply.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = bytesToString(((Cipher) objectArray[0]).doFinal(bytes));
            }
            return decryptedCache[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Offset used when the show flag is clear.
     */
    public int getDefaultDisplayOffset() {
        return 6;
    }

    /**
     * Horizontal motion keeps 99.7% per tick with a rider and 96% without (0.4 becomes 0.384);
     * vertical motion is always cleared.
     */
    protected void applyDrag() {
        if (riddenByEntity != null) {
            motionX *= 0.996999979019165;
            motionY *= 0.0;
            motionZ *= 0.996999979019165;
            return;
        }
        motionX *= 0.9599999785423279;
        motionY *= 0.0;
        motionZ *= 0.9599999785423279;
    }

    /**
     * Slot 19, raised by attackEntityFrom and lowered by 1 per tick in onUpdate.
     */
    public float getDamage() {
        return dataWatcher.getFloat(19);
    }

    /**
     * Custom name when set, otherwise the superclass name.
     */
    @Override
    public String getName() {
        if (this.customName != null) {
            return this.customName;
        }
        return super.getName();
    }

    @Override
    public String getTitle() {
        return this.getName();
    }

    /**
     * Slot 18 takes any int; only the sign is flipped by the code here.
     */
    public void setRockingDirection(int n) {
        dataWatcher.update(18, Integer.valueOf(n));
    }

    /**
     * Chat form of the cart: a named cart shows its name as literal text, otherwise a Message
     * built from getName() with no arguments.
     */
    @Override
    public ChatMessage2 getSettings() {
        if (isEnabled()) {
            TextMessage bd = new TextMessage(customName);
            bd.getStyle().setHoverEvent(getHoverEvent());
            // Both forms carry the hover event and the UUID as insertion text.
            bd.getStyle().setInsertion(getUniqueID().toString());
            return bd;
        }
        Message be = new Message(getName(), new Object[0]);
        be.getStyle().setHoverEvent(getHoverEvent());
        be.getStyle().setInsertion(getUniqueID().toString());
        return be;
    }

    /**
     * Spawns at a position at rest.
     */
    public Creature2(World ds, double d, double d2, double d3) {
        this(ds);
        setPosition(d, d2, d3);
        motionX = 0.0;
        motionY = 0.0;
        motionZ = 0.0;
        // Previous position equals spawn position, so the first tick sees no false movement and
        // keeps the initial yaw.
        prevPosX = d;
        prevPosY = d2;
        prevPosZ = d3;
    }

    /**
     * Slot 17; onUpdate lowers it by one per tick while above zero.
     */
    public void setRockingTicks(int n) {
        dataWatcher.update(17, Integer.valueOf(n));
    }

    /**
     * True, which lets onUpdate pass this cart to other carts' applyEntityCollision.
     */
    @Override
    public boolean canBePushed() {
        return true;
    }

    /**
     * Blocks other spawning in the cart's space; size 0.98 wide and 0.7 high feeds setPosition and
     * getMountedYOffset.
     */
    public Creature2(World ds) {
        super(ds);
        preventEntitySpawning = true;
        setSize(0.98f, 0.7f);
    }

    /**
     * Decodes the state id in slot 20 when the show flag is set, otherwise the default state.
     */
    public BlockState getRailState() {
        return isSynced() ? Block.getStateById(getDataWatcher().getInt(20)) : getDefaultRailState();
    }

    /**
     * Each value is also kept in savedMotion* for setPositionAndRotation2 to restore.
     */
    @Override
    public void setVelocity(double d, double d2, double d3) {
        motionX = d;
        savedMotionX = d;
        motionY = d2;
        savedMotionY = d2;
        motionZ = d3;
        savedMotionZ = d3;
    }

    /**
     * Reverses writeEntityToNBT; l is this method's derived key and each site$ call supplies one
     * tag key.
     */
    @Override
    protected void readEntityFromNBT(CompoundTag g) {
        long l = decryptKey ^ (0x78013ebe028632f0L ^ 0x78017ebb3130d498L);
        // Block data is only read when its flag key exists.
        if (g.hasKey(site$6(1270913759 ^ 1270936291, 0x78f2648608c4f1dcL ^ 0x5a1f83e9315a04a5L ^ l))) {
            Block cb;
            int n = g.getInteger(site$7(-20441442 ^ -20423109, 0xa1ce68f38cd97dd3L ^ 0xae0c4a4a16622834L ^ l));
            // Type 8 is the NBT string tag: a block name is preferred, otherwise the numeric id
            // field is read.
            if (g.hasKey(site$8(1756011653 ^ 1756020969, 0x6736de865ed5b415L ^ 0x4c38e6e3dd6a7539L ^ l), 8)) {
                cb = Block.getBlockByName(g.getString(site$9(-1100676977 ^ -1100653341,
                        0xb5dde1eb0cfc9900L ^ 0x9ed3d98e8f43582cL ^ l)));
                // An unknown block name or id falls back to the default rail state instead of
                // failing.
                if (cb == null) {
                    setRailState(Blocks.config.getDefaultState());
                } else {
                    setRailState((BlockState) cb.getStateFromMeta(n));
                }
            } else {
                cb = Block.getBlockById(g.getInteger(site$10(-1476630666 ^ -1476642022,
                        0xbc607458306c1760L ^ 0x976e4c3db3d3d64cL ^ l)));
                if (cb == null) {
                    setRailState(Blocks.config.getDefaultState());
                } else {
                    setRailState((BlockState) cb.getStateFromMeta(n));
                }
            }
            // setRailState and setDisplayOffset both set the show flag, so loading block data
            // turns showing back on.
            setDisplayOffset(g.getInteger(site$11(-569270705 ^ -569251519, 0xf1ca357cc53d8958L ^ 0x83e394ae6e6ae312L ^ l)));
        }
        // The name must be a string tag and non-empty, so an empty saved name leaves customName
        // null.
        if (g.hasKey(site$12(838527172 ^ 838515315, 0x8ef8b5888be9d066L ^ 0xbaea618694219f9aL ^ l), 8)
                && g.getString(site$13(1701845702 ^ 1701857393, 0x3ca93f4b6293db07L ^ 0x8bbeb457d5b94fbL ^ l)).length() > 0) {
            customName = g.getString(site$14(551428510 ^ 551449385, 0x8a2f7f15012ef36aL ^ 0xbe3dab1b1ee6bc96L ^ l));
        }
    }

    /**
     * Any string, null included, is stored as is; null turns isEnabled off.
     */
    @Override
    public void setCustomName(String string) {
        customName = string;
    }

    /**
     * Throws any throwable, checked or not, while the compiler sees only an unchecked return type,
     * because the cast to T is erased.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns a string from a call site linked once into cell 0; every site$ method follows this
     * pattern with its own cell.
     */
    private static String site$0(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is built by CallSiteLinkage.site from linkHandle0's method and must
                // have type (int, long) String, as given by linkType1.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call throws the same error
                // instead of retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the int, long and String types to match the site exactly, which
            // the casts here ensure.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds a static method of this class with type linkType0 and caches it in cell 1.
     */
    private static MethodHandle linkHandle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Creature2.class, "", linkType0()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted by failure into the matching LinkageError
                // before being cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape of a call-site bootstrap such as
     * bootstrapSite.
     */
    private static MethodType linkType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type every site$ call site must have: an int and a long in, a String out.
     */
    private static MethodType linkType1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as site$0, linked into cell 2; supplies a tag key in writeEntityToNBT.
     */
    private static String site$1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 3; supplies a tag key in writeEntityToNBT.
     */
    private static String site$2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 4; supplies the display-offset tag key in writeEntityToNBT.
     */
    private static String site$3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 5; supplies the custom-name tag key in writeEntityToNBT.
     */
    private static String site$4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds a static method of type linkType2 and caches it in cell 6; bootstrapSite uses it as
     * its first target.
     */
    private static MethodHandle linkHandle1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(Creature2.class, "", linkType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, matching bootstrapString's
     * parameters.
     */
    private static MethodType linkType2() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Linked into cell 7; supplies the profiler section name in onUpdate.
     */
    private static String site$5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 8; supplies the flag key checked first in readEntityFromNBT.
     */
    private static String site$6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 9; supplies the metadata key in readEntityFromNBT.
     */
    private static String site$7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 10; supplies the key tested for a block name in readEntityFromNBT.
     */
    private static String site$8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 11; supplies the key the block name is read from.
     */
    private static String site$9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 12; supplies the numeric block id key.
     */
    private static String site$10(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 13; supplies the display-offset key in readEntityFromNBT.
     */
    private static String site$11(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 14; supplies the key tested for a custom name.
     */
    private static String site$12(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 15; supplies the key whose length is checked.
     */
    private static String site$13(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked into cell 16, the last of the 17 cells; supplies the key the custom name is read
     * from.
     */
    private static String site$14(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Lazily linked call sites and method handles, each kept once per cell together with any linkage error.
     */
    private static final class CallSiteLinkage {
        /**
         * One slot per site$ method and link handle, indexes 0 to 16; null means not linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored, and the method returns whatever the
         * cell holds, so racing threads all end up with the same value or error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // If another thread filled the cell first, the new entry is dropped.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored linkage error on every call, otherwise returns the linked value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name and type, then checks that it made a CallSite
         * whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Like site but for constant values: the bootstrap must take at least two parameters with
         * a Lookup first.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap's result is passed through an identity handle of the class in
                // arguments[2], which casts it to that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind: access, method, field,
         * or otherwise IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, so invocation failures leave site$
         * methods unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
