/*
 * Holds an ordered list of `IntRange`s, tests whether a value falls in any of them, and prints
 * them as a bracketed list. `add` replaces the backing array with the result of `Config.append`.
 * The separator used by `toString` is decrypted once in the static initializer with DES in CBC
 * mode under a zero IV, using a key derived from the class-wide `key`.
 */
package app.strings;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RangeList {
    /**
     * Starts as an empty array, never null, so `size`, `contains` and `toString` work before any
     * `add`.
     */
    private IntRange[] ranges = new IntRange[0];
    private static final long key = Bootstrap3.create(0x9d4a66b1f7c0a167L ^ 0x5c32bbe1c7548de6L,
                    0x74962bc60444af2eL ^ 0x4cc126177251302cL, RangeList.class)
            .scale(0x5bc40846d7ed0f28L ^ 0x5bc452c56cdd8e7aL);
    private static final String separator;

    static {
        try {
            // Class key XORed with a constant; its eight bytes, most significant first, become the
            // DES key.
            long key_var = key ^ (0x6baba7f65cdd4d7L ^ 0x6bae9d640499566L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key_var >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key_var << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Decrypted and interned once; `toString` reuses it between elements.
            separator = wrapBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same byte-to-char decoding as `IntRange.wrapBytes`: one, two or three bytes per char
     * depending on the lead byte.
     */
    private static String wrapBytes(byte[] buf) {
        int wp = 0, bytesLen = buf.length, x;
        char[] charArray = new char[bytesLen];

        for (int i = 0; i < bytesLen; i++) {
            x = 0x000000ff & buf[i];
            if (x < 0b1100_0000) {
                charArray[wp++] = (char) x;
            } else if (x < 0b1110_0000) {
                x &= 0b0001_1111;
                x <<= 6;
                i++;
                x |= (buf[i] & 0b0011_1111);
                charArray[wp++] = (char) (x);
            } else if (i < bytesLen - 2) {
                x &= 0b0000_1111;
                x <<= 12;
                i++;
                x |= (buf[i] & 0b0011_1111) << 6;
                i++;
                x |= (buf[i] & 0b0011_1111);
                charArray[wp++] = (char) (x);
            }
        }
        return new String(charArray, 0, wp);
    }

    public RangeList() {
    }

    /**
     * Scans in insertion order and stops at the first range that contains `value`; an empty list
     * returns false.
     */
    public boolean contains(int value) {
        final long key_var = key ^ (0xbe779c3c5152d04L ^ 0xbe71fdd57c1707cL);
        boolean inRange = false;
        for (int i = 0 ^ 0; i < ranges.length; i++) {
            IntRange range = ranges[i];
            inRange = range.contains(value);
            if (inRange) {
                break;
            }
        }

        return inRange;
    }

    public int size() {
        return ranges.length;
    }

    public void add(IntRange next) {
        // The field is replaced with whatever `Config.append` returns, cast to `IntRange[]`.
        ranges = (IntRange[]) Config.append(ranges, next);
    }

    /**
     * An index outside `0..size()-1` throws `ArrayIndexOutOfBoundsException`.
     */
    public IntRange get(int i) {
        return ranges[i];
    }

    @Override
    public String toString() {
        final long key_var = key ^ (0x90b75167afb44eadL ^ 0x90b752569059d2a9L);
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0 ^ 0; i < ranges.length; i++) {
            IntRange range = ranges[i];
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(range.toString());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Lets the static initializer rethrow any caught throwable unchanged through an unchecked
     * generic cast.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
