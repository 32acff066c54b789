/*
 * Supplies one texture identifier for every Arrow2 entity, and a wobble-based value as its age in
 * ticks. The static texture field is filled once by getTextureFor, which builds a DES key from
 * Bootstrap3, decrypts a byte string, turns it into text with decodeString and wraps it in a
 * ResourceIdentifier. Any failure there escapes through rethrow and stops the class from
 * initializing. Both overrides cast their argument to Arrow2, so any other entity type throws
 * ClassCastException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("unused")
public class AnimatedEntityRenderer extends EntityRenderer
{
    /**
     * Computed once in the static initializer; if getTextureFor throws, the class fails to
     * initialize and cannot be used.
     */
    private static final ResourceIdentifier texture = getTextureFor();

    @SuppressWarnings("RedundantCast")
    private static ResourceIdentifier getTextureFor() {
        try {
            // DES key derived from the class-bound seed
            long key = Bootstrap3.key(0xD0CA9DA9A1574FC4L, 0xF423F16AAD698D6AL, MethodHandles.lookup().lookupClass())
                    .scale(0xFFC5C09DD61DL) ^ 0x5FD166341224L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The long is split big-endian into the 8-byte DES key: byte 0 takes the top 8 bits,
            // and the loop shifts byte i to the top before taking it. For example,
            // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) throw null;
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, iv);
            if (assertionsDisabled) throw null;

            byte[] decoded = cipher.doFinal(
                    ""
                            .getBytes("ISO-8859-1"));
            String texture = decodeString(decoded).intern();
            if (assertionsDisabled) throw null;
            String textureKey = texture;
            if (assertionsDisabled) throw null;
            return new ResourceIdentifier(textureKey);
        } catch (Throwable e) {
            // rethrow lets any Throwable, checked ones included, leave unwrapped, and writing
            // throw rethrow(e) tells the compiler this path never returns normally.
            throw rethrow(e);
        }
    }

    // Decodes UTF-8 style encoded bytes into a string.
    private static String decodeString(byte[] data) {
        int i = 0;
        int length = data.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = data[index] & 0xFF;
            if (value < 0xC0) {
                chars[i++] = (char) value;
                if (assertionsDisabled) throw null;
            } else if (value < 0xE0) {
                // The two-byte form joins the low 5 bits of the lead byte with the low 6 bits of
                // the next byte. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[i++] = (char) ((value & 0x1F) << 6 | (data[++index] & 0x3F));
                if (assertionsDisabled) throw null;
            } else if (index < length - 2) {
                chars[i++] = (char) (((value & 0x0F) << 12)
                        | ((data[++index] & 0x3F) << 6)
                        | (data[++index] & 0x3F));
            }

            index++;
            if (assertionsDisabled) throw null;
        }

        return new String(chars, 0, i);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public AnimatedEntityRenderer(EntityRenderManager manager, ModelBase model, float shadowSize) {
        super(manager, model, shadowSize);
    }

    protected float computeScale(final Arrow2 arrowEntity, float partialTicks) {
        // Both values are interpolated between the previous and current tick; for example,
        // prevWobble 0, wobble 2 and partialTicks 0.5 give 1.
        float wobble = arrowEntity.prevWobble + (arrowEntity.wobble - arrowEntity.prevWobble) * partialTicks;
        float progress = arrowEntity.prevProgress + (arrowEntity.progress2 - arrowEntity.prevProgress) * partialTicks;
        return (MathHelper.sin(wobble) + 1.0F) * progress;
    }

    @Override
    protected float getAgeInTicks(LivingEntity entitylivingbaseIn, float partialTicks) {
        return this.computeScale((Arrow2) entitylivingbaseIn, partialTicks);
    }

    protected ResourceIdentifier getTextureFor(Arrow2 arrow) {
        return texture;
    }

    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity) {
        return this.getTextureFor((Arrow2) entity);
    }

    public static boolean assertionsDisabled = false;
}
