/*
 * Renders one entity type with a caller-supplied model, a fixed texture decrypted once when the
 * class initializes, and body rotations interpolated from AnimatedLimb fields. The static block
 * derives an eight-byte DES key from a seed, decrypts a byte string, decodes it through decrypt
 * and stores it as TEXTURE; any failure is rethrown unchecked. Each overridden hook casts its
 * argument to AnimatedLimb and forwards to a typed method, so a different entity type passed in
 * throws ClassCastException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WolfRenderer extends EntityRenderer
{
    private static final ResourceLocation TEXTURE;
    public static boolean checksDisabled;

    static {
        try {
            // DES key derived from the class seed, texture path decrypted at load time
            final long n = Bootstrap3.create(0x984e8113340717dbL, 0xd3f9d024e52310c7L, MethodHandles.lookup().lookupClass()).scale(0xfc8f6b8bac7fL) ^ 0x7248332fd618L;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // Byte j of the key is byte j of n counted from the most significant end, so
            // 0x0102030405060708 gives the key 01 02 03 04 05 06 07 08.
            array[0] = (byte)(n >>> 56);
            for (int i = 8, j = 1; j < i; ++j) {
                array[j] = (byte)(n << j * 8 >>> 56);
                if (WolfRenderer.checksDisabled) {
                    throw null;
                }
            }
            final byte[] array2 = new byte[8];
            final IvParameterSpec iv = new IvParameterSpec(array2);
            final Cipher instance3 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or corrupt ciphertext makes doFinal
            // throw, which the catch turns into an initialization failure.
            instance3.init(2, instance.generateSecret(new DESKeySpec(array)), iv);
            final byte[] bytes = "".getBytes("ISO-8859-1");
            if (WolfRenderer.checksDisabled) {
                throw null;
            }
            final String intern = decrypt(instance3.doFinal(bytes)).intern();
            if (WolfRenderer.checksDisabled) {
                throw null;
            }
            final String s = intern;
            if (WolfRenderer.checksDisabled) {
                throw null;
            }
            TEXTURE = new ResourceLocation(s);
        }
        catch (Throwable $x) {
            throw rethrow($x);
        }
    }

    @Override
    protected ResourceLocation getEntityTexture(final Entity2 entity2) {
        return this.getTexture((AnimatedLimb)entity2);
    }

    @Override
    protected void applyEntityTransforms(final LivingEntity livingEntity, final float n, final float n2, final float n3) {
        this.applyTransforms((AnimatedLimb)livingEntity, n, n2, n3);
    }
    
    public WolfRenderer(final EntityRenderManager renderManager, final ModelBase modelBase, final float n) {
        super(renderManager, modelBase, n);
    }
    
    protected ResourceLocation getTexture(final AnimatedLimb animatedLimb) {
        return WolfRenderer.TEXTURE;
    }

    @Override
    protected float interpolateAngle(final LivingEntity livingEntity, final float n) {
        return this.lerpAngle((AnimatedLimb)livingEntity, n);
    }
    
    protected void applyTransforms(final AnimatedLimb animatedLimb, final float n, final float n2, final float n3) {
        // Linear interpolation by the partial tick n3: prevBodyPitch 10, bodyPitch 20 and n3 0.25
        // give 12.5.
        final float n4 = animatedLimb.prevBodyPitch + (animatedLimb.bodyPitch - animatedLimb.prevBodyPitch) * n3;
        final float n5 = animatedLimb.prevXBodyRot + (animatedLimb.xBodyRot - animatedLimb.prevXBodyRot) * n3;
        // The rotations pivot about a point 0.5 above the entity origin.
        GlStateManager.translate(0.0f, 0.5f, 0.0f);
        // 180 - n2 turns the model to match the body yaw n2.
        GlStateManager.rotate(180.0f - n2, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(n4, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(n5, 0.0f, 1.0f, 0.0f);
        // This shift is applied in the rotated frame, so a pitched body moves along its tilted
        // axis.
        GlStateManager.translate(0.0f, -1.2f, 0.0f);
    }
    
    protected float lerpAngle(final AnimatedLimb animatedLimb, final float n) {
        // The same interpolation on tentacleMovement gives the angle reported by interpolateAngle;
        // prev 0, current 8 and n 0.5 give 4.
        return animatedLimb.prevTentacleMovement + (animatedLimb.tentacleMovement - animatedLimb.prevTentacleMovement) * n;
    }
    
    // Decodes the UTF-8 style byte sequence produced by the decryption
    private static String decrypt(final byte[] array) {
        final char[] array2 = new char[array.length];
        int n = 0;
        int i = 0;
        while (i < array2.length) {
            int n3;
            // Bytes below 0xC0 map straight to characters; 0xC0 to 0xDF pair with the next byte,
            // e.g. 0xC3 0xA9 becomes 0xE9.
            if ((n3 = 255 & array[i]) < 192) {
                array2[n++] = (char)n3;
                if (WolfRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (n3 < 224) {
                array2[n++] = (char)((char)(n3 & 31) << 6 | (char)(array[++i] & 63));
                if (WolfRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)((char)(n3 & 15) << 12 | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
            ++i;
            if (WolfRenderer.checksDisabled) {
                 throw null;
            }
        }
        // Only the n decoded characters are kept from the buffer sized for one character per byte.
        return new String(array2, 0, n);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $t) throws T {
        // Lets a checked exception leave the static block undeclared, and throw rethrow(x) at the
        // call site keeps TEXTURE definitely assigned.
        throw (T) $t;
    }
}
