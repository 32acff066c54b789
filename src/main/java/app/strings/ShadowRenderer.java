/*
 * Renders EntityItem entities with a ModelChain model and a 0.3 shadow size. It uses one texture
 * whose path is DES-decrypted, decoded and interned in the static block. The two overrides cast
 * the generic entity to EntityItem. getMaxRotation returns a constant 180 for any entity, and
 * getTexture returns the shared TEXTURE.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowRenderer extends EntityRenderer {
    private static final ResourceIdentifier TEXTURE;

    @Override
    protected float getDeathMaxRotation(LivingEntity object) {
        return getMaxRotation((EntityItem) object);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 object) {
        return getTexture((EntityItem) object);
    }

    protected float getMaxRotation(EntityItem object) {
        return 180.0f;
    }

    // Decrypts the texture path when the class is loaded.
    static {
        try {
            // The key is the long from Bootstrap3.create(...).scale(...) XORed with one further
            // constant, each argument being an XOR of two literals.
            long key = Bootstrap3.create(0xe77175a17ea2e367L ^ 0x2666251669422caeL, 0x1ee6be0d2ec54422L ^ 0x26962b9dce4de969L,
                    MethodHandles.lookup().lookupClass()).scale(0x20f6b8b7de32db13L ^ 0x20f6727b7cc694bfL)
                    ^ (0x77ada511d448dc08L ^ 0x77adfdc23a75f853L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Byte i takes bits 63−8i down to 56−8i of key, so the most significant byte comes
                // first.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The plaintext goes through decodeRefs and is interned before it is wrapped in the
            // ResourceIdentifier.
            TEXTURE = new ResourceIdentifier(decodeRefs(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected ResourceIdentifier getTexture(EntityItem entity) {
        return TEXTURE;
    }

    // Decodes UTF-8 style byte sequences into a string.
    private static String decodeRefs(byte[] bytes) {
        // A byte from 0x80 to 0xBF that appears without a lead byte falls into the first branch
        // and is copied through as a char of the same value.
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

    public ShadowRenderer(EntityRenderManager manager) {
        super(manager, new ModelChain(), 0.3f);
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is inferred as RuntimeException at the call site, checked exceptions pass out
        // of the static initialiser without wrapping.
        throw (T) thrown;
    }
}
