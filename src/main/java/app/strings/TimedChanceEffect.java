/*
 * A consumable item built on Item. onAdded starts use, with weight(stack) as the use length, but
 * only if the eat check passes. process lowers the stack count, feeds the player duration and
 * width, plays a sound and may apply a timed effect. The effect settings are mutable fields set
 * through configure and makeActive after construction; applyChance reads them only on the
 * non-remote side. The sound name is decrypted once in the static initializer, and the public
 * assertionsDisabled flag makes guarded steps throw a NullPointerException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TimedChanceEffect
extends Item {
    /**
     * This is the value that getIntensity returns and that is passed to addStats.
     */
    private final int duration;
    private final boolean looping;
    /**
     * The second value given to addStats; the two-argument constructor sets it to 0.6.
     */
    private final float width;
    /**
     * Passed to player.canEat in onAdded; it is set only by makeActive and never cleared.
     */
    private boolean active4;
    private static final String soundName;
    /**
     * Compared with a uniform roll in [0, 1): 0 never applies the effect, 1 always does, and 0.25
     * does so on about a quarter of the calls.
     */
    private float chance;
    public final int priority;
    /**
     * Zero or negative turns off the timed effect altogether, whatever chance holds.
     */
    private int intensity;
    private int period;
    private int ticksLeft;
    private static final long cipherKey = Bootstrap3.create(0xe4041f4c5efdfa11L ^ 0x6ea0c12aefadd769L,
            0x6e04bd4f48b995d4L ^ 0x1f3ffa5c31cc4551L, MethodHandles.lookup().lookupClass())
            .derive(0x463afcb40d825d45L ^ 0x463a80b8922015eeL);
    public static boolean assertionsDisabled;

    public TimedChanceEffect(int time, boolean repeats) {
        // Delegates to the three-argument constructor with a width of 0.6.
        this(time, 0.6f, repeats);
    }

    public TimedChanceEffect(int time, float width, boolean repeats) {
        this.priority = (int)((long)1045349820 ^ 1045349788);
        this.duration = time;
        this.looping = repeats;
        this.width = width;
        setGroup(Category4.ELEVENTH);
    }

    /**
     * Returns this so it can be chained after the constructor; no value is checked, and a
     * non-positive intensity disables applyChance.
     */
    public TimedChanceEffect configure(int intensity, int period, int ticksLeft, float chance) {
        this.intensity = intensity;
        this.period = period;
        this.ticksLeft = ticksLeft;
        this.chance = chance;
        return this;
    }

    /**
     * Returns this for chaining; once set, the flag stays true for the rest of the instance's
     * life.
     */
    public TimedChanceEffect makeActive() {
        this.active4 = (int)((long)1561131218 ^ 1561131219) != 0;
        return this;
    }

    /**
     * The stack is ignored, and the duration field is returned, not the intensity field.
     */
    public int getIntensity(ItemStack stack) {
        return this.duration;
    }

    public boolean isLooping() {
        return this.looping;
    }

    @Override
    public int weight(ItemStack stack) {
        return (int)((long)2124491223 ^ 2124491255);
    }

    public float getWidth(ItemStack stack) {
        return this.width;
    }

    @Override
    public ItemStack process(ItemStack stack, World level, Player player) {
        long l = cipherKey ^ (0x3E36D9BE79293FCBL ^ 0x3E36F64E606033A5L);
        // The count drops by a fixed amount before any other effect, with no check that the stack
        // still has items.
        stack.count -= (int)((long)-266314174 ^ -266314173);
        player.getFoodStats().addStats(this.getIntensity(stack), this.getWidth(stack));
        // Pitch is nextFloat()*0.1+0.9, so it ranges from 0.9 up to just under 1.0.
        level.playSound(player.posX, player.posY, player.posZ, soundName, 0.5f, level.random.nextFloat() * 0.1f + 0.9f);
        // The effect roll comes after food and sound, so those apply even when the roll fails or
        // the side is remote.
        this.applyChance(stack, level, player);
        player.addStat(Registry.blockRow[Item.idOf(this)]);
        return stack;
    }

    protected void applyChance(ItemStack item, World level, Player player) {
        long l = cipherKey ^ (0x48FE1278449496D4L ^ 0x48FE0EFA69C027A7L);
        // Only the non-remote side rolls, so the effect is added once and not again on the remote
        // side.
        if (level.isRemote) return;
        if (assertionsDisabled) {
            throw null;
        }
        if (this.intensity <= 0) return;
        if (assertionsDisabled) {
            throw null;
        }
        float roll = level.random.nextFloat();
        if (assertionsDisabled) {
            throw null;
        }
        // The negated test also returns when chance is NaN, since every comparison with NaN is
        // false.
        if (!(roll < this.chance)) return;
        // The effect length is period times a fixed factor; for example, a period of 10 gives ten
        // times that factor.
        player.addEffect(new ListItem(this.intensity, this.period * (int)((long)-1999937975 ^ -1999937955), this.ticksLeft));
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public ItemStack onAdded(ItemStack stack, World level, Player player) {
        long l = cipherKey ^ (0x9465c5d3c1906d8bL ^ 0x9465c70418278424L);
        // When Flags.secondaryFlag() is non-zero, the eat check is skipped and use always starts.
        if (Flags.secondaryFlag() == 0) {
            if (!player.canEat(this.active4)) return stack;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Marking the stack as in use for weight(stack) is all onAdded does; the stack is returned
        // unchanged.
        player.setItemInUse(stack, this.weight(stack));
        return stack;
    }

    @Override
    public EffectCategory useCategory(ItemStack stack) {
        return EffectCategory.CONSUME;
    }

    // decodes modified UTF-8 bytes into a string
    private static String decodeString7(byte[] bytes) {
        int stringIndex = (int)((long)-1707517720 ^ -1707517720);
        int end;
        // Decoded text never has more chars than bytes, so bytes.length is enough, and the unused
        // tail is dropped when the string is built.
        char[] stringChars = new char[end = bytes.length];
        int byteIndex = (int)((long)-610262375 ^ -610262375);
        while (byteIndex < end) {
            int b = (int)((long)2144332524 ^ 2144332307) & bytes[byteIndex];
            // Single-byte values are copied directly as chars; the other two branches combine the
            // payload bits of several bytes.
            if (b < (int)((long)-520626275 ^ -520626339)) {
                stringChars[stringIndex++] = (char)b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < (int)((long)-1731576891 ^ -1731577051)) {
                char c = (char)((char)(b & (int)((long)1497513272 ^ 1497513255)) << (int)((long)-2113386367 ^ -2113386361));
                ++byteIndex;
                stringChars[stringIndex++] = (char)(c | (char)(bytes[byteIndex] & (int)((long)321620303 ^ 321620336)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (byteIndex < end - (int)((long)-1012305750 ^ -1012305752)) {
                char c = (char)((char)(b & (int)((long)-1823845200 ^ -1823845185)) << (int)((long)-516605762 ^ -516605774));
                ++byteIndex;
                char c1 = (char)(c | (char)(bytes[byteIndex] & (int)((long)-1837749018 ^ -1837749031)) << (int)((long)1331741375 ^ 1331741369));
                ++byteIndex;
                stringChars[stringIndex++] = (char)(c1 | (char)(bytes[byteIndex] & (int)((long)1745510883 ^ 1745510876)));
            }
            ++byteIndex;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(stringChars, (int)((long)1408466890 ^ 1408466890), stringIndex);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // decrypts the sound name
    static {
        try {
            long l = cipherKey ^ (0xac68ff216b421bb3L ^ 0xac68c40a97abd1cfL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int)((long)-1671783975 ^ -1671783973);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrby = new byte[(int)((long)1162214078 ^ 1162214070)];
            // The key array's first slot takes the top bits of l; the loop then fills each later
            // slot with a different byte of l.
            arrby[(int)((long)1780501776 ^ 1780501776)] = (byte)(l >>> (int)((long)693050428 ^ 693050372));
            int n2 = (int)((long)-986662389 ^ -986662390);
            while (n2 < (int)((long)2004183800 ^ 2004183792)) {
                arrby[n2] = (byte)(l << n2 * (int)((long)-1517750615 ^ -1517750623) >>> (int)((long)-1172233741 ^ -1172233781));
                ++n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[(int)((long)-2094047027 ^ -2094047035)]));
            if (assertionsDisabled) {
                throw null;
            }
            // Decoding and intern() run once per class load, and every later sound call reuses the
            // pooled string.
            String string = TimedChanceEffect.decodeString7(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            soundName = string;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // If setup fails, soundName is never assigned and the class fails to initialise, so
            // the first use of TimedChanceEffect throws.
            throw rethrow(thrown);
        }
    }
}
