/*
 * Renders one entity type with a HumanoidModel, two extra layers and a fixed texture decrypted
 * once when the class initializes. The static block derives an eight-byte DES key from a seed
 * value, decrypts a byte string, decodes the plaintext with decrypt and keeps the result as the
 * shared TEXTURE. A failure during that setup is rethrown unchecked, so the class fails to
 * initialize.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FishHookRenderer extends EntityRenderer
{
    public static boolean checksDisabled;
    private static final ResourceLocation TEXTURE;

    static {
        try {
            // DES key derived from the class seed, texture path decrypted at load time
            final long n = Bootstrap3.create(0xb718e09d974331b2L, 0xcd1a96341d036b02L, MethodHandles.lookup().lookupClass()).scale(0xc2b9967327a9L) ^ 0x33334afafbcaL;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            // Byte j of the key is bits 63-8j down to 56-8j of n, so the key follows n's
            // big-endian byte order; array[0] covers j = 0 before the loop.
            for (int i = 8, j = 1; j < i; ++j) {
                array[j] = (byte)(n << j * 8 >>> 56);
                if (FishHookRenderer.checksDisabled) {
                    throw null;
                }
            }
            final byte[] array2 = new byte[8];
            final IvParameterSpec iv = new IvParameterSpec(array2);
            final Cipher instance3 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; the key, IV and padding must match the ones used to
            // produce the ciphertext or doFinal throws.
            instance3.init(2, instance.generateSecret(new DESKeySpec(array)), iv);
            final byte[] bytes = "".getBytes("ISO-8859-1");
            if (FishHookRenderer.checksDisabled) {
                throw null;
            }
            final String intern = decrypt(instance3.doFinal(bytes)).intern();
            if (FishHookRenderer.checksDisabled) {
                throw null;
            }
            final String s = intern;
            if (FishHookRenderer.checksDisabled) {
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
        // The cast assumes only EntityFishHook instances reach this renderer.
        return this.getTexture((EntityFishHook)entity2);
    }
    
    public FishHookRenderer(final EntityRenderManager renderManager) {
        super(renderManager, new HumanoidModel(), 0.5f);
        // Layers are added in this order, ShadowLayer first, after super has stored the model.
        this.addLayer(new ShadowLayer(this));
        this.addLayer(new HeldItemRenderer3(this));
    }
    
    public HumanoidModel getModel() {
        // The constructor hands a HumanoidModel to super, which is what this cast expects;
        // getRenderer is overridden to return the same narrowed model.
        return (HumanoidModel)super.getRenderer();
    }
    
    protected ResourceLocation getTexture(final EntityFishHook fishHook) {
        return FishHookRenderer.TEXTURE;
    }
    
    @Override
    public ModelBase getRenderer() {
        return this.getModel();
    }
    
    // Decodes the UTF-8 style byte sequence produced by the decryption
    private static String decrypt(final byte[] array) {
        final char[] array2 = new char[array.length];
        int n = 0;
        int i = 0;
        while (i < array2.length) {
            int n3;
            // Bytes below 0xC0 map straight to characters; 0xC0 to 0xDF combine with the next
            // byte, e.g. 0xC3 0xA9 becomes 0xE9.
            if ((n3 = 255 & array[i]) < 192) {
                array2[n++] = (char)n3;
                if (FishHookRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (n3 < 224) {
                array2[n++] = (char)((char)(n3 & 31) << 6 | (char)(array[++i] & 63));
                if (FishHookRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)((char)(n3 & 15) << 12 | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
            ++i;
            if (FishHookRenderer.checksDisabled) {
                 throw null;
            }
        }
        // n counts characters written, so the buffer, sized for one character per byte, is trimmed
        // to what was decoded.
        return new String(array2, 0, n);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $t) throws T {
        // Lets any Throwable escape the static block undeclared while the call site's throw keeps
        // the final field definitely assigned.
        throw (T) $t;
    }
}
