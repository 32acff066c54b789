/*
 * Makes a creature chase its attack target and attack it again and again, as one goal with a
 * priority. findTarget stores the controller's current target. canContinue keeps the goal running
 * while a target exists or the path is still being followed. tick moves toward the target, looks
 * at it and attacks when a cooldown runs out. clearTarget resets the shared state: the target, the
 * count of ticks the target was seen and the cooldown. The time between attacks and the attack
 * strength both grow with the target's distance compared with the configured range.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WanderGoal extends Goal2 {
    /**
     * Counts the ticks in a row in which the target was visible, and drops back to its reset value
     * as soon as sight is lost; tick stops moving only after this count reaches its threshold.
     */
    private int stepCount;
    /**
     * Counts down once per tick; an attack happens only on the tick it reaches exactly zero, and a
     * negative value makes tick compute it again from the distance.
     */
    private int cooldown = (int) ((long) -584656818 ^ 584656817);
    /**
     * The same object as controller, seen as the thing that performs the attack.
     */
    private final Attacker actionHandler;
    private LivingEntity currentTarget;
    private final Creature controller;
    private double speed;
    /**
     * The range squared, so it can be compared with getDistanceSq without taking a square root.
     */
    private float thresholdSquared;
    private int minValue;
    private int maxValue;
    private float range;

    private static final String errorMessage;
    /**
     * Seed for the static initializer's key bytes, obtained from Bootstrap3 for this class.
     */
    private static final long keySeed = Bootstrap3.create(0x50014a7a8a1ac382L ^ 0xa04271e801640cc9L,
            0xc442fe27d0d5f314L ^ 0x739ce6c15afabbf5L, MethodHandles.lookup().lookupClass())
            .resolve(0x7a93e6a57d6a899aL ^ 0x7a935ed413dffe62L);
    /**
     * Not final and never set here; while it is false, none of the guarded throw null statements
     * run, and if it becomes true each one throws a NullPointerException.
     */
    public static boolean assertionsDisabled;

    // Decrypts the message thrown when the attacker is not an entity.
    static {
        try {
            // Every key byte comes from a different bit slice of this long.
            long init = keySeed ^ (0x1160af18ec0e609cL ^ 0x1160eca1fbb6aff4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1273972686 ^ 1273972684);
            byte[] keyBytes = new byte[(int) ((long) 4 ^ 12)];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The first key byte is filled on its own, and the loop fills the rest by shifting
            // each wanted slice to the top and then down again.
            keyBytes[(int) ((long) 1928361652 ^ 1928361652)] = (byte) (int) (init >>> (int) ((long) -1412701269 ^ -1412701293));
            int index = (int) ((long) 292156258 ^ 292156259);
            while (index < (int) ((long) 667664982 ^ 667664990)) {
                keyBytes[index] = (byte) (int) (init << index * (int) ((long) -1684972693 ^ -1684972701)
                        >>> (int) ((long) 1093964446 ^ 1093964454));
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // CBC with an all-zero IV, so only the key derived from keySeed changes the output.
            cipher.init(mode, secretKey, new IvParameterSpec(new byte[(int) ((long) 7 ^ 15)]));
            int flag = (int) ((long) -1625456884 ^ 1625456883);
            if (assertionsDisabled) {
                throw null;
            }
            byte[] bytes = "".getBytes("ISO-8859-1");
            byte[] result = cipher.doFinal(bytes);
            // decodeBytes turns the plain bytes into text, and intern shares one String instance
            // for equal text.
            String decrypted = decodeBytes(result).intern();
            if (assertionsDisabled) {
                throw null;
            }
            errorMessage = decrypted;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable cryptoError) {
            throw sneakyThrow(cryptoError);
        }
    }

    /**
     * Decodes variable-length byte sequences into chars, the way UTF-8 is built: the lead byte
     * chooses a one, two or three byte form, and its extra bytes are read by moving position
     * forward.
     */
    private static String decodeBytes(byte[] data) {
        int outputLength = (int) ((long) 1503766504 ^ 1503766504);
        int dataLength;
        // There is at least one byte for each char, so the array is sized to the byte count and
        // trimmed at the end by outputLength.
        char[] output = new char[dataLength = data.length];
        int position = (int) ((long) 141007614 ^ 141007614);
        while (position < dataLength) {
            int value;
            if ((value = (int) ((long) -1727919244 ^ -1727919221) & data[position]) < (int) ((long) -807745808 ^ -807746000)) {
                output[outputLength++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -1184814132 ^ -1184814292)) {
                char shifted = (char) ((char) (value & (int) ((long) 1732097442 ^ 1732097469))
                        << (int) ((long) 1500372249 ^ 1500372255));
                position++;
                char finalChar = (char) (shifted | (char) (data[position] & (int) ((long) 1692175091 ^ 1692175052)));
                output[outputLength++] = finalChar;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (position < dataLength - (int) ((long) 1668312131 ^ 1668312129)) {
                char value1 = (char) ((char) (value & (int) ((long) -1401234286 ^ -1401234275))
                        << (int) ((long) 674619532 ^ 674619520));
                position++;
                char combination1 = (char) (value1 | (char) (data[position] & (int) ((long) -957988029 ^ -957987972))
                        << (int) ((long) -651124047 ^ -651124041));
                position++;
                char finalValue = (char) (combination1 | (char) (data[position] & (int) ((long) -1013570089 ^ -1013570072)));
                output[outputLength++] = finalValue;
            }
            position++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(output, (int) ((long) 2004089788 ^ 2004089788), outputLength);
    }

    /**
     * Uses one interval for both minimum and maximum, so the cooldown after each attack is the
     * same at every distance.
     */
    public WanderGoal(Attacker attacker, double speed, int interval, float range) {
        this(attacker, speed, interval, interval, range);
    }

    @Override
    public boolean findTarget() {
        long current = WanderGoal.keySeed ^ (0xc9b37581e91f1620L ^ 0xc9b320814aa6d005L);
        // Asks again on every call, so canContinue also updates currentTarget.
        final LivingEntity target = this.controller.getAttackTarget();
        try {
            if (target == null) {
                return (int) ((long) -837330919 ^ -837330919) != 0;
            }
        } catch (IllegalArgumentException ex) {
            throw trysome(ex);
        }
        this.currentTarget = target;
        return (int) ((long) -1911564346 ^ -1911564345) != 0;
    }

    @Override
    public boolean canContinue() {
        long current = WanderGoal.keySeed ^ (0x5f5dd8abc3c9c019L ^ 0x5f5daf276761009dL);
        try {
            Label_0050: {
                try {
                    // While the controller still has a target, the goal goes on, whether or not a
                    // path remains.
                    if (this.findTarget()) {
                        break Label_0050;
                    }
                    // Without a target, the goal stops only once navigation has finished its path;
                    // until then it goes on.
                    if (this.controller.getView().isPathDone()) {
                        return (int) ((long) 1811064364 ^ 1811064364) != 0;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return (int) ((long) 371921690 ^ 371921691) != 0;
                } catch (IllegalArgumentException e1) {
                    throw trysome(e1);
                }
            }
            try {
                int result = (int) ((long) 371921690 ^ 371921691);
                if (assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            } catch (IllegalArgumentException ex) {
                throw trysome(ex);
            }
        } catch (IllegalArgumentException ex) {
            throw trysome(ex);
        }
    }

    @Override
    public void tick() {
        long current = WanderGoal.keySeed ^ (0xc2ec764dbc2bc0adL ^ 0xc2ec41907c3e9732L);
        // The distance is measured to the bottom of the target's bounding box, and it stays
        // squared for the checks against thresholdSquared.
        final double distanceToTarget = this.controller.getDistanceSq(this.currentTarget.posX, this.currentTarget.getBoundingBox().minY, this.currentTarget.posZ);
        final boolean canSeeTarget = this.controller.getSensing().checkVisible(this.currentTarget);
        try {
            if (canSeeTarget) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.stepCount += (int) ((long) -443175096 ^ -443175095);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                // Losing sight of the target starts the count over, so a target that is only seen
                // now and then keeps the creature moving.
                this.stepCount = (int) ((long) -155188585 ^ -155188585);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (IllegalArgumentException ex) {
            throw trysome(ex);
        }
        try {
            // Stop moving once the target has been in range and in sight long enough
            if (distanceToTarget <= this.thresholdSquared
                    && this.stepCount >= (int) ((long) -1119488623 ^ -1119488635)) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.controller.getView().clearPath();
            } else {
                this.controller.getView().setPathToEntity(this.currentTarget, this.speed);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (IllegalArgumentException ex) {
            throw trysome(ex);
        }
        final int remaining;
        try {
            // Turns toward the target by up to 30 on each axis every tick, even while standing
            // still.
            this.controller.getLookHelper().lookAt(this.currentTarget, 30.0F, 30.0F);
            remaining = this.cooldown = this.cooldown - (int) ((long) 92997787 ^ 92997786);
        } catch (IllegalArgumentException ex) {
            throw trysome(ex);
        }
        // Reaching zero while out of range or out of sight returns without attacking; on the next
        // tick the cooldown goes negative, and the branch at the end of the method computes it
        // again.
        if (remaining == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            // Only attack a target that is in range and visible
            if (distanceToTarget > this.thresholdSquared || !canSeeTarget) {
                return;
            }
            // A fraction of the range, at most 1 here because the distance is within range. For
            // example, distance 7.5 with range 15 gives 0.5, so the strength is 0.5 and, with
            // intervals 20 and 60, the cooldown is floor(0.5*40+20)=40.
            final float n = MathHelper.sqrtOfDouble(distanceToTarget) / this.range;
            final float clampFloat = MathHelper.clampFloat(n, 0.1F, 1.0F);
            try {
                this.actionHandler.attack(this.currentTarget, clampFloat);
                // The cooldown uses the fraction before clamping, so a target right next to the
                // creature gets the minimum interval but an attack strength of 0.1.
                this.cooldown = MathHelper.floorDouble(n * (this.maxValue - this.minValue) + this.minValue);
            } catch (IllegalArgumentException ex2) {
                throw trysome(ex2);
            }
            return;
        }
        // Out of range, this fraction can be above 1, so the next wait can be longer than the
        // maximum interval.
        if (this.cooldown < 0) {
            this.cooldown = MathHelper.floorDouble(MathHelper.sqrtOfDouble(distanceToTarget) / this.range * (this.maxValue - this.minValue) + this.minValue);
        }
    }

    public WanderGoal(Attacker attacker, double speed, int minInterval, int maxInterval, float range) {
        super();
        long current = keySeed ^ (0x73b8ec374a36581bL ^ 0x73b897a65cc4d30fL);
        // Stops with IllegalArgumentException before any field is set. The attacker must also be a
        // Creature for the cast below.
        if (!(attacker instanceof LivingEntity)) {
            throw new IllegalArgumentException(errorMessage);
        }
        this.actionHandler = attacker;
        this.controller = (Creature) attacker;
        this.speed = speed;
        this.minValue = minInterval;
        this.maxValue = maxInterval;
        this.range = range;
        this.thresholdSquared = range * range;
        this.setPriority((int) ((long) -108120877 ^ -108120880));
    }

    @Override
    public void clearTarget() {
        // Clears all per-target state, so a later target starts with a fresh visibility count and
        // cooldown.
        this.currentTarget = null;
        this.stepCount = (int) ((long) 872499753 ^ 872499753);
        this.cooldown = (int) ((long) -1664885224 ^ 1664885223);
    }

    /**
     * Gives back its argument unchanged; each caller throws the result, so the original exception
     * goes on as it was.
     */
    private static IllegalArgumentException trysome(final IllegalArgumentException ex) {
        return ex;
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave the static initializer
     * without being declared. The return type lets callers write throw, so the compiler treats
     * that path as ending there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
