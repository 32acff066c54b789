/*
 * A base class for mobs that can be bound to a target block with a radius, and that react on every
 * tick to being leashed. A static initializer decrypts two strings with DES and builds a shared
 * UUID and a disabled attribute modifier from them. setTarget stores the target and radius.
 * isWithinRange, checkLoadedFlag and isFarFromOthers read that pair, with -1 meaning no limit.
 * updateLeashedState adds a move goal when leashing begins, steers toward the holder as distance
 * grows, and undoes the goal and radius when the leash ends.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

abstract public class Mob extends Creature {

    /**
     * Computed at class load from Bootstrap3 and this class. It must come before the static block
     * that reads it, because static initializers run in textual order.
     */
    private static final long key = Bootstrap3.generate(0x72a2b60d5a11160fL, 0xa69fb764af252c8dL,
            MethodHandles.lookup().lookupClass()).derive(0x4eaf2fa1e2b1L);

    public static final UUID typeId;
    public static final AttributeModifier defaultType;
    static {

        // Decrypts the class's string constants.
        try {
            long desKey = key ^ 0x2bd3d4fda6a0L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int b = 1; b < 8; b++) {
                // Splits desKey big-endian. Shifting left by b*8 and then unsigned right by 56
                // keeps the b-th byte from the top, so b=1 yields bits 55..48.
                keyBytes[b] = (byte) (desKey << b * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            String[] s = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk is 24 characters long. After each chunk, the next character of data
            // gives the next chunk's length, and the pre-increment of offset skips that character.
            // So a chunk at [0,24) is followed by a length at 24 and a chunk starting at 25.
            int chunk = 24;
            int offset = -1;
            while (true) {
                offset++;
                String part = data.substring(offset, offset + chunk);
                s[count++] = decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
            }

            // If s[1] is not a UUID in string form, UUID.fromString throws. That surfaces as an
            // ExceptionInInitializerError and leaves the class unusable.
            typeId = UUID.fromString(s[1]);
            defaultType = new AttributeModifier(typeId, s[0], 2.0, 2).setActive(false);

        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    public Mob(World state) {
        super(state);
        // A range of -1 is the sentinel for no radius, which makes isWithinRange true everywhere.
        this.range = -1;
        this.moveGoal = new MoveToPointGoal(this, 1.0);
    }

    public boolean checkLoadedFlag() {
        return isWithinRange(new BlockPos(this));
    }

    public float getRange() {
        return range;
    }

    private float range;
    private Goal2 moveGoal;
    /**
     * Records whether the leash goal is installed, so it is added and removed once per leash
     * rather than every tick.
     */
    private boolean collided;

    public BlockPos getTarget() {
        return target;
    }

    private BlockPos target = BlockPos.DEFAULT;

    public void setTarget(BlockPos target, int range) {
        this.target = target;
        this.range = range;
    }

    public void updateMovementBonus() {
        this.range = -1;
    }

    /**
     * A no-op hook for subclasses. It gets the holder distance on each leashed tick, unless the
     * mob is hidden.
     */
    protected void applySpeed(float distance) {

    }

    @Override
    protected void updateLeashedState() {
        super.updateLeashedState();

        if (getLeashed() && getLeashHolder() != null && getLeashHolder().world == world) {
            final Entity2 target = getLeashHolder();

            // The (int) casts truncate toward zero, so a holder at x = -0.5 maps to block x 0.
            this.setTarget(new BlockPos((int) target.posX,
                    (int) target.posY,
                    (int) target.posZ), 5);

            float distance = getDistanceToEntity(target);

            // A hidden mob gets no goal, path or pull. It only breaks the leash beyond 10.
            if (this instanceof HideableMob && ((HideableMob) this).isHidden()) {
                if (distance > 10) {
                    clearLeashed(true, true);
                }
                return;
            }

            if (!collided) {
                sensor.addGoal(2, moveGoal);

                if (getView() instanceof NavigatorHolder) {
                    ((NavigatorHolder) getView()).setAvoidWater(false);
                }

                this.collided = true;
            }

            applySpeed(distance);

            // The thresholds stack: beyond 4 the mob paths, beyond 6 it is also pulled, and beyond
            // 10 the leash breaks. At distance 8, it paths and is pulled but stays leashed.
            if (distance > 4) {
                getView().setPathToEntity(target, 1.0);
            }

            if (distance > 6) { // Pull toward the target.
                double dx = (target.posX - posX) / distance;
                double dy = (target.posY - posY) / distance;
                double dz = (target.posZ - posZ) / distance;
                // Each component of the unit vector is squared while keeping its sign, so the
                // dominant axis gets most of the push. For example, dx = 0.6 adds 0.144 to
                // motionX.
                motionX += dx * Math.abs(dx) * 0.4;
                motionY += dy * Math.abs(dy) * 0.4;
                motionZ += dz * Math.abs(dz) * 0.4;
            }

            if (distance > 10) {
                clearLeashed(true, true);
            }
        } else if (!getLeashed() && collided) {
            collided = false;
            sensor.removeGoal(moveGoal);

            if (getView() instanceof NavigatorHolder) {
                ((NavigatorHolder) getView()).setAvoidWater(true);
            }

            updateMovementBonus();
        }
    }

    public float getCost(BlockPos p) {
        return 0;
    }

    public boolean isWithinRange(BlockPos pos) {
        // Compares squared distances to avoid a square root. A range of 5 accepts squared
        // distances below 25.
        if (this.range == -1)
            return true;
        else return target.getDistanceSqToEntity(pos) < this.range * this.range;
    }

    public boolean isFarFromOthers() {
        return range != -1;
    }

    @Override
    public boolean getCanSpawnHere() {
        // getCost returns 0 by default, so the check passes. A subclass returning a negative cost
        // blocks spawning.
        return super.getCanSpawnHere() && getCost(new BlockPos(posX, getBoundingBox().minY, posZ)) >= 0;
    }

    public boolean isIdle() {
        return !moveHelper.isMoving();
    }

    // Decodes one-, two- and three-byte character sequences.
    private static String decodeString(byte[] bytes)
    {
        int i = 0;
        char ac[] = new char[bytes.length];
        for (int j = 0; j < bytes.length; )
        {
            int k = bytes[j] & 0xff;
            // Bytes below 0xC0 map directly to a character. Bytes from 0xC0 to 0xDF start a
            // two-byte sequence, so 0xC3 0xA9 gives (3<<6)|0x29 = 233. Higher bytes start a
            // three-byte sequence, which is dropped if fewer than two bytes follow.
            if (k < 0xc0)
                ac[i++] = (char)k;
            else
                if (k < 0xe0)
                    ac[i++] = (char)(((char)(k & 0x1f) << 6 | (char)(bytes[++j] & 0x3f)));
                else
                    if (j < bytes.length - 2)
                    {
                        char c = (char)((char)(k & 0xf) << 12);
                        c = (char)(c | (char)(bytes[++j] & 0x3f) << 6);
                        c = (char)(c | (char)(bytes[++j] & 0x3f));
                        ac[i++] = c;
                    }
            j++;
        }

        // i can be smaller than the array length, so only the filled prefix is used.
        return new String(ac, 0, i);
    }
}
