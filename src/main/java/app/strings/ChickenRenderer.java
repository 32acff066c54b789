/*
 * Builds the renderer for EntityChicken objects: the constructor attaches an ItemRenderLayer to
 * the base EntityRenderer, and getEntityTexture returns the single ResourceLocation made once in
 * the static initializer. That initializer derives a 64-bit seed, turns it into a DES key,
 * decrypts stored bytes, decodes them into text with bytesToString and builds the location from
 * that text. Any failure there is rethrown unchanged through rethrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChickenRenderer extends EntityRenderer
{
    private static final ResourceLocation texture;
    /**
     * When true, each check on this flag runs throw null and so raises NullPointerException, which
     * means every path here completes only while the flag keeps its default false.
     */
    public static boolean assertionsDisabled;

    public ChickenRenderer(EntityRenderManager renderManager, ModelBase model, float shadowSize) {
        super(renderManager, model, shadowSize);
        this.addLayer(new ItemRenderLayer(this));
    }

    protected ResourceLocation getTexture(EntityChicken entity) {
        return texture;
    }

    // Decrypts the texture location
    static {
        try {
            // The seed is the long that Bootstrap3 returns for this class's lookup, XORed with a
            // constant.
            long seed = Bootstrap3.create(0x56370e1e81dbd4aaL ^ 0x363457951d32d009L, 0x32c002edcf4335edL ^ 0x14d30ce1ca00ac67L,
                    MethodHandles.lookup().lookupClass()).derive(0x7701fdc5fcea1dcdL ^ 0x7701e6252fd04ddfL)
                    ^ (0x151aa276e9313967L ^ 0x151a8352b7fb7e1bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the seed big-endian: byte i takes bits 63-8i down to 56-8i, so byte 0 holds
            // the top eight bits and byte 7 the lowest.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char of the literal to exactly one byte, the decrypted bytes go
            // through bytesToString, and intern returns the pooled copy of the result.
            String path = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            texture = new ResourceLocation(path);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes the bytes in a modified-UTF-8 style: a value below 192 becomes one char, 192 to 223
     * joins its low five bits with the next byte's low six, and 224 or more joins three bytes when
     * two more follow and is skipped otherwise; for example, 0xC3 0xA9 gives (3<<6)|41 = 233.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = 255 & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }

            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    @Override
    protected ResourceLocation getEntityTexture(Entity2 entity) {
        // Any entity that is not an EntityChicken raises ClassCastException here.
        return this.getTexture((EntityChicken) entity);
    }

    /**
     * Throws any Throwable without wrapping it: the unchecked cast to T lets checked exceptions
     * escape without a throws clause, and the RuntimeException return type lets callers write
     * throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
