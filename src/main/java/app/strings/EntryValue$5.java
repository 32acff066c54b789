/*
 * Reports the owning entry's total time and time of day using the pattern held in format. The
 * pattern is made once during class initialization: a DES key is cut from the class seed, the
 * cipher runs over constant bytes, and decode turns the output into an interned string. call()
 * only reads format and the two owner values, so it does no cipher work. A failure in the
 * initializer propagates through rethrow, after which the class cannot be used.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EntryValue$5 implements Callable {
    final EntryValue owner;
    private static final String format;
    /**
     * Declared above the static block so it is initialized before the block derives its key from
     * it.
     */
    private static final long seed = Bootstrap3.create(0xbf7c666a3a99133dL ^ 0x8e9e19c29711a830L,
            0x71ab60636c39faadL ^ 0x60035f1319c3b88bL, MethodHandles.lookup().lookupClass())
            .scale(0xfb9f312bead2e63dL ^ 0xfb9f299d11b61a2bL);
    private static boolean assertionsOff;

    static {
        try {
            long key = seed ^ (0xb43cd02859e9c66fL ^ 0xb43c80e4a515f082L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -256523118 ^ -256523120);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Byte 0 and each later byte come from different positions of key: the left shift
            // grows with the index and the right shift is fixed.
            byte[] keyBytes = new byte[(int) ((long) 85181363 ^ 85181371)];
            keyBytes[(int) ((long) -695428111 ^ -695428111)] = (byte) (int) (key >>> (int) ((long) -79339906 ^ -79339962));
            int index = (int) ((long) -1165293 ^ -1165294);
            while (index < (int) ((long) -10570998 ^ -10571006)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1973482352 ^ 1973482360)
                        >>> (int) ((long) 474820148 ^ 474820108));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV array is freshly allocated and therefore zero-filled, so the same key and
            // input give the same cipher output on every run.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1832430212 ^ 1832430220)]));
            int padding = (int) ((long) 646717868 ^ -646717869);
            if (assertionsOff) {
                throw null;
            }
            // ISO-8859-1 gives one byte per char, carrying binary data through a String literal;
            // intern makes equal patterns share one instance.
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
            throw rethrow(thrown);
        }
    }

    EntryValue$5(EntryValue entry) {
        owner = entry;
    }

    @Override
    public String call() {
        long key = seed ^ (0x4748b9fa8738b340L ^ 0x4748f511c414eebbL);
        String format = EntryValue$5.format;
        Object[] args = new Object[(int) ((long) 1828628909 ^ 1828628911)];
        // Index order here is the argument order the pattern expects: total time first, time of
        // day second.
        args[(int) ((long) 143506281 ^ 143506281)] = owner.getTotalTime();
        args[(int) ((long) 1824602308 ^ 1824602309)] = owner.getTimeOfDay();
        return String.format(format, args);
    }

    /**
     * Converts bytes to chars as one-, two- or three-byte groups, chosen by the unsigned lead
     * byte; the result holds only the outIndex chars actually written.
     */
    private static String decode(byte[] bs) {
        int outIndex = (int) ((long) 231458248 ^ 231458248);
        int length;
        char[] chars = new char[length = bs.length];
        int index = (int) ((long) -894026179 ^ -894026179);
        while (index < length) {
            int value;
            // Java bytes are signed, so the mask is applied before comparing the lead byte with
            // the range limits.
            if ((value = (int) ((long) 1709082677 ^ 1709082826) & bs[index]) < (int) ((long) -369141334 ^ -369141398)) {
                chars[outIndex++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) -1037579781 ^ -1037580005)) {
                char hi = (char) ((char) (value & (int) ((long) 77996717 ^ 77996722))
                        << (int) ((long) 1986900048 ^ 1986900054));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -856794297 ^ -856794248)));
                chars[outIndex++] = mid;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -1202889204 ^ -1202889202)) {
                char hi = (char) ((char) (value & (int) ((long) -722928814 ^ -722928803))
                        << (int) ((long) -1471953002 ^ -1471952998));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -1508402560 ^ -1508402497))
                        << (int) ((long) -1006724684 ^ -1006724686));
                index++;
                char lo = (char) (mid | (char) (bs[index] & (int) ((long) -607013427 ^ -607013390)));
                chars[outIndex++] = lo;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 562930089 ^ 562930089), outIndex);
    }

    /**
     * Throws its argument through an erased generic cast, so checked exceptions need no throws
     * clause; the return type exists only so callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
