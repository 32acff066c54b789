/*
 * Renders a creature with a model passed in by the caller, always returning one shared texture
 * that the static block builds by decrypting a string with a key derived from Bootstrap3. The
 * constructors decide which overlay layers are attached, and onRenderComplete shifts the matrix
 * upward after rendering.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BillboardRenderer extends EntityRenderer
{
    private static final ResourceIdentifier texture;
    protected RenderContext model;
    protected float scale;
    
    /**
     * The four-argument form attaches only the skull layer, built from model.head, and stores n2
     * in scale.
     */
    public BillboardRenderer(final EntityRenderManager renderManager, final RenderContext model, final float n, final float n2) {
        super(renderManager, model, n);
        this.model = model;
        this.scale = n2;
        this.addLayer(new SkullItemLayer(model.head));
    }
    
    /**
     * Delegates with scale 1.0, so this form ends with two layers: the skull layer first, then the
     * held-item layer.
     */
    public BillboardRenderer(final EntityRenderManager renderManager, final RenderContext model, final float n) {
        this(renderManager, model, n, 1.0f);
        this.addLayer(new ItemHoldRenderer(this));
    }
    
    protected ResourceIdentifier getTextureFor(final Creature billboardEntity) {
        return BillboardRenderer.texture;
    }
    
    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        // Casts to Creature; an entity of any other type throws ClassCastException.
        return this.getTextureFor((Creature)entity2);
    }
    
    /**
     * Decodes bytes as UTF-8-style sequences: values below 192 become one char; 192 to 223 combine
     * with one continuation byte; higher values combine with two only when two bytes remain,
     * otherwise they are skipped.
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
    
    @Override
    public void onRenderComplete() {
        // Shifts the current matrix up by 0.1875 units on Y.
        RenderState.translate(0.0f, 0.1875f, 0.0f);
    }
    
    /**
     * The generic cast is erased, so checked exceptions propagate unchecked through the static
     * block.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            // The key is derived inline here rather than from a field, then XORed with a constant
            // before being split into DES key bytes.
            final long n = Bootstrap3.create(0xa4efa3dc8cbb5f37L ^ 0x973ad3c3803c74a2L, 0xb90a6f87d8acb25L ^ 0x2a522ffa868bb127L, MethodHandles.lookup().lookupClass()).scale(0x5f409fac051e7e7dL ^ 0x5f40b440f4c19ca3L) ^ (0xd03eee84a0b33693L ^ 0xd03ea8f2faffe00cL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DES key bytes are the 64-bit value, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(n << i * 8 >>> 56);
            }
            // Uses DES in CBC mode with PKCS5 padding and an all-zero IV.
            instance.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            texture = new ResourceIdentifier(decodeBytes(instance.doFinal("".getBytes("ISO-8859-1"))).intern());
        }
        catch (Throwable t) {
            // A failure while building texture stops class initialization, so every later use of
            // this class fails.
            throw rethrow(t);
        }
    }
}
