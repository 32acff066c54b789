/*
 * Defines a CommandException whose default message is built once during class initialization. The
 * static block turns KEY into an 8-byte DES key, decrypts the bytes of a literal in CBC mode with
 * an all-zero IV, decodes the result with toText and interns it as the message. The no-argument
 * constructor passes that message with an empty argument array.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LocalizedException extends CommandException {
    private static final String message;
    /**
     * Field initializers and static blocks run in textual order, so KEY is set here before the
     * static block below reads it.
     */
    private static final long KEY = Bootstrap3.forClass(0x2765634F8BD43A4CL ^ 0xC9FFCF36A7BDD765L, 0xDCD41CC1B53544A9L ^ 0x29D6AA48A142776DL, MethodHandles.lookup().lookupClass()).resolve(0x35788967B3404EDEL ^ 0x35786DA48A44E7C1L);
    public static boolean guardTripped;
    
    public LocalizedException() {
        this(message, new Object[0]);
    }
    
    public LocalizedException(final String s, final Object[] array) {
        super(s, array);
    }
    
    // Decodes a UTF-8-like byte sequence; lead bytes below 0xC0 are taken as single characters.
    private static String toText(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before the range checks.
            final int n2 = 0xFF & array[i];
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
                if (LocalizedException.guardTripped) {
                    throw null;
                }
            }
            else if (n2 < 0xE0) {
                // Two-byte form, which expects one continuation byte to follow. For bytes 0xC3
                // 0xA9, (0x03 << 6) | 0x29 gives 0xE9.
                final char high = (char)((char)(n2 & 0x1F) << 6);
                ++i;
                array2[n++] = (char)(high | (char)(array[i] & 0x3F));
                if (LocalizedException.guardTripped) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char high = (char)((char)(n2 & 0x0F) << 12);
                ++i;
                final char mid = (char)(high | (char)(array[i] & 0x3F) << 6);
                ++i;
                array2[n++] = (char)(mid | (char)(array[i] & 0x3F));
            }
            ++i;
            if (LocalizedException.guardTripped) {
                throw null;
            }
        }
        // n counts the characters written, which can be fewer than the bytes, so only the filled
        // part of the buffer is used.
        return new String(array2, 0, n);
    }
    
    static {
        try {
            final long key = KEY ^ (0xAE8E08E41E9D3FC0L ^ 0xAE8E3D5EDB5C3F10L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] key2 = new byte[8];
            // Key bytes are taken most significant first: for 0x0102030405060708 the array is 1,
            // 2, 3, 4, 5, 6, 7, 8.
            key2[0] = (byte)(key >>> 56);
            int i = 1;
            while (i < 8) {
                // Shifting left by i * 8 brings byte i to the top, and >>> 56 keeps only it,
                // unsigned.
                key2[i] = (byte)(key << i * 8 >>> 56);
                ++i;
                if (LocalizedException.guardTripped) {
                    throw null;
                }
            }
            instance.init(decryptMode, instance2.generateSecret(new DESKeySpec(key2)), new IvParameterSpec(new byte[8]));
            if (LocalizedException.guardTripped) {
                throw null;
            }
            // ISO-8859-1 maps each char of the literal to one byte, and PKCS5 padding is removed
            // by doFinal before the bytes reach toText.
            final String text = toText(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (LocalizedException.guardTripped) {
                throw null;
            }
            message = text;
            if (LocalizedException.guardTripped) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, leaves the static block and makes initialization of
            // this class fail.
            throw rethrow(t);
        }
    }
    
    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}
