/*
 * Holds a raw byte array as a tag with type id 7 and moves it to and from a binary stream as a
 * four-byte length followed by the bytes. read charges the Budget before it allocates, and rejects
 * negative lengths. copy makes an independent array, while the constructor and getData share the
 * caller's array. equals compares contents unless Flags.arrayCheckSkip() is nonzero. The suffix
 * used by toString is built once in the static initializer, which derives a DES key from cipherKey
 * and turns the decrypted bytes into text with decodeUtf.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ByteArrayTag extends Tag
{
    /**
     * Stays null after the package-private constructor until read assigns it, so write and
     * toString would throw NullPointerException on .length before then.
     */
    private byte[] data;
    /**
     * When set, equals, the static initializer and decodeUtf throw NullPointerException through
     * `throw null`.
     */
    public static boolean poisoned;
    
    ByteArrayTag()
    {
    }

    public ByteArrayTag(byte[] abyte)
    {
        this.data = abyte;
    }

    @Override
    void write(DataOutput out) throws IOException
    {
        // DataOutput.writeInt is big-endian, so {1, 2, 3} goes out as 00 00 00 03 01 02 03.
        out.writeInt(this.data.length);
        out.write(this.data);
    }

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException
    {
        int i = in.readInt();
        // Without this check, new byte[i] would fail later with NegativeArraySizeException instead
        // of a descriptive IOException.
        if (i < 0)
        {
            throw new IOException("Negative byte array length: " + i);
        }
        // account for the array before allocating it
        budget.charge(8L * i);
        // Charged at eight units per byte, so a 100-byte array costs 800 before any memory is
        // taken.
        this.data = new byte[i];
        // Blocks until all i bytes arrive, and throws EOFException if the stream ends first.
        in.readFully(this.data);
    }

    @Override
    public byte getId2()
    {
        return 7;
    }

    @Override
    public String toString()
    {
        // A three-byte array prints as "[3" followed by suffix.
        return "[" + this.data.length + suffix;
    }

    @Override
    public Tag copy()
    {
        // A fresh array, so changes made through the copy's getData never reach this tag.
        byte[] abyte = new byte[this.data.length];
        System.arraycopy(this.data, 0, abyte, 0, this.data.length);
        return new ByteArrayTag(abyte);
    }

    @Override
    public boolean equals(Object obj)
    {
        // When nonzero, only the result of super.equals is returned and the bytes are never
        // compared.
        int skipData = Flags.arrayCheckSkip();
        boolean equal = super.equals(obj);

        if (skipData == 0)
        {
            if (!equal)
            {
                return false;
            }

            if (poisoned)
            {
                throw null;
            }

            // This cast is reached only after super.equals returned true.
            equal = Arrays.equals(this.data, ((ByteArrayTag)obj).data);

            if (poisoned)
            {
                throw null;
            }
        }

        if (poisoned)
        {
            throw null;
        }

        return equal;
    }

    @Override
    public int hashCode()
    {
        // Mixes the superclass hash with the array's content hash, so two tags with equal bytes
        // hash alike.
        return super.hashCode() ^ Arrays.hashCode(this.data);
    }
    
    public byte[] getData()
    {
        return this.data;
    }
    /**
     * Declared above the static block, so it is already set when that block reads it.
     */
    private static final long cipherKey = Bootstrap3.create(0x88125a371ff285d2L ^ 0xafdd13b6f8ac26bL, 0x7441a5a26f9f7772L ^ 0x88350541c6f38f99L, MethodHandles.lookup().lookupClass()).scale(0xffd725d0e479ad54L ^ 0xffd709a315580fbdL);
    private static final String suffix;
    // decrypts the text appended by toString
    static {
        try {
            // Two more constant XORs turn cipherKey into the 64-bit DES key material.
            long cipherkey = cipherKey ^ 0x9dd8d6d978b4e54fL ^ 0x9dd8f9af87c2fcd6L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = Cipher.DECRYPT_MODE;
            SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            byte[] data = new byte[8];
            // Splits the long big-endian: 0x0102030405060708L gives bytes {1, 2, 3, 4, 5, 6, 7,
            // 8}.
            data[0] = (byte)(cipherkey >>> 56);
            for (int num = 1; num < 8; num++)
            {
                // Shifting left by num*8 moves byte num to the top, and >>> 56 brings it down, so
                // num = 1 picks bits 55 to 48.
                data[num] = (byte)(cipherkey << num * 8 >>> 56);
                if (poisoned) {
                    throw null;
                }
            }
            SecretKey generateSecret = instance.generateSecret(new DESKeySpec(data));
            // The IV is eight zero bytes.
            byte[] iv = new byte[8];
            cipher.init(opmode, generateSecret, new IvParameterSpec(iv));
            if (poisoned) {
                throw null;
            }
            // ISO-8859-1 maps each char to exactly one byte; the decrypted bytes are decoded by
            // decodeUtf and interned.
            String s = decodeUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (poisoned) {
                throw null;
            }
            suffix = s;
            if (poisoned) {
                throw null;
            }
        }
        catch (Throwable t) {
            // The original Throwable escapes unchanged; a non-Error thrown here reaches callers
            // wrapped in ExceptionInInitializerError by the JVM.
            throw rethrow(t);
        }
    }
    /**
     * T is inferred as RuntimeException at the call, so any Throwable can be thrown without a
     * throws clause; the return type lets the caller write `throw rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    /**
     * Reads one-, two- and three-byte sequences: C3 A9 gives (3 << 6) | 0x29 = U+00E9, and E2 82
     * AC gives (2 << 12) | (2 << 6) | 0x2C = U+20AC. Bytes below 0xC0 pass through as single
     * chars. A three-byte lead with fewer than two bytes after it is skipped. Output never exceeds
     * the input length, so array2 is always large enough.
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
