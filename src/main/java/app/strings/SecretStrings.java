/*
 * Produces one string constant when the class is loaded and hands it out through getSecret. The
 * static initializer builds an 8-byte DES key from a long derived from seed, decrypts a byte array
 * in CBC mode with PKCS5 padding, and decodes the result with bytesToChars. Any failure during
 * this is thrown on through rethrow and aborts class initialization.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecretStrings {
    private static boolean assertionsOff;
    private static final long seed = Bootstrap3.create(0xb28876bec14423c3L ^ 0x46142deaa7cb4885L, 0x699c3affe16ea81aL ^ 0xfc6a743b1cfb27b2L, MethodHandles.lookup().lookupClass()).scale(0xfbb56621f54dd01L ^ 0xfbbdf37da5a8232L);
    /**
     * Assigned once in the static initializer. The throw after rethrow keeps the compiler certain
     * it is set on every path.
     */
    private static final String secret;
    public static String getSecret() {
        long key = seed ^ (0x109da3957c0b4d87L ^ 0x109db11bea51ec03L);
        return secret;
    }


    static {
        try {
            long key = seed ^ (0xe7a7fb3c937c264fL ^ 0xe7a7d04756683da6L);
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyasbytes = new byte[8];
            // The long is split big-endian. Byte i is found by shifting left 8*i bits and keeping
            // the top 8 bits, so byte 0 holds bits 63 to 56 and byte 7 holds bits 7 to 0.
            keyasbytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyasbytes[index] = (byte) ((key << (index * 8)) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyasbytes);
            SecretKey key1 = keyFactory.generateSecret(keySpec);
            // The initialization vector is eight zero bytes.
            AlgorithmParameterSpec alg = new IvParameterSpec(new byte[8]);
            decryptCipher.init(mode, key1, alg); //init as decrypt cipher
            int reserved = -1;

            String sup = bytesToChars(decryptCipher.doFinal("".getBytes("ISO-8859-1")));
            // Interning makes the returned string the canonical instance for equal strings.
            secret = sup.intern();
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    // Bytes below 192 stand alone, below 224 they start a two-byte group, otherwise a three-byte group.
    private static String bytesToChars(byte[] bytes) {
        int count = 0;
        int length;

        // Each input byte yields at most one char, so an array the size of the input is large
        // enough. count tracks how much of it is used.
        char[] brr = new char[length = bytes.length];
        int index = 0;
        for (; (index < length); ++index) {
            char c;
            if
            (
                (c = (char) (0xff & bytes[index])) < 192
            )
            {
                brr[count++] = c;
            }
            else{
                if (c < 224)
                {
                    c &= 31;
                    c <<= 6;
                    ++index;
                    // Two-byte example: 0xC3 0xA9 gives (3 << 6) | 41 = 233.
                    c |= (char) (bytes[index] & 63);
                    brr[count++] = c;
                }
                else
                {
                    // A three-byte lead byte without two more bytes after it is dropped and
                    // produces no char. Example: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 44 =
                    // 8364.
                    if (index < (length - 2))
                    {
                        c &= 15;
                        c <<= 12;
                        ++index;
                        c |= (char)
                        (
                            (bytes[index] & 63) << 6
                        )
                        ;
                        ++index;
                        c |= (char) (bytes[index] & 63);
                        brr[count++] = c;
                    }
                }

            }
        }
        return new String(brr, 0, count);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave the method without
     * a throws clause at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
    {
        // Erasure ensures T is inferred as RuntimeException
        throw (T)x;
    }
}
