/*
 * Callable that returns the captured source's frame count with SUFFIX appended. SUFFIX is set once
 * in the static initializer: the Bootstrap3-derived KEY is combined with a constant, unpacked into
 * eight DES key bytes, used to decrypt a byte sequence, and passed through decode. If that
 * initializer throws, the class cannot be used.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ResourceManager$3 implements Callable
{
    /**
     * Declared above the static block, so it is initialized before the block reads it.
     */
    private static final long KEY = Bootstrap3.forClass(0xA860C06412B61B65L ^ 0x9AFBBE9A7B4BF317L, 0xA8CF4C9CAA9D6A1AL ^ 0x582139C7DA37B237L, MethodHandles.lookup().lookupClass()).derive(0xF39A6BB51E46E3FCL ^ 0xF39A88BA59DDF431L);
    private static final String SUFFIX;
    final ConfigSource2 val$renderSource;
    final ResourceManager this$0;

    ResourceManager$3(final ResourceManager this$0, final ConfigSource2 val$renderSource)
    {
        this.this$0 = this$0;
        this.val$renderSource = val$renderSource;
    }

    @Override
    public String call()
    {
        return this.val$renderSource.frameCount() + ResourceManager$3.SUFFIX;
    }

    /**
     * This is a UTF-8-like decoder. Bytes under 192 become a char as is. A lead byte of 192 to 223
     * combines its low 5 bits with 6 bits of the next byte. A lead byte of 224 or above needs two
     * bytes after it to yield a char and is skipped otherwise. count can end below the array
     * length, so only the filled part is returned.
     */
    private static String decode(final byte[] bytes)
    {
        int count = 0;
        final char[] array = new char[bytes.length];

        for (int length = bytes.length, index = 0; index < length; ++index)
        {
            int value;
            if ((value = 255 & bytes[index]) < 192)
            {
                array[count++] = (char)value;
            }
            else if (value < 224)
            {
                final char high = (char)((char)(value & 31) << 6);
                ++index;
                array[count++] = (char)(high | (char)(bytes[index] & 63));
            }
            else if (index < length - 2)
            {
                final char high = (char)((char)(value & 15) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 63) << 6);
                ++index;
                array[count++] = (char)(middle | (char)(bytes[index] & 63));
            }
        }
        return new String(array, 0, count);
    }

    static
    {
        try
        {
            final long key = KEY ^ (0x5B851085C407639AL ^ 0x5B85053C358D1642L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            // the remaining key bytes come from the derived key, high byte first
            for (int i = 1; i < 8; ++i)
            {
                // Extracts byte i of the key, most significant first; for example, i = 7 shifts
                // left by 56 so only the lowest byte remains.
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            instance.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // intern returns the pooled String for this text.
            SUFFIX = decode(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable t)
        {
            // Checked exceptions from the cipher calls are passed through unchanged by rethrow.
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        // No wrapping happens; the cast to T only satisfies the compiler.
        throw (T)t;
    }
}
