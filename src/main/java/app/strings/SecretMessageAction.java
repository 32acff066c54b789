/*
 * A single-item stack that plays a sound on a cow and flags it so later uses skip the sound. The
 * sound name is produced once at class initialization by DES/CBC decryption keyed from the derived
 * seed, then decoded by bytesToString and interned. canDrop holds the logic; canMerge calls it
 * with no player and answers true.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecretMessageAction extends Item {
    private static final String secretText;
    public static boolean checksDisabled;
    private static final long seed = Bootstrap3.create(0x12e00284634f7c44L ^ 0xc064bf87a0d3edc9L, 0x5d13f8d9ea79c3eeL ^ 0xafca5d1f6d81c22bL, MethodHandles.lookup().lookupClass()).scale(0xc90318745c502a9aL ^ 0xc9034ddff07f021eL);

    private static PayloadException wrapException(PayloadException e) {
        return e;
    }

    static {
        try {
            long xored = seed ^ 0x2894a9443aed7f92L ^ 0x28949e7b76d19584L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The key is the eight big-endian bytes of the derived seed
            byte[] keyBytes = new byte[(int)(0x8DB4036AC22C4CC1L ^ 0x8DB4036AC22C4CC9L)];
            // Byte 0 takes the top eight bits; the loop shifts each later byte to the top, so a
            // value 0x0102030405060708 yields key bytes 01 02 03 04 05 06 07 08.
            keyBytes[0x41B2BAFF ^ 0x41B2BAFF] = (byte)(xored >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(xored << i * 8 >>> 56);
                if (checksDisabled) {
                    throw null;
                }
            }

            DESKeySpec desSpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(desSpec);
            // The IV is a new eight-byte array, matching the DES block size.
            IvParameterSpec iv = new IvParameterSpec(new byte[0x38D3316E ^ 0x38D33166]);
            int cipherMode = Cipher.DECRYPT_MODE;
            cipher.init(cipherMode, secretKey, iv);
            if (checksDisabled) {
                throw null;
            }
            String baseText = "";
            // ISO-8859-1 maps each character to one byte of the same value, so the cipher input
            // matches the string's characters exactly.
            String decoded = bytesToString(cipher.doFinal(baseText.getBytes("ISO-8859-1"))).intern();
            if (checksDisabled) {
                throw null;
            }
            secretText = decoded;
        } catch (Throwable e) {
            // rethrow never returns; writing throw lets the compiler accept that secretText is
            // assigned on every path, and any failure aborts class initialization.
            throw rethrow(e);
        }
    }

    public SecretMessageAction() {
        // Evaluates to 1, so each stack holds a single item.
        this.maxStackSize = 0xF7E7FFAF ^ 0xF7E7FFAE;
        this.setOwner(CreativeTab.NINTH);
    }

    @Override
    public boolean canMerge(ItemStack stack, LivingEntity entity, LivingEntity other) {
        // The drop result is ignored; merging is reported as allowed either way.
        this.canDrop(stack, (Player)null, entity);
        return (0xB1640B95 ^ 0xB1640B94) != 0;
    }

    @Override
    public boolean canDrop(ItemStack stack, Player player, LivingEntity entity) {
        final long xored = seed ^ 0xea96f883d13dfac8L ^ 0xea968d538c04ff31L;
        final int flagsHasUnportable = Flags.bypassMode();
        try {
            int hasFlag = entity instanceof EntityCow ? 1 : 0;
            // In bypass mode only the cow test decides the answer, with no flag change, sound or
            // item use.
            if (flagsHasUnportable != 0) {
                return hasFlag != 0;
            }
            if (hasFlag == 0) {
                return false;
            }
            if (checksDisabled) {
                throw null;
            }
            EntityCow cow = (EntityCow) entity;
            // A cow that already has the flag, or reports isFinished, returns true without
            // consuming anything.
            if (cow.hasFlag()) {
                return true;
            }
            if (checksDisabled) {
                throw null;
            }
            hasFlag = cow.isFinished() ? 1 : 0;
            if (checksDisabled) {
                throw null;
            }
            if (hasFlag != 0) {
                return true;
            }
            // Setting the flag first makes a later use on this cow take the early return above.
            cow.setFlag((0xAAB6812A ^ 0xAAB6812B) != 0);
            cow.world.playSoundAt(cow, secretText, 0.5F, 1.0F);
            stack.count -= (0x7AC323A6 ^ 0x7AC323A7);
            if (checksDisabled) {
                throw null;
            }
            hasFlag = 0x777F0E29 ^ 0x777F0E28;
            return hasFlag != 0;
        } catch (PayloadException e) {
            throw wrapException(e);
        }
    }

    // Decodes one-, two- and three-byte character sequences
    private static String bytesToString(byte[] bytes) {
        int stringLength = 0x20F41EB0 ^ 0x20F41EB0;
        int length = bytes.length;
        char[] chars = new char[length];
        for(int i = 0; i < length; ++i) {
            int dataByte = bytes[i] & 0xFF;
            char nextChar;
            // Bytes below 0xC0, including lone bytes 0x80 to 0xBF, become one char each.
            if (dataByte < 0xC0) {
                nextChar = (char) dataByte;
                chars[stringLength++] = nextChar;
            } else if (dataByte < 0xE0) {
                // Two-byte form joins the lead's five low bits shifted by 6 with six bits of the
                // next byte, e.g. C3 A9 gives (3<<6)|0x29 = 0xE9.
                nextChar = (char) (((char) (dataByte & 0x1F)) << (0x84B55E5C ^ 0x84B55E5A));
                nextChar = (char) (nextChar | (char) (bytes[++i] & 0x3F));
                chars[stringLength++] = nextChar;
            } else if (i < length - (0x2F9A036B ^ 0x2F9A0369)) {
                nextChar = (char) (((char) (dataByte & 0x0F)) << (0xA971EADC ^ 0xA971EAD0));
                nextChar = (char) (nextChar | (char) (bytes[++i] & 0x3F) << (0x9EAA5BC0 ^ 0x9EAA5BC6));
                nextChar = (char) (nextChar | (char) (bytes[++i] & 0x3F));
                chars[stringLength++] = nextChar;
            }
            if (checksDisabled) {
                throw null;
            }
        }

        // chars was sized for one char per byte; only the first stringLength entries are filled.
        return new String(chars, 0x775CFFE0 ^ 0x775CFFE0, stringLength);
    }

    /**
     * Casting to the type variable makes the compiler treat any Throwable as unchecked, so checked
     * exceptions pass through without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
