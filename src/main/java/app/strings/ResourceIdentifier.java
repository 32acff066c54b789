/*
 * Holds a namespace:path identifier. Both public constructors go through the protected one, which
 * lowercases the namespace, uses the default namespace when it is null or empty, and rejects a
 * null path. The default namespace is decrypted once in the static block. equals and hashCode
 * compare both parts, and toString joins them with a colon.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class ResourceIdentifier {
    private static final String defaultNamespace;
    /**
     * Declared before the static block, so it is already set when that block derives the DES seed
     * from it.
     */
    private static final long key = Bootstrap3.create(0xaa24c395719c2b17L ^ 0x69e61553edae9273L, 0xd3ebedb495665f58L ^ 0xe2efcfa21bec45dL, MethodHandles.lookup().lookupClass()).scale(0xb27b727ab4afe2fdL ^ 0xb27b04de987117aeL);
    private static boolean assertionsOff;
    protected final String namespace;
    protected final String path;

    // Decodes a UTF-8 style byte sequence of one to three bytes per char.
    private static String decodeMutf8(byte[] bytes) {
        int length = 0;
        char[] buffer = new char[bytes.length];
        int index = 0;

        while (index < bytes.length) {
            int i = bytes[index] & 0xFF;
            // Bytes below 0xC0 map straight to one char each, including stray continuation bytes.
            if (i < 0xC0) {
                buffer[length++] = (char)i;
            } else if (i < 0xE0) {
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A two-byte lead that is
                // the last byte in the array reads past the end and throws.
                char high = (char)((char)(i & 0x1F) << 6);
                index++;
                buffer[length++] = (char)(high | (char)(bytes[index] & 0x3F));
            } else if (index < bytes.length - 2) {
                char high = (char)((char)(i & 0x0F) << 12);
                index++;
                char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                index++;
                buffer[length++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }

            ++index;
        }

        return new String(buffer, 0, length);
    }

    protected static String[] split(String name) {
        String[] splitted = new String[]{(String)null, name};
        int j = name.indexOf(':');
        if (j < 0) {
            return splitted;
        }
        splitted[1] = name.substring(j + 1, name.length());
        // For example, "ns:p" gives {"ns", "p"} and "p" gives {null, "p"}. A colon at index 0 or
        // 1, as in "a:p", leaves the namespace null, so the constructor falls back to the default.
        if (j <= 1) {
            return splitted;
        }
        splitted[0] = name.substring(0, j);
        return splitted;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return this.namespace + ':' + this.path;
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    public String getNamespace() {
        return this.namespace;
    }

    public ResourceIdentifier(String namespace, String path) {
        this(0, new String[]{namespace, path});
    }

    public ResourceIdentifier(String name) {
        this(0, split(name));
    }

    protected ResourceIdentifier(int unused, String[] resourceName) {
        // Only the namespace is lowercased; the path is kept as given. Validate.notNull then
        // throws NullPointerException for a null path.
        this.namespace = StringUtils.isEmpty(resourceName[0]) ? defaultNamespace : resourceName[0].toLowerCase();
        this.path = resourceName[1];
        Validate.notNull(this.path);
    }

    @Override
    public boolean equals(Object other) {
        int state = Flags.current();
        // While Flags.current() is nonzero, every comparison reports equal, before the identity
        // and type checks run.
        if (state != 0) {
            return true;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResourceIdentifier)) {
            return false;
        }
        ResourceIdentifier that = (ResourceIdentifier)other;
        return this.namespace.equals(that.namespace) && this.path.equals(that.path);
    }

    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the default namespace with a DES key derived from the class key.
    static {
        try {
            long seed = key ^ (0x5a486d7264e47e53L ^ 0x5a4866b0545241f1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the seed big-endian: keyBytes[0] is its top byte, and each later index takes
            // the next byte down.
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            defaultNamespace = decodeMutf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Any failure here, checked or not, propagates out and fails class initialization.
            throw rethrow(thrown);
        }

    }
}
