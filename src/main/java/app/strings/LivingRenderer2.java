/*
 * Renders Animal entities with a LayerRenderer2 layer and one shared texture. The texture path is
 * built once, when the class initialises, by DES-decrypting a stored literal and turning the bytes
 * into a string with decodeRefs. getEntityTexture casts the entity to Animal and delegates to
 * getTexture, which returns that static value. If decryption fails, the error escapes through
 * sneakyThrow and the class does not initialise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LivingRenderer2 extends EntityRenderer {
    private static final ResourceIdentifier TEXTURE;

    public LivingRenderer2(EntityRenderManager manager, ModelBase model, float shadowSize) {
        super(manager, model, shadowSize);
        this.addLayer(new LayerRenderer2(this));
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 object) {
        return getTexture((Animal) object);
    }

    // Decrypts the texture path when the class is loaded.
    static {
        try {
            // The DES key is the long from Bootstrap3.create(...).scale(...) XORed with one more
            // constant; each constant argument is itself an XOR of two literals.
            long key = Bootstrap3.create(0x3a7c9c35eda4ea96L ^ 0xe716d7d51f204c48L, 0x1780b00e5d0cd166L ^ 0xe5cd777cde16fd40L,
                    MethodHandles.lookup().lookupClass()).scale(0x4dd5b5acdce78089L ^ 0x4dd59ccca04ee218L)
                    ^ (0xae70761ec76a8fd5L ^ 0xae700a5a54ebf3d1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Splits the long big-endian, so 0x0102030405060708L becomes the bytes 01, 02, …
                // 08.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the literal's chars pass
            // through as raw ciphertext bytes.
            TEXTURE = new ResourceIdentifier(decodeRefs(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected ResourceIdentifier getTexture(Animal entity) {
        return TEXTURE;
    }

    // Decodes UTF-8 style byte sequences into a string.
    private static String decodeRefs(byte[] bytes) {
        // Every loop pass consumes at least one byte, so j never exceeds bytes.length and the
        // array is always big enough. For example, 0xC3 then 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        char[] out = new char[bytes.length];
        int i = 0, j = 0;

        while (i < bytes.length) {
            int c = bytes[i++] & 0xff;
            if (c < 0xc0)
                out[j++] = (char) c;
            else if (c < 0xe0)
                out[j++] = (char) (((c & 0x1f) << 6) | (bytes[i++] & 0x3f));
            else if (i < bytes.length - 1)
                out[j++] = (char) (((c & 0xf) << 12) | ((bytes[i++] & 0x3f) << 6) | (bytes[i++] & 0x3f));
        }

        return new String(out, 0, j);
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, and T is inferred as RuntimeException at the call site, so a
        // checked exception leaves the static block unwrapped and undeclared.
        throw (T) thrown;
    }
}
