/*
 * Renders one entity type with a QuadrupedModel, a held-item layer and one fixed texture whose
 * path is recovered once, when the class initializes. The static block builds an eight-byte DES
 * key from a seed value, decrypts a byte string, turns the plaintext into text through decrypt and
 * wraps it in TEXTURE_DEFAULT, which both texture lookups return. Any failure there is rethrown
 * unchecked, so the class fails to initialize instead of keeping a null texture.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BoatRenderer extends EntityRenderer
{
    {
        // Instance initializers run right after the superclass constructor and before the
        // constructor body, so each BoatRenderer gets exactly one HeldItemLayer.
        this.addLayer(new HeldItemLayer(this));
    }
    
    private static final ResourceLocation TEXTURE_DEFAULT;
    public static boolean checksDisabled;

    static {
        try {
            // DES key derived from the class seed, texture path decrypted at load time
            final long n = Bootstrap3.create(0xc330d9c618a5c32dL, 0xbe82cff64df6a78dL, MethodHandles.lookup().lookupClass()).scale(0x1a9407508975L) ^ 0x3f656675534dL;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // Key bytes are taken most significant first: shifting left by 8*j and then right by
            // 56 isolates byte j, so 0x0102030405060708 gives the key 01 02 03 04 05 06 07 08.
            array[0] = (byte)(n >>> 56);
            for (int i = 8, j = 1; j < i; ++j) {
                array[j] = (byte)(n << j * 8 >>> 56);
                if (BoatRenderer.checksDisabled) {
                    throw null;
                }
            }
            final byte[] array2 = new byte[8];
            final IvParameterSpec iv = new IvParameterSpec(array2);
            final Cipher instance3 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance3.init(2, instance.generateSecret(new DESKeySpec(array)), iv);
            final byte[] bytes = "".getBytes("ISO-8859-1");
            if (BoatRenderer.checksDisabled) {
                throw null;
            }
            final String intern = decrypt(instance3.doFinal(bytes)).intern();
            if (BoatRenderer.checksDisabled) {
                throw null;
            }
            final String s = intern;
            if (BoatRenderer.checksDisabled) {
                throw null;
            }
            TEXTURE_DEFAULT = new ResourceLocation(s);
        }
        catch (Throwable $x) {
            throw rethrow($x);
        }
    }

    @Override
    protected float getEntityRotationAngle(final LivingEntity livingEntity) {
        // The cast assumes only HostileCreature instances reach this renderer; anything else
        // throws ClassCastException.
        return this.getRotationAngle((HostileCreature)livingEntity);
    }
    
    protected ResourceIdentifier getTexture(final HostileCreature entityBoat) {
        return BoatRenderer.TEXTURE_DEFAULT;
    }
    
    public BoatRenderer(final EntityRenderManager renderManager) {
        super(renderManager, new QuadrupedModel(), 1.0f);
    }
    
    protected float getRotationAngle(final HostileCreature entityBoat) {
        return 180.0f;
    }

    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        return this.getTexture((HostileCreature)entity2);
    }
    
    // Decodes the UTF-8 style byte sequence produced by the decryption
    private static String decrypt(final byte[] array) {
        final char[] array2 = new char[array.length];
        int n = 0;
        int i = 0;
        while (i < array2.length) {
            int n3;
            // Bytes below 0xC0 become one character each; 0xC0 to 0xDF starts a two-byte sequence,
            // e.g. 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            if ((n3 = 255 & array[i]) < 192) {
                array2[n++] = (char)n3;
                if (BoatRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (n3 < 224) {
                array2[n++] = (char)((char)(n3 & 31) << 6 | (char)(array[++i] & 63));
                if (BoatRenderer.checksDisabled) {
                    throw null;
                }
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)((char)(n3 & 15) << 12 | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
            ++i;
            if (BoatRenderer.checksDisabled) {
                 throw null;
            }
        }
        return new String(array2, 0, n);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $t) throws T {
        // The unchecked cast lets a checked exception leave the static block undeclared, and
        // writing throw rethrow(x) tells the compiler the catch never completes normally, keeping
        // the final field definitely assigned.
        throw (T) $t;
    }
}
