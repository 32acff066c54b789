/*
 * Supplies a default exception message for a CommandException subclass. The class initializer
 * turns a 64-bit seed into an eight-byte DES key, decrypts a byte array in CBC mode with PKCS5
 * padding, and converts the plaintext to chars with decodeBytes. The interned result is cached in
 * decodedText, which only the no-argument constructor uses. Any failure in the initializer is
 * rethrown unchecked, so the class fails to initialize instead of leaving decodedText unset.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedMessage2 extends CommandException {
    public static boolean assertionsDisabled;
    /**
     * Computed once at class load from Bootstrap3, keyed on this class, then passed through scale;
     * the static block is its only reader.
     */
    private final static long seed = Bootstrap3.create(0xc6ddd3e5cc994523L ^ 0x47197334e0e1b480L,
            0x980a50bdc1afa295L ^ 0xec3f11776103b9f1L, MethodHandles.lookup().lookupClass())
            .scale(0x9924e536c5f3e12aL ^ 0x99242002a1124240L);
    private final static String decodedText;

    static {
        long seed2 = seed ^ 0x6ba6deba04cd06faL;
        seed2 ^= 0x6ba6bcd930a0d01fL;
        try {
            Cipher c = Cipher.getInstance(
                    String.valueOf(new char[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K',
                            'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'})
            );
            int d = Cipher.DECRYPT_MODE;
            SecretKeyFactory skf = SecretKeyFactory.getInstance(
                    String.valueOf(new char[]{'D', 'E', 'S'})
            );
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian, so byte 0 is the top eight bits of seed2.
            keyBytes[0] = (byte) (seed2 >>> 56);

            for (int i = 1; i < keyBytes.length; i++) {
                // Shifting left by i*8 drops the i higher bytes, and >>> 56 keeps the next one; i
                // = 7 yields the lowest byte.
                keyBytes[i] = (byte) ((seed2 << i * 8) >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = skf.generateSecret(keySpec);
            // The IV is eight zero bytes, matching the DES block size.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            c.init(d, secretKey, iv);
            if (assertionsDisabled) {
                throw null;
            }
            byte[] encrypted = "".getBytes("ISO-8859-1");

            String decryptedText = decodeBytes(c.doFinal(encrypted)).intern();
            if (assertionsDisabled) {
                throw null;
            }
            decodedText = decryptedText;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public EncryptedMessage2() {
        // Pairs the cached decoded message with an empty substitution array.
        this(decodedText, new Object[]{});
    }

    public EncryptedMessage2(String msg, Object[] substitutions) {
        super(msg, substitutions);
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into chars
    private static String decodeBytes(byte[] src) {
        int it = 0;
        int size = src.length;
        // Output never has more chars than input bytes, so size bounds arr; it counts the chars
        // written.
        char[] arr = new char[size];

        int pos = 0;
        while (pos < size) {
            int tmp = src[pos++] & 0xFF;
            // Bytes below 0xC0, including continuation bytes 0x80 to 0xBF, map straight to one
            // char.
            if (tmp < 0xc0) {
                arr[it++] = (char) tmp;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (tmp < 0xe0) {
                // Two-byte form: five bits from the lead byte and six from the next, e.g. C3 A9
                // gives 0xE9.
                arr[it++] = (char)
                        ((tmp & 0x1f) << 6 | src[pos++] & 0x3f);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (pos < size - 1) {
                arr[it++] = (char)
                        ((tmp & 0x0f) << 12 |
                                ((src[pos++] & 0x3f) << 6) |
                                (src[pos++] & 0x3f));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first it chars are returned.
        return new String(arr, 0, it);
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable escapes without a
     * throws clause; returning RuntimeException lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable object) throws T {
        throw (T) object;
    }
}
