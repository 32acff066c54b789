package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EntryValue$2 implements Callable {
    private static boolean assertionsOff;
    final EntryValue owner;
    private static final String format;
    /**
     * Field initializers and static blocks run in source order, so seed is set before the static
     * block below reads it; moving this declaration under that block would make the block see
     * zero.
     */
    private static final long seed = Bootstrap3.create(0xb632d7a18ed2ec43L ^ 0x114f2218fc2cc460L,
            0xbddadf23af61f650L ^ 0x34601d958db7fcbaL, MethodHandles.lookup().lookupClass())
            .scale(0xa6b7cebe53bb827L ^ 0xa6b02aa50d9c5d7L);

    static {
        try {
            long key = seed ^ (0x3d7a1258be64cb72L ^ 0x3d7a1a2a2d478704L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -596915568 ^ -596915566);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Each key byte is cut from key by a left shift that grows with the index, followed by
            // a fixed right shift, so every index takes its byte from a different position of the
            // long.
            byte[] keyBytes = new byte[(int) ((long) 1906341690 ^ 1906341682)];
            keyBytes[(int) ((long) 1268597284 ^ 1268597284)] = (byte) (int) (key >>> (int) ((long) 787032481 ^ 787032473));
            int index = (int) ((long) -1086006279 ^ -1086006280);
            while (index < (int) ((long) -2076530398 ^ -2076530390)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 213449458 ^ 213449466)
                        >>> (int) ((long) 1985497604 ^ 1985497660));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -757797526 ^ -757797534)]));
            int padding = (int) ((long) -861171941 ^ 861171940);
            if (assertionsOff) {
                throw null;
            }
            // ISO-8859-1 maps each char of the constant to exactly one byte, so binary data kept
            // in a String literal comes back unchanged before it enters the cipher.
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
            // Checked and unchecked failures both leave through rethrow; the JVM wraps non-Error
            // throwables from a static initializer in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    EntryValue$2(EntryValue entry) {
        owner = entry;
    }

    /**
     * Rebuilds chars from bytes in the style of UTF-8: a lead byte stands alone, joins the next
     * byte, or joins the next two. The char array has one slot per byte, an upper bound since each
     * char uses at least one byte, and only the first outIndex slots form the result.
     */
    private static String decode(byte[] bs) {
        int outIndex = (int) ((long) -299820797 ^ -299820797);
        int length;
        char[] chars = new char[length = bs.length];
        int index = (int) ((long) -173065191 ^ -173065191);
        while (index < length) {
            int value;
            // Masking first turns the signed byte into its unsigned value, so the range tests
            // below see 0 to 255.
            if ((value = (int) ((long) -1794526392 ^ -1794526281) & bs[index]) < (int) ((long) 2140216016 ^ 2140215824)) {
                chars[outIndex++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 1080699997 ^ 1080700093)) {
                char hi = (char) ((char) (value & (int) ((long) -1653738010 ^ -1653737991))
                        << (int) ((long) 1326567904 ^ 1326567910));
                index++;
                // A two-byte lead in last position makes this read run past the end and throw
                // ArrayIndexOutOfBoundsException.
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) 2013256176 ^ 2013256143)));
                chars[outIndex++] = mid;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1493144803 ^ 1493144801)) {
                char hi = (char) ((char) (value & (int) ((long) 955397379 ^ 955397388))
                        << (int) ((long) -1696307390 ^ -1696307378));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -1970214228 ^ -1970214253))
                        << (int) ((long) -2133417959 ^ -2133417953));
                index++;
                char lo = (char) (mid | (char) (bs[index] & (int) ((long) -919953217 ^ -919953280)));
                chars[outIndex++] = lo;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 971078583 ^ 971078583), outIndex);
    }

    @Override
    public String call() {
        long key = seed ^ (0x58a32a357830015dL ^ 0x58a376300442db7bL);
        String format = EntryValue$2.format;
        Object[] args = new Object[(int) ((long) 34194772 ^ 34194768)];
        // These four values must stay in the order the format pattern consumes them.
        args[(int) ((long) 2018129007 ^ 2018129007)] = owner.getChannel().getOrdinal();
        args[(int) ((long) -1764933745 ^ -1764933746)] = owner.getChannel().getName();
        args[(int) ((long) 1440580661 ^ 1440580663)] = owner.getChannel().getCode();
        args[(int) ((long) 929995078 ^ 929995077)] = owner.isPersistent();
        return String.format(format, args);
    }

    /**
     * The cast targets an erased type parameter, so checked throwables escape undeclared; the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
