/*
 * Reports the owning entry's rain time, raining flag, thunder time and thundering flag using the
 * pattern held in format. During class initialization a DES key is cut from the class seed, the
 * cipher runs over constant bytes, and decode rebuilds the output as an interned string kept in
 * format. call() only reads that pattern and the four owner values, so no cipher work happens per
 * call. Any initializer failure leaves through rethrow and makes the class unusable.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EntryValue$8 implements Callable {
    /**
     * Declared before the static block, which runs after it in source order and reads it to derive
     * the key.
     */
    private static final long seed = Bootstrap3.create(0x21ae8e9d16f15bfL ^ 0xde7730146735ba74L,
            0xf197c061f3e2e288L ^ 0x43cf6937f143c92eL, MethodHandles.lookup().lookupClass())
            .scale(0x9753f247c2f729e8L ^ 0x9753d19164cc21b0L);
    private static final String format;
    final EntryValue owner;
    private static boolean assertionsOff;

    static {
        try {
            long key = seed ^ (0x272baf724a5982f8L ^ 0x272bfcf7a37f57d0L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1900310634 ^ -1900310636);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes are taken from distinct positions of key: the left shift scales with the
            // index, the right shift stays fixed.
            byte[] keyBytes = new byte[(int) ((long) -1706246 ^ -1706254)];
            keyBytes[(int) ((long) -375879374 ^ -375879374)] = (byte) (int) (key >>> (int) ((long) 624587090 ^ 624587114));
            int index = (int) ((long) -1478217708 ^ -1478217707);
            while (index < (int) ((long) 760534911 ^ 760534903)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 411140057 ^ 411140049)
                        >>> (int) ((long) -846559689 ^ -846559729));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV is a new zero-filled array, so identical key and input always produce
            // identical output.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1134777361 ^ 1134777369)]));
            int padding = (int) ((long) -2112121244 ^ 2112121243);
            if (assertionsOff) {
                throw null;
            }
            // ISO-8859-1 maps chars one-to-one onto bytes, letting a String literal carry the
            // binary input to doFinal.
            String text = decode(cipherRef.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
                throw null;
            }
            format = text;
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            // The JVM reports a non-Error throwable leaving a static initializer as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    EntryValue$8(EntryValue entry) {
        owner = entry;
    }

    @Override
    public String call() {
        long key = seed ^ (0xf9551e064b86b758L ^ 0xf9556e88adb41549L);
        String format = EntryValue$8.format;
        Object[] args = new Object[(int) ((long) -1687098751 ^ -1687098747)];
        // Rain values come first and thunder values second, matching the argument order of the
        // pattern.
        args[(int) ((long) -519914061 ^ -519914061)] = owner.getRainTime();
        args[(int) ((long) 1231454891 ^ 1231454890)] = owner.isRaining();
        args[(int) ((long) 908380583 ^ 908380581)] = owner.getThunderTime();
        args[(int) ((long) -1058107303 ^ -1058107302)] = owner.isThundering();
        return String.format(format, args);
    }

    /**
     * Reads each unsigned lead byte and writes one char from one, two or three bytes; the output
     * array is sized by the byte count, and only the outIndex chars written are kept.
     */
    private static String decode(byte[] bs) {
        int outIndex = (int) ((long) -1364377763 ^ -1364377763);
        int length;
        char[] chars = new char[length = bs.length];
        int index = (int) ((long) -726364492 ^ -726364492);
        while (index < length) {
            int value;
            if ((value = (int) ((long) -1544680950 ^ -1544680715) & bs[index]) < (int) ((long) 719133704 ^ 719133896)) {
                chars[outIndex++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 514170899 ^ 514171123)) {
                char hi = (char) ((char) (value & (int) ((long) 1355017398 ^ 1355017385))
                        << (int) ((long) -1589498752 ^ -1589498746));
                index++;
                // The two-byte case reads the following byte without a bounds check, so a lead
                // byte at the very end throws ArrayIndexOutOfBoundsException.
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) 1028228015 ^ 1028227984)));
                chars[outIndex++] = mid;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 2102543955 ^ 2102543953)) {
                char hi = (char) ((char) (value & (int) ((long) -1879340840 ^ -1879340841))
                        << (int) ((long) -853477372 ^ -853477368));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -1415098307 ^ -1415098366))
                        << (int) ((long) -1432955925 ^ -1432955923));
                index++;
                char lo = (char) (mid | (char) (bs[index] & (int) ((long) -608930837 ^ -608930860)));
                chars[outIndex++] = lo;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 28145473 ^ 28145473), outIndex);
    }

    /**
     * Throws its argument through an erased type parameter, so checked exceptions need no
     * declaration; the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
