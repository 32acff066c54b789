/*
 * Defines a chest-armour entry on NamedEntry3 that reacts in onHit by rolling a level-scaled
 * chance and, on success, damaging the attacker, playing a sound and wearing down the item found
 * for this effect, otherwise only wearing down that item. Class loading first computes keySeed
 * through Bootstrap3, then the static block builds a DES key from it, decrypts the sound name and
 * turns the bytes into chars with decodeChars. rollChance and adjustLevel draw from whatever
 * Random the caller passes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ThornsEnchantment extends NamedEntry3 {

    /**
     * Must stay declared above the static block, because static initializers run in textual order
     * and the block reads this value.
     */
    private static final long keySeed = Bootstrap3.create(
            0x1bd3c5907e09d5e4L ^ 0x781d73f2e9152608L,
            0x5e44e80e5363f18L ^ 0x5af45d9268d47376L,
            MethodHandles.lookup().lookupClass()
    ).scale(0xe1845e15f704aeL ^ 0xe150f9198fa044L);

    private static final String soundName;

    static {
        // Decrypts the string constant with a DES key derived from keySeed.
        try {
            // The key bytes below are spread from this single long.
            long key = keySeed ^ (0xfa45dbf42d319b44L ^ 0xfa45c435ad7faef0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[365437990 ^ 365437998];
            // The first key byte comes from an unsigned right shift; the loop fills the remaining
            // positions from successive left shifts of the same long.
            keyBytes[648953973 ^ 648953973] = (byte) (key >>> (-293861745 ^ -293861705));
            for (int i = -349303809 ^ -349303810; i < (951606467 ^ 951606475); i++) {
                keyBytes[i] = (byte) (key << i * (-565881384 ^ -565881392) >>> (1077679256 ^ 1077679264));
            }
            cipher.init(-1523430850 ^ -1523430852, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[217855921 ^ 217855929]));
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes reach the
            // cipher unchanged; the result is interned once.
            soundName = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Writing throw here lets the compiler see the block end abruptly, so soundName counts
            // as assigned on every path; any failure makes class initialization fail.
            throw rethrow(thrown);
        }
    }

    @Override
    public int shiftedIndex(int level) {
        return super.scaledIndex(level) + (55039909 ^ 55039895);
    }

    @Override
    public int scaledIndex(int level) {
        return (-992644271 ^ -992644261) + (-62280297 ^ -62280317) * (level - (-2144338809 ^ -2144338810));
    }

    @Override
    public int getPriority() {
        return -1209522768 ^ -1209522765;
    }

    public ThornsEnchantment(int id, ResourceIdentifier identifier, int weight) {
        super(id, identifier, weight, Category3.ARMOR_TORSO);
        this.withLabel("thorns");
    }

    public static boolean rollChance(int level, Random random) {
        // Level zero or below never succeeds; otherwise the chance is 0.15 per level, so level 2
        // gives 0.30 and level 7 or more always succeeds, since nextFloat stays below 1.
        return level > 0 && random.nextFloat() < 0.15F * (float) level;
    }

    public static int adjustLevel(int level, Random random) {
        // High levels subtract a constant; low levels instead add a random offset to a base,
        // drawing from random only in that branch.
        return level > (-664172743 ^ -664172749)
                ? level - (393273760 ^ 393273770)
                : (1291438973 ^ 1291438972) + random.nextInt(1112277521 ^ 1112277525);
    }

    @Override
    public boolean matches(ItemStack stack) {
        // Any IndexedItem gets a fixed answer from this constant expression; every other item
        // falls back to NamedEntry3.matches.
        return stack.getItem() instanceof IndexedItem ? (-778839059 ^ -778839060) != 0 : super.matches(stack);
    }

    @Override
    public void onHit(LivingEntity entity, Entity2 attacker, int level) {
        Random random = entity.getRandom();
        ItemStack itemStack = EnchantmentHelper.findEffectHolder(this, entity);
        // rollChance consumes a random float only when level is positive, and adjustLevel may take
        // one more draw, so the sequence from the entity's Random depends on level.
        if (rollChance(level, random)) {
            attacker.attackEntityFrom(ExprNode.reflected(entity), adjustLevel(level, random));
            attacker.playSound(soundName, 0.5F, 1.0F);
            // The item is worn by one constant amount on a successful roll and by another on a
            // failed one; both paths skip this when no holder stack is found.
            if (itemStack != null) {
                itemStack.damage((423682763 ^ 423682760), entity);
            }
        } else if (itemStack != null) {
            itemStack.damage((1860089753 ^ 1860089752), entity);
        }
    }

    /**
     * Each char uses at least one byte, so a char array the size of the input always fits and is
     * trimmed to index at the end.
     */
    private static String decodeChars(byte[] bytes) {
        int length = bytes.length, index = 65127274 ^ 65127274;
        char[] chars = new char[length];
        int pos = 1665247694 ^ 1665247694, value;
        while (pos < length) {
            // The masked lead byte is compared with two thresholds: below the first it becomes one
            // char, below the second it joins with the next byte, otherwise it joins with the next
            // two.
            if ((value = (145331161 ^ 145330982) & bytes[pos]) < (233383012 ^ 233383076)) {
                chars[index++] = (char) value;
            } else if (value < (428660006 ^ 428660166)) {
                pos++;
                chars[index++] = (char) ((value & (-200100763 ^ -200100742)) << (682871484 ^ 682871482) | bytes[pos] & (-871581152 ^ -871581153));
            } else if (pos < length - (-1968056563 ^ -1968056561)) {
                pos++;
                value = (value & (229389638 ^ 229389641)) << (-142460459 ^ -142460455) | (bytes[pos] & (439879295 ^ 439879232)) << (-791292693 ^ -791292691);
                pos++;
                value |= bytes[pos] & (-563150281 ^ -563150328);
                chars[index++] = (char) value;
            }

            pos++;
        }

        return new String(chars, 1804085575 ^ 1804085575, index);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
