/*
 * Defines a FileNotFoundException whose message fills a decrypted template with the given string
 * first and the file second. The template is decrypted once in the static initializer. A DES key
 * derived from Bootstrap3 and constants is used in CBC mode with a zero IV, then decodeChars turns
 * the plaintext bytes into characters, and the result is interned.
 */
package app.strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Thrown when a resource or file does not exist.
 */
public class ResourceNotFoundException extends FileNotFoundException
{
    private static final String messageFormat;

    public ResourceNotFoundException(File file, String string)
    {
        // messageFormat is already set here, because class initialization finishes before any
        // constructor runs.
        super(String.format(messageFormat, string, file));
    }

    /** Decodes the bytes as one to three byte characters. */
    private static String decodeChars(byte[] bytes)
    {
        int count = 0;
        char[] chars = new char[bytes.length];
        int index = 0;

        while (index < chars.length)
        {
            int value = 255 & bytes[index];

            if (value < 192)
            {
                // Bytes below 0xC0, including stray continuation bytes, map straight to one char.
                chars[count++] = (char) value;
            }
            else if (value < 224)
            {
                chars[count++] = (char) ((char) (value & 31) << 6 | bytes[++index] & 63);
            }
            else if (index < bytes.length - 2)
            {
                // Three-byte form: 4, 6 and 6 bits, so 0xE2 0x82 0xAC gives 0x20AC.
                chars[count++] = (char) ((char) (value & 15) << 12 | (char) (bytes[++index] & 63) << 6 | bytes[++index] & 63);
            }

            ++index;
        }

        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    // Decrypts the message format.
    static
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            {
                long key = Bootstrap3.forClass(0x632c8e67e443433bL ^ 0xfac7b97c2ed7f457L,
                        0xd9755b47a04ecaa4L ^ 0x3e7105cfc59e06a6L, MethodHandles.lookup().lookupClass())
                        .derive(0x7e7162a47ce72994L ^ 0x7e71eb496bd0abdcL) ^ (0xe5ae48ce3240115fL ^ 0xe5ae3a5ec875715fL);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[8];

                // Key bytes are laid out most significant first.
                keyBytes[0] = (byte) (key >>> 56);

                for (int i = 1; i < 8; ++i)
                {
                    keyBytes[i] = (byte) (key << 8 * i >>> 56);
                }

                cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            }

            messageFormat = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable throwable)
        {
            // A throwable that escapes a static initializer fails class initialization, and later
            // uses of the class then fail too.
            throw sneakyThrow(throwable);
        }
    }

}
