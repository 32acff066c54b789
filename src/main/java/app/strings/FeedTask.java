/*
 * Extends SteeringTask with a timed block-breaking action on the host's current cell. findTarget
 * gates activation on three checks: the parent check, a boolean game rule whose name is decrypted
 * once in the static initializer, and the cell being unpowered. start resets the tick counter, and
 * tick advances it, broadcasting progress stages until 240 ticks. canContinue keeps the task alive
 * while the counter stays at or below 240, the cell stays unpowered and the host is within two
 * blocks; clearTarget erases the shown progress.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FeedTask extends SteeringTask
{
    private static final String registryKey;
    private static final long decodeKey = Bootstrap3.create(0x2d63f6de58436c77L ^ 0xde8213147f1cc832L, 0xedbfbab05c495dcbL ^ 0x8558b47595eef4c7L, MethodHandles.lookup().lookupClass()).scale(0xef077a40b77870e8L ^ 0xef07b12d4e26a27eL);
    private int tickCounter;
    private int lastLevel = -1;
    public static boolean assertionsOff;

    @Override
    public void clearTarget() {
        super.clearTarget();
        // Progress -1 lies outside the 0 to 10 stages that tick sends, so it clears the displayed
        // damage.
        this.host.world.sendBlockProgress(this.host.getEntityId(), this.currentCell, -1);
    }

    @Override
    public void tick()
    {
        super.tick();

        // This random draw serves only as a 1-in-20 chance per tick; level is overwritten below.
        int level = this.host.getRandom().nextInt(20);

        if (level == 0) {
            this.host.world.playEvent(1010, this.currentCell, 0);
        }
        this.tickCounter += 1;
        // Maps ticks to stages 0 to 10, e.g. 120 ticks gives 120 / 240 * 10 = 5; sending only on
        // change avoids repeating the same stage every tick.
        level = (int)(this.tickCounter / 240.0F * 10.0F);

        if (level != this.lastLevel) {
            this.host.world.sendBlockProgress(this.host.getEntityId(), this.currentCell, level);
            this.lastLevel = level;
        }
        // Removal happens exactly at tick 240 and only on hard difficulty; otherwise the counter
        // runs past 240 and canContinue ends the task.
        if (this.tickCounter != 240) {
            return;
        }
        if (this.host.world.getDifficulty() != Difficulty.HARD) {
            return;
        }
        this.host.world.removeBlock(this.currentCell);
        this.host.world.playEvent(1012, this.currentCell, 0);

        this.host.world.playEvent(2001, this.currentCell, Block.getIdFromBlock(this.targetPath));
    }
    
    @Override
    public boolean findTarget()
    {
        if (!super.findTarget()) {
            return false;
        }
        if (!this.host.world.getGameRules().getBoolean(FeedTask.registryKey)) {
            return false;
        }
        return !ConnectingBlock2.isPoweredAt(this.host.world, this.currentCell);
    }
    
    static {
        try {
            final long key = FeedTask.decodeKey ^ (0x1d9d31476475da46L ^ 0x1d9d188e979cb20aL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // Key bytes are taken from the most significant end: shifting left by i*8 and then
            // right by 56 isolates byte i.
            array[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key << i * 8 >>> 56);
            }
            instance.init(decryptMode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            registryKey = toChars(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public FeedTask(final Creature creature) {
        super(creature);
    }
    
    @Override
    public boolean canContinue()
    {
        final double distanceTo = this.host.distanceSquaredTo(this.currentCell);
        // distanceTo is a squared distance, so 4.0 means within two blocks.
        return this.tickCounter <= 240 && !ConnectingBlock2.isPoweredAt(this.host.world, this.currentCell) && distanceTo < 4.0;
    }

    /**
     * Execute a one shot task or start executing a continuous task
     */
    @Override
    public void start()
    {
        super.start();
        this.tickCounter = 0;
    }
    
    /**
     * Decodes modified UTF-8 bytes into a string.
     */
    private static String toChars(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 255 & array[i];
            // Bytes below 0xC0 pass through as single chars; a two-byte lead such as 0xC3 followed
            // by 0xA9 gives (3 << 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes
            // left is dropped.
            if (n2 < 192) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 224) {
                array2[n++] = (char)(((n2 & 31) << 6) | (array[++i] & 63));
            }
            else if (i < length - 2) {
                array2[n++] = (char)(((n2 & 15) << 12) | ((array[++i] & 63) << 6) | (array[++i] & 63));
            }
            ++i;
        }
        return new String(array2, 0, n);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
