/*
 * Holds a resource's path, namespace, name and a flag. Identity rests on the path alone: hashCode,
 * equals and compareTo read only path, so two instances with the same path are interchangeable in
 * hashed or sorted collections. toString fills a format string that the static initializer
 * decrypts once when the class loads. The decryption uses DES with a key from Bootstrap3 and then
 * decodeChars, and any failure is rethrown unchecked and stops the class from initializing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceName implements Comparable
{
    /** The path of the resource. */
    private final String path;
    /** The name of the resource. */
    private final String name;
    /** The namespace of the resource. */
    private final String namespace;
    /**
     * Read by both isEnabled and usesShaping.
     */
    private final boolean enabled;

    public ResourceName(String path, String namespace, String name, boolean enabled)
    {
        this.path = path;
        this.namespace = namespace;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Gets the path of the resource.
     */
    public String getPath()
    {
        return path;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /** Whether the language is written right to left, so that its text is shaped and reordered. */
    public boolean usesShaping()
    {
        // Returns the same flag as isEnabled.
        return enabled;
    }

    @Override
    public int hashCode()
    {
        return this.path.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || o instanceof ResourceName && this.path.equals(((ResourceName) o).path);
    }

    @Override
    public int compareTo(Object o)
    {
        // An argument that is not a ResourceName throws ClassCastException.
        return this.comparePath((ResourceName) o);
    }

    public int comparePath(ResourceName Resource)
    {
        return this.path.compareTo(Resource.path);
    }

    @Override
    public String toString()
    {
        // Arguments go in the order name, then namespace.
        return String.format(format, this.name, this.namespace);
    }

    // Decrypts the format string.
    static
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            {
                // The 64-bit key is Bootstrap3's per-class derived value XORed with a constant.
                long key = Bootstrap3.forClass(0xe4f1dd3b6e57bba5L ^ 0xbf1eb71fd6b49e65L,
                        0xa0f645e27461b854L ^ 0xc40001886b2c1655L, MethodHandles.lookup().lookupClass())
                        .derive(0xbd1e091055e7d110L ^ 0xbd1ece93ea070a3fL) ^ (0x2c27bfbe775f8c1fL ^ 0x2c279af898bc40b7L);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[8];

                keyBytes[0] = (byte) (key >>> 56);

                for (int i = 1; i < 8; ++i)
                {
                    // Shifting left by 8*i and then right by 56 isolates byte i counting from the
                    // most significant end, so 0x0102030405060708 yields bytes 1 through 8.
                    keyBytes[i] = (byte) (key << 8 * i >>> 56);
                }

                // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
                cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            }

            format = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable throwable)
        {
            // sneakyThrow lets checked exceptions leave the initializer without being declared.
            throw sneakyThrow(throwable);
        }
    }

    /** Decodes the bytes as one to three byte characters. */
    private static String decodeChars(byte[] bytes)
    {
        int count = 0;
        // One char per byte is the most the input can yield, and count trims the unused tail.
        char[] chars = new char[bytes.length];
        int index = 0;

        while (index < chars.length)
        {
            int value = 255 & bytes[index];

            if (value < 192)
            {
                chars[count++] = (char) value;
            }
            else if (value < 224)
            {
                // Two-byte form: the five low bits of the lead byte, then six of the next, so 0xC3
                // 0xA9 gives 0xE9.
                chars[count++] = (char) ((char) (value & 31) << 6 | bytes[++index] & 63);
            }
            else if (index < bytes.length - 2)
            {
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

    private static final String format;

}
