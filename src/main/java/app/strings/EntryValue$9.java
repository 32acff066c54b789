/*
 * Reports the owning entry's mode name and id, hardcore flag and whether commands are allowed,
 * using the pattern held in format. The static initializer builds that pattern once: it cuts a DES
 * key from the class seed, runs the cipher over constant bytes and turns the output into an
 * interned string with decode. call() reads only format and four owner values, so it does no
 * cipher work. A failure during initialization propagates through rethrow and leaves the class
 * unusable.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EntryValue$9 implements Callable {
    /**
     * Static initialization runs in source order, so this value exists before the static block
     * below derives its key from it.
     */
    private static final long seed = Bootstrap3.create(0xd6e5203210cc957eL ^ 0x297c26995cee8384L,
            0xa113564fb8649f48L ^ 0xca20707dfd54d549L, MethodHandles.lookup().lookupClass())
            .scale(0x4ceb35e136ea181eL ^ 0x4ceba54a9998c732L);
    private static final String format;
    final EntryValue owner;
    private static boolean assertionsOff;

    static {
        try {
            long key = seed ^ (0x9f32760f6eedaceaL ^ 0x9f32316b3ba1ba75L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1317305185 ^ -1317305187);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // For each index, key is shifted left by an amount that grows with the index and then
            // right by a fixed amount, picking a different byte of the long.
            byte[] keyBytes = new byte[(int) ((long) 318942036 ^ 318942044)];
            keyBytes[(int) ((long) 1846970441 ^ 1846970441)] = (byte) (int) (key >>> (int) ((long) 1554641778 ^ 1554641738));
            int index = (int) ((long) 128142451 ^ 128142450);
            while (index < (int) ((long) 551887321 ^ 551887313)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -2067138707 ^ -2067138715)
                        >>> (int) ((long) -1405516374 ^ -1405516398));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The zero-filled IV and the fixed key make the cipher output the same on every run.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1190937107 ^ 1190937115)]));
            int padding = (int) ((long) -1336014710 ^ 1336014709);
            if (assertionsOff) {
                throw null;
            }
            // ISO-8859-1 gives exactly one byte per char of the constant; the cipher output is
            // then rebuilt into chars and interned.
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

    /**
     * Decodes bytes into chars in one-, two- or three-byte groups chosen by the unsigned lead
     * byte; the result string covers only the outIndex chars written.
     */
    private static String decode(byte[] bs) {
        int outIndex = (int) ((long) -1069645633 ^ -1069645633);
        int length;
        char[] chars = new char[length = bs.length];
        int index = (int) ((long) 1336147553 ^ 1336147553);
        while (index < length) {
            int value;
            // Masking makes the signed byte unsigned, so the range comparisons see values from 0
            // to 255.
            if ((value = (int) ((long) -2084025062 ^ -2084024859) & bs[index]) < (int) ((long) -1727606784 ^ -1727606592)) {
                chars[outIndex++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 1741017820 ^ 1741017660)) {
                char hi = (char) ((char) (value & (int) ((long) -1229498135 ^ -1229498122))
                        << (int) ((long) 1032706805 ^ 1032706803));
                // The two-byte case needs a byte after the lead; a lead byte in last position
                // throws ArrayIndexOutOfBoundsException here.
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -1267173172 ^ -1267173133)));
                chars[outIndex++] = mid;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1413298087 ^ 1413298085)) {
                char hi = (char) ((char) (value & (int) ((long) -147469978 ^ -147469975))
                        << (int) ((long) -1415254867 ^ -1415254879));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -2077279771 ^ -2077279782))
                        << (int) ((long) -537750647 ^ -537750641));
                index++;
                char lo = (char) (mid | (char) (bs[index] & (int) ((long) -136997456 ^ -136997489)));
                chars[outIndex++] = lo;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -1309733637 ^ -1309733637), outIndex);
    }

    @Override
    public String call() {
        long key = seed ^ (0xb8aef53c889ca089L ^ 0xb8aee20c19a7082fL);
        String format = EntryValue$9.format;
        Object[] args = new Object[(int) ((long) -126430868 ^ -126430872)];
        // getMode() is called for both the name and the id; the four values stay in the order the
        // pattern reads them.
        args[(int) ((long) -1533516771 ^ -1533516771)] = owner.getMode().getName();
        args[(int) ((long) 1680543349 ^ 1680543348)] = owner.getMode().getId();
        args[(int) ((long) 2088535722 ^ 2088535720)] = owner.isHardcore();
        args[(int) ((long) 402991244 ^ 402991247)] = owner.areCommandsAllowed();
        return String.format(format, args);
    }

    EntryValue$9(EntryValue entry) {
        owner = entry;
    }

    /**
     * Throws its argument through an erased generic cast, letting checked throwables escape
     * undeclared; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
