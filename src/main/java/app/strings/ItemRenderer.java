/*
 * Draws a LeashKnotEntity with a SimplePartModel and one shared texture. The static initializer
 * builds that texture's ResourceIdentifier from a location string decrypted with a DES key derived
 * from Bootstrap3. The Entity2 overrides cast to LeashKnotEntity and forward to the typed methods.
 * The typed renderItem sets up its own matrix and GL state, draws the model, restores the matrix
 * and then calls the superclass renderItem.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemRenderer extends Renderer2
{
    /**
     * Shared by every instance and fixed once class initialization succeeds.
     */
    private static final ResourceIdentifier TEXTURE;
    /**
     * Each renderer builds its own model instance in the constructor.
     */
    private SimplePartModel model;
    public static boolean assertionsDisabled;
    
    @Override
    protected ResourceIdentifier getTexture(final Entity2 par1Entity) {
        // Any entity that is not a LeashKnotEntity makes this cast throw ClassCastException.
        return this.textureFor((LeashKnotEntity)par1Entity);
    }
    
    protected ResourceIdentifier textureFor(final LeashKnotEntity leashKnotEntity) {
        return ItemRenderer.TEXTURE;
    }
    
    public ItemRenderer(final EntityRenderManager entityRenderManager) {
        super(entityRenderManager);
        this.model = new SimplePartModel();
    }
    
    // Decodes the modified UTF-8 bytes produced by the cipher.
    private static String decodeBytes(final byte[] b) {
        // Same decoding as DescriptorDeserializer.decodeBytes, applied to the decrypted texture
        // bytes.
        int pos = 0;
        final int size = b.length;
        final char[] c = new char[size];
        for (int i = 0; i < size; ++i) {
            final int in = b[i] & 0xFF;
            if (in < 192) {
                c[pos++] = (char)in;
                if (ItemRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (in < 224) {
                c[pos++] = (char)(((in & 0x1F) << 6) | (b[++i] & 0x3F));
                if (ItemRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < size - 2) {
                c[pos++] = (char)(((in & 0x0F) << 12) | ((b[++i] & 0x3F) << 6) | (b[++i] & 0x3F));
            }
            if (ItemRenderer.assertionsDisabled) {
                throw null;
            }
        }
        return new String(c, 0, pos);
    }
    
    public void renderItem(final LeashKnotEntity leashKnotEntity, final double par2, final double par4, final double par6, final float par8, final float par9) {
        GlStateManager.pushMatrix();
        GlStateManager.disableCull();
        GlStateManager.translate((float)par2, (float)par4, (float)par6);
        // 0.0625 is 1/16, the scale passed to the model's render call.
        final float f2 = 0.0625f;
        GlStateManager.enableRescaleNormal();
        // Negative X and Y scale mirrors the model on both axes before it is drawn.
        GlStateManager.scale(-1.0f, -1.0f, 1.0f);
        GlStateManager.enableAlpha();
        this.bindEntityTexture(leashKnotEntity);
        this.model.render(leashKnotEntity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f2);
        // Popping before the superclass call keeps the translation and mirroring from affecting
        // what the superclass draws.
        GlStateManager.popMatrix();
        super.renderItem(leashKnotEntity, par2, par4, par6, par8, par9);
    }
    
    @Override
    public void renderItem(final Entity2 par1Entity, final double par2, final double par4, final double par6, final float par8, final float par9) {
        this.renderItem((LeashKnotEntity)par1Entity, par2, par4, par6, par8, par9);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    static {
        // Decrypts the texture location with a DES key derived from the program key.
        try {
            // The Bootstrap3 result XORed with a fixed constant gives the 64-bit DES key value for
            // the texture location.
            final long keyValue = Bootstrap3.create(0xe36cdab247c901f7L ^ 0xd5d298ac056002efL, 0x9e9af51a75e3ebcdL ^ 0xbde489ed27febf2bL,
                    MethodHandles.lookup().lookupClass()).scale(0x3a517f7ae1ac05b3L ^ 0x3a51a9f815a2b114L)
                    ^ (0x7ada6e4cbc032b58L ^ 0x7ada01d0b7de978eL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Big-endian split: byte i is bits 63-8i down to 56-8i of keyValue.
            keyBytes[0] = (byte)(keyValue >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(keyValue << i * 8 >>> 56);
                if (ItemRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with a zero IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (ItemRenderer.assertionsDisabled) {
                throw null;
            }
            final String location = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (ItemRenderer.assertionsDisabled) {
                throw null;
            }
            TEXTURE = new ResourceIdentifier(location);
        }
        catch (Throwable thrown) {
            // Any failure leaves TEXTURE unassigned and makes class initialization fail.
            throw rethrow(thrown);
        }
    }
}
