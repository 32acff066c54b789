/*
 * Represents the end marker, a tag with type id 0 that carries no payload. read and write do
 * nothing, so it takes up zero bytes on the stream and charges nothing to the Budget. copy returns
 * a new, empty instance. The text returned by toString is built once in the static initializer,
 * which derives a DES key from cipherKey, decrypts a byte string with it, and converts the result
 * with decodeUtf.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EndTag extends Tag
{
    /**
     * When set, the static initializer and decodeUtf throw NullPointerException through `throw
     * null`.
     */
    public static boolean poisoned;

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException
    {
    }

    @Override
    void write(DataOutput out) throws IOException
    {
    }

    @Override
    public byte getId2()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // Returns the same interned string for every instance.
        return displayName;
    }
    
    @Override
    public Tag copy()
    {
        return new EndTag();
    }
    /**
     * Declared above the static block, so it is already set when that block uses it.
     */
    private static final long cipherKey = Bootstrap3.create(0x9f30717a3d829da3L ^ 0x8834c4a15730d573L, 0x3f1bd6431793c3b9L ^ 0x26b57b20b0a24db3L, MethodHandles.lookup().lookupClass()).scale(0xa6ce22576138fb36L ^ 0xa6ceb706dc5bb928L);
    private static final String displayName;
    // decrypts the text returned by toString
    static {
        try {
            long cipherkey = cipherKey ^ 0xf90cfcdf3ad3d179L ^ 0xf90cfc0129926d17L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = Cipher.DECRYPT_MODE;
            SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            byte[] data = new byte[8];
            // The eight key bytes are taken from the long in big-endian order, highest byte first.
            data[0] = (byte)(cipherkey >>> 56);
            for (int num = 1; num < 8; num++)
            {
                // For num = 7 the left shift by 56 leaves only the lowest byte, which >>> 56 then
                // brings down.
                data[num] = (byte)(cipherkey << num * 8 >>> 56);
                if (poisoned) {
                    throw null;
                }
            }
            SecretKey generateSecret = instance.generateSecret(new DESKeySpec(data));
            // The CBC IV is eight zero bytes.
            byte[] iv = new byte[8];
            cipher.init(opmode, generateSecret, new IvParameterSpec(iv));
            if (poisoned) {
                throw null;
            }
            // ISO-8859-1 keeps each char as a single byte, so the cipher sees exactly the chars'
            // low bytes.
            String s = decodeUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (poisoned) {
                throw null;
            }
            displayName = s;
            if (poisoned) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Throws t itself; class initialization then fails, and a non-Error arrives wrapped in
            // ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    /**
     * The cast to T is unchecked and T is inferred as RuntimeException, so checked exceptions pass
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    /**
     * Same decoder as in ByteArrayTag: below 0xC0 one byte per char, 0xC0 to 0xDF two bytes,
     * higher three bytes. For example, DF BF gives (0x1F << 6) | 0x3F = U+07FF. n only counts
     * written chars, so the result can be shorter than the input.
     */
    private static String decodeUtf(final byte[] array) {
        int n = 0;
        int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            int b = 255 & array[i];
            if (b < 192) {
                array2[n++] = (char)b;
                if (poisoned) {
                    throw null;
                }
            }
            else if (b < 224) {
                char c = (char)((char)(b & 31) << 6);
                ++i;
                array2[n++] = (char)(c | (char)(array[i] & 63));
                if (poisoned) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                char c = (char)((char)(b & 15) << 12);
                ++i;
                char c1 = (char)(c | (char)(array[i] & 63) << 6);
                ++i;
                array2[n++] = (char)(c1 | (char)(array[i] & 63));
            }
            ++i;
            if (poisoned) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }
}
