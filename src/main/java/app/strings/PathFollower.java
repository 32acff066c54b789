/*
 * Makes a creature follow its owner as an AI goal. findTarget picks the owner once it is at least
 * radius away, and start lets the creature path through water. tick re-paths every ten ticks and,
 * if that fails while the owner is 12 or more blocks off and the creature is unleashed, moves it
 * to a free cell beside the owner. canContinue ends the goal within range, and clearTarget turns
 * water avoidance back on.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PathFollower extends Goal2 {

    public static boolean assertionsDisabled;
    private PathNavigatorBase navigator;
    private LivingEntity target;
    World world;
    private double speed;
    /**
     * Countdown in ticks until the next re-path attempt; start sets it to zero so the first tick
     * re-paths at once.
     */
    private int timer;
    float radius;
    private boolean savedAvoidWater;
    private AbstractCreature entity;
    float range;
    private static final long KEY = Bootstrap3.forClass(0x1e1d83f2afe20868L ^ 0x50ad1f5729ed88c9L,
            0xee9fd55e90ff6acbL ^ 0x641417bbdb1389a6L, MethodHandles.lookup().lookupClass())
            .derive(0x7b328970b71d4489L ^ 0x7b3270c78d249dacL);
    private static final String invalidEntityMessage;

    @Override
    public void clearTarget() {
        target = null;
        navigator.clearPath();
        ((NavigatorHolder) entity.getView()).setAvoidWater(true);
    }

    @Override
    public boolean canContinue() {
        // The check is on squared distance, so range 2 stops the goal once the owner is within 4
        // squared units.
        if (navigator.isPathDone()) {
            return false;
        }

        if (!(entity.getDistanceSqToEntity(target) > range * range)) {
            return false;
        }

        return !entity.isHidden();
    }

    @Override
    public void tick() {
        this.entity.getLookHelper().lookAt(this.target, 10.0F, this.entity.getVerticalFaceSpeed());
        if (this.entity.isHidden()) {
            return;
        }
        // The early return for a hidden entity comes before the decrement, so the countdown stays
        // paused while hidden.
        if (--this.timer > 0) {
            return;
        }
        this.timer = 10;
        if (this.navigator.setPathToEntity(this.target, this.speed)) {
            return;
        }
        if (this.entity.getLeashed()) {
            return;
        }
        // 144.0 is 12 squared, so the move happens only when the owner is at least 12 blocks away.
        if (!(this.entity.getDistanceSqToEntity(this.target) >= 144.0)) {
            return;
        }

        int baseX = MathUtil.floorDouble(this.target.posX) - 2;
        int baseZ = MathUtil.floorDouble(this.target.posZ) - 2;
        int y = MathUtil.floorDouble(this.target.getBoundingBox().minY);

        // Try the border cells of a 5x5 square around the target for a free spot with solid ground
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                // The cells count as border when x or z is 0 or 4, which gives the 16 outer cells
                // of the 25. Each one needs a solid top below it and non-blocking blocks at feet
                // and head height.
                if ((x < 1 || z < 1 || x > 3 || z > 3)
                        && World.hasSolidTop(this.world, new BlockPos(baseX + x, y - 1, baseZ + z))
                        && !this.world.getBlockState(new BlockPos(baseX + x, y, baseZ + z)).getMaterial().blocksMovement()
                        && !this.world.getBlockState(new BlockPos(baseX + x, y + 1, baseZ + z)).getMaterial().blocksMovement()) {
                    // Adding 0.5 centres the creature in the chosen block, and clearing the path
                    // drops the route that failed.
                    this.entity.moveTo(baseX + x + 0.5F, y, baseZ + z + 0.5F, this.entity.yaw, this.entity.pitch);
                    this.navigator.clearPath();
                    return;
                }
            }
        }
    }

    public PathFollower(AbstractCreature entity, double speed, float minRange, float maxRange) {
        this.entity = entity;
        this.world = entity.world;
        this.speed = speed;
        this.navigator = entity.getView();
        this.radius = minRange;
        this.range = maxRange;

        setPriority(3);

        // The other methods cast getView() to NavigatorHolder, so a creature without one is
        // rejected here, after the fields are set.
        if (!(entity.getView() instanceof NavigatorHolder)) {
            throw new IllegalArgumentException(PathFollower.invalidEntityMessage);
        }
    }

    @Override
    public boolean findTarget() {
        LivingEntity possibleTarget = this.entity.getOwner();

        if (possibleTarget == null) {
            return false;
        }

        if (this.entity.isHidden()) {
            return false;
        }

        // Compared squared, so radius 3 means the owner must be at least 3 blocks away before
        // following starts.
        if (this.entity.getDistanceSqToEntity(possibleTarget) < this.radius * this.radius) {
            return false;
        }

        this.target = possibleTarget;
        return true;
    }

    @Override
    public void start() {
        this.timer = 0;
        // Saves the current water-avoidance flag before switching it off for the duration of the
        // follow.
        this.savedAvoidWater = ((NavigatorHolder) this.entity.getView()).getAvoidWater();
        ((NavigatorHolder) this.entity.getView()).setAvoidWater(false);
    }

    // Decodes bytes in a modified UTF-8 like form (one, two or three bytes per char)
    private static String decodeBytes(byte[] ba) {
        int o = 0;
        int bl = ba.length;
        char[] c = new char[bl];
        int i = 0;
        while (i < bl) {
            int b = 255 & ba[i];
            if (b < 192) {
                c[o++] = (char) b;
            } else if (b < 224) {
                // For the bytes 0xC3 0xA9, (3 << 6) | 41 gives 233.
                char high = (char) ((char) (b & 31) << 6);
                i++;
                c[o++] = (char) (high | (char) (ba[i] & 63));
            } else if (i < bl - 2) {
                char high = (char) ((char) (b & 15) << 12);
                i++;
                char middle = (char) (high | (char) (ba[i] & 63) << 6);
                i++;
                c[o++] = (char) (middle | (char) (ba[i] & 63));
            }
            i++;
        }
        return new String(c, 0, o);
    }

    static {
        try {
            // The eight key bytes are the long in big-endian order: byte 0 is the top bits and
            // each later byte is shifted left first.
            long key = KEY ^ (0x8d530e0b498148L ^ 0x8d3bbc555b5eb2L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int b = 1; b < 8; b++) {
                keyBytes[b] = (byte) (int) (key << b * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            invalidEntityMessage = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable propagates unwrapped. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
