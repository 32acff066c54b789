/*
 * Renders Endermite entities at 70% size with one shared texture. The texture is decrypted once
 * when the class initializes, through a Bootstrap3-derived DES key, then decoded by decodeString
 * and wrapped in a ResourceIdentifier. The constructor shrinks the shadow and
 * applyPreRenderTransform shrinks the model by the same 0.7 factor, so the two stay in proportion.
 * Each texture lookup casts to Endermite, so any other entity type throws ClassCastException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("unused")
public class ScaledEntityRenderer2 extends BoatRenderer
{
    private static final ResourceIdentifier texture = getTextureFor();

    @SuppressWarnings("RedundantCast")
    private static ResourceIdentifier getTextureFor() {
        try {
            // DES key derived from the class-bound seed
            long key = Bootstrap3.key(0x2094910DE6FE6319L, 0x07AFCB7C59E391ECL, MethodHandles.lookup().lookupClass())
                    .scale(0x40143704B092L) ^ 0x201BCE563540L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) throw null;
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            // CBC decryption XORs the first decrypted block with this IV, so it must match the IV
            // used when the bytes were encrypted.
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
            // Bytes below 0xC0, including 0x80 to 0xBF, are copied as single chars without any
            // check.
            if (value < 0xC0) {
                chars[i++] = (char) value;
                if (assertionsDisabled) throw null;
            } else if (value < 0xE0) {
                chars[i++] = (char) ((value & 0x1F) << 6 | (data[++index] & 0x3F));
                if (assertionsDisabled) throw null;
            } else if (index < length - 2) {
                chars[i++] = (char) (((value & 0x0F) << 12)
                        | ((data[++index] & 0x3F) << 6)
                        | (data[++index] & 0x3F));
            }

            // Advances past the last byte consumed, since the ++index steps above only move onto
            // the continuation bytes.
            index++;
            if (assertionsDisabled) throw null;
        }

        return new String(chars, 0, i);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public ScaledEntityRenderer2(final EntityRenderManager renderManager) {
        super(renderManager);
        // Multiplies whatever shadow size the superclass set, matching the 0.7 model scale applied
        // before each render.
        this.shadowSize *= 0.7F;
    }

    @Override
    protected void applyPreRenderTransform(LivingEntity entitylivingbaseIn,
                                  float partialTickTime) {
        this.applyScale((Endermite) entitylivingbaseIn, partialTickTime);
    }

    protected void applyScale(final Endermite endermiteIn, final float partialTickTime) {
        // Scales all three axes uniformly, so the model keeps its proportions.
        GlStateManager.scale(0.7F, 0.7F, 0.7F);
    }

    protected ResourceIdentifier getTextureFor(Endermite endermite) {
        return texture;
    }

    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity) {
        return this.getTextureFor((Endermite) entity);
    }

    protected ResourceIdentifier getTexture(final HostileCreature entity) {
        // Gives the same identifier as getEntityTexture, but throws ClassCastException for any
        // HostileCreature that is not an Endermite.
        return this.getTextureFor((Endermite) entity);
    }

    /**
     * While this is false, every if (assertionsDisabled) throw null check is skipped; set to true,
     * the next such check reached throws NullPointerException.
     */
    public static boolean assertionsDisabled = false;
}
