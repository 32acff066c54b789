/*
 * Sends println calls to a Log4j logger at info level instead of writing them to the wrapped
 * stream. The static initializer must finish first: it derives an eight-byte DES key from a long,
 * decrypts the string passed to the logger as its first argument, and obtains the logger. Each
 * call to log then passes that string with the tag and the caller's file name and line number.
 */
package app.strings;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggingPrintStream extends PrintStream {
    private final String tag;
    private static final long key = Bootstrap3.create(
            0x82d9a0fcad296bb2L ^ 0xa1274ff5e494beL,
            0x51fd93700f15f186L ^ 0xc7ed87412357ccc2L,
            MethodHandles.lookup().lookupClass()
    ).scale(0xa577216aee5b3355L ^ 0xa577c20247104be3L);
    private static final String loggerName;
    private static final Logger logger;

    static {
        try {
            long keyed = key^0x62e47e505c6557d6L^0x62e4548795735911L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key: the derived long, most significant byte first
            byte[] keyBytes = new byte[8];
            // Byte i is taken by shifting left i*8 and then right 56, so the key is filled from
            // the most significant byte down; for example, i=1 keeps bits 55 to 48.
            keyBytes[0] = (byte) (keyed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            loggerName = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            logger = LogManager.getLogger();
        } catch (Throwable t) {
            // Checked crypto and encoding exceptions escape unwrapped and fail class
            // initialization.
            throw sneakyThrow(t);
        }
    }

    public LoggingPrintStream(String tag, OutputStream out) {
            super(out);
            this.tag = tag;
    }

    private void log(String s) {
        long keyed = key^0xf21b8cbedeed0094L^0xf21bfbce4603c84fL;
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // Index 3 skips getStackTrace, log and the overriding println, so the frame is println's
        // caller.
        StackTraceElement caller = ste[Math.min(3, ste.length)];
        logger.info(loggerName, tag, caller.getFileName(), caller.getLineNumber(), s);
    }

    @Override
    public void println(String x) {
        // Only these two println overloads are rerouted, and the other print methods are inherited
        // unchanged.
        log(x);
    }

    @Override
    public void println(Object x) {
        log(String.valueOf(x));
    }

    /**
     * Reads one to three byte UTF-8 style sequences into chars; for example, 0xC3 0xA9 gives
     * (3<<6)|41 = 233.
     */
    private static String decodeBytes(final byte[] bytes) {
        final char[] chars = new char[bytes.length];
        final int bytesLen = bytes.length;

        int i = 0;
        int j = 0;

        for (;;) {
            if (i >= bytesLen) {
                return new String(chars, 0, j);
            }

            int c;

            if ((c = bytes[i] & 255) < 192) {
                chars[j++] = (char) (c);

            } else if (c < 224) {
                c &= 31;
                chars[j++] = (char) ((c << 6) | (bytes[++i] & 63));

            } else if (i < bytesLen - 2) {
                // A three-byte lead is decoded only if two bytes follow, and otherwise it is
                // dropped.
                chars[j++] = (char) ((c & 15) << 12 | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
            }

            i++;

        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
