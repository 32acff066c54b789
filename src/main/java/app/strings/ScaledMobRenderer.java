/*
 * Renders a small flying creature with a ModelBird, shrunk to 0.35 of its size. The parent's hooks
 * are routed through typed helpers that cast to EntitySquid: a pre-render hook that scales, a
 * texture lookup that returns one shared identifier, and a rotation hook that adds a vertical
 * offset before deferring to the parent. The shared texture identifier is produced in the static
 * block by decrypting a string with the key field.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScaledMobRenderer extends EntityRenderer
{
    private static final ResourceIdentifier texture;
    /**
     * This initializer sits above the static block, so key is already set when the block reads it.
     */
    private static final long key = Bootstrap3.create(0x90d30bde4708906dL ^ 0x4758ba03cf2379daL, 0x4d2da946a47370e0L ^ 0x2ed71d68506cc27L, MethodHandles.lookup().lookupClass()).scale(0xe2e0f34ac3e404cL ^ 0xe2ec4d597af37e6L);
    
    public ScaledMobRenderer(final EntityRenderManager renderManager) {
        // Supplies a new ModelBird and 0.25f to the parent constructor.
        super(renderManager, new ModelBird(), 0.25f);
    }
    
    protected void scaleEntity(final EntitySquid wanderingFlyer, final float n) {
        // The scale is a fixed 0.35 on every axis; the partial-tick argument n is ignored.
        RenderState.scale(0.35f, 0.35f, 0.35f);
    }
    
    protected ResourceIdentifier getEntityTexture(final EntitySquid wanderingFlyer) {
        return ScaledMobRenderer.texture;
    }
    
    @Override
    protected void applyPreRenderTransform(final LivingEntity livingEntity, final float n) {
        // Casts to EntitySquid, so any other living entity throws ClassCastException.
        this.scaleEntity((EntitySquid)livingEntity, n);
    }
    
    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        return this.getEntityTexture((EntitySquid)entity2);
    }
    
    @Override
    protected void applyDeathRotation(final LivingEntity livingEntity, final float n, final float n2, final float n3) {
        // Routes through applyTransform, which calls super.applyDeathRotation directly, so this
        // override is not reached again and does not recurse.
        this.applyTransform((EntitySquid)livingEntity, n, n2, n3);
    }
    
    /**
     * Adds a vertical offset before the parent's rotation. When checkLoadedFlag is false the
     * entity bobs by cos(n * 0.3) * 0.1, staying within -0.1 to 0.1; with n = 0 the offset is
     * +0.1. When the flag is true the offset is held at -0.1.
     */
    protected void applyTransform(final EntitySquid wanderingFlyer, final float n, final float n2, final float n3) {
        if (!wanderingFlyer.checkLoadedFlag()) {
            RenderState.translate(0.0f, MathHelper.fastCos(n * 0.3f) * 0.1f, 0.0f);
        }
        else {
            RenderState.translate(0.0f, -0.1f, 0.0f);
        }
        super.applyDeathRotation(wanderingFlyer, n, n2, n3);
    }
    
    /**
     * Turns UTF-8-style bytes into chars: bytes below 192 are copied, 192 to 223 take one
     * continuation byte, and higher bytes take two only if two remain.
     */
    private static String decodeBytes(final byte[] array) {
        int n = 0;
        final char[] array2 = new char[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            final int n2 = array[i] & 255;
            if (n2 < 192) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 224) {
                array2[n++] = (char)((n2 & 31) << 6 | (char)(array[++i] & 63));
            }
            else if (i < length - 2) {
                array2[n++] = (char)((n2 & 15) << 12 | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
        }
        return new String(array2, 0, n);
    }
    
    /**
     * The erased cast lets checked exceptions escape as if unchecked.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            // The key is combined with a constant, then split into eight bytes for the DES key
            // below.
            final long n = ScaledMobRenderer.key ^ (0x8757bbe341d73ac1L ^ 0x8757fb32c28d5468L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DES key bytes are the 64-bit value, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(n << i * 8 >>> 56);
            }
            // Uses CBC mode with a zero IV, so the key and ciphertext alone determine the result.
            instance.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            texture = new ResourceIdentifier(decodeBytes(instance.doFinal("".getBytes("ISO-8859-1"))).intern());
        }
        catch (Throwable t) {
            // Rethrowing here fails class initialization, leaving texture unassigned and the class
            // unusable.
            throw rethrow(t);
        }
    }
}
