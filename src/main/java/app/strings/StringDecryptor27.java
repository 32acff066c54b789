/*
 * Builds a DES/CBC/PKCS5Padding cipher in its static initializer. The key is derived from a
 * Bootstrap3 long. The initializer decrypts into decodedText, which is decoded by decodeBytes and
 * interned, sets two numeric fields, and points decodedChars at CharFilter's array. Any failure is
 * rethrown without wrapping, so the class fails to initialize.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor27 {
    public static String decodedText;
    public static char[] decodedChars;
    public static int decodedLength;
    public static int decodedFlag;
    private static boolean assertionsOff;

    private static String decodeBytes(byte[] bytes) {
        // Sized to the input byte count, because each char consumes at least one byte. out counts
        // the chars actually written.
        char[] chars = new char[bytes.length];
        int out = 0;

        for (int i = 0; i < bytes.length; ++i) {
            int b;
            // The byte is masked before its range is tested. A low value becomes one char, a
            // middle value joins the next byte, and a higher value joins the next two.
            if ((b = bytes[i] & (int) ((long) 1116771283 ^ 1116771116)) < (int) ((long) 2140906162 ^ 2140906098)) {
                chars[out++] = (char) b;
            } else if (b < (int) ((long) 1443960079 ^ 1443960303)) {
                chars[out++] = (char) ((b & (int) ((long) 506652718 ^ 506652721)) << (int) ((long) -2123880430 ^ -2123880428) | (bytes[++i] & (int) ((long) 1724657927 ^ 1724657976)));
            } else if (i < bytes.length - (int) ((long) -1379504456 ^ -1379504454)) {
                chars[out++] = (char) ((b & (int) ((long) -609580301 ^ -609580292)) << (int) ((long) -654390770 ^ -654390782) | (bytes[++i] & (int) ((long) 152477209 ^ 152477222)) << (int) ((long) -1093063499 ^ -1093063501) | (bytes[++i] & (int) ((long) 647251902 ^ 647251841)));
            }
        }
        // Only the first out chars form the string, so any unused slots at the end of the array
        // are dropped.
        return new String(chars, (int) ((long) -34711482 ^ -34711482), out);
    }

    static {
        try {
            long k = Bootstrap3.create(0x1985731be965968cL ^ 0xda2ce4db9322e42dL, 0x5aed91c7b12f0579L ^ 0xb523b6015f7503aL, MethodHandles.lookup().lookupClass()).scale(0x212e7ded42bfd529L ^ 0x212e662076ed3a36L) ^ (0xa7d51b58105574feL ^ 0xa7d578e70b60c4dbL);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // key bytes are the derived long, most significant byte first
            byte[] keyBytes = new byte[(int) ((long) -669366392 ^ -669366400)];
            keyBytes[(int) ((long) 1694378408 ^ 1694378408)] = (byte) (k >>> (int) ((long) -1332596482 ^ -1332596538));
            // Each later byte moves its slice to the top by shifting left, then brings it down by
            // an unsigned right shift.
            for (int i = (int) ((long) 1607464323 ^ 1607464322); i < (int) ((long) -324741742 ^ -324741734); ++i) {
                keyBytes[i] = (byte) (k << i * (int) ((long) -1817588625 ^ -1817588633) >>> (int) ((long) 408380626 ^ 408380650));
            }
            // DESKeySpec uses the first eight bytes of keyBytes and throws InvalidKeyException if
            // there are fewer.
            c.init((int) ((long) -1940629171 ^ -1940629169), factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1614614168 ^ 1614614160)]));
            // intern returns the canonical instance, so the result is the same object as any equal
            // interned string.
            StringDecryptor27.decodedText = decodeBytes(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            StringDecryptor27.decodedLength = (int) ((long) -2122118928 ^ -2122118945);
            StringDecryptor27.decodedFlag = (int) ((long) -1160830832 ^ -1160830844);
            // Stores a reference to CharFilter's array, so both names see the same elements.
            decodedChars = CharFilter.allowedChars;
        } catch (Throwable t) {
            // For a throwable that is not an Error, the JVM reports the failure as
            // ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast lets any Throwable, checked ones included, escape without a throws
        // clause. The RuntimeException return type lets callers write throw rethrow(t), though the
        // method never returns.
        throw (T) t;
    }
}
