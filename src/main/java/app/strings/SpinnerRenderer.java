/*
 * Draws an EndCrystal entity as a spinning model whose size pulses over time, using a single
 * texture whose path is decrypted with DES when the class is initialized. The Entity2 overloads
 * cast to EndCrystal and forward to the typed methods. render draws the model inside its own
 * pushed matrix and then calls the parent render. Any failure during static initialization is
 * rethrown unchanged, so the class cannot be used if decryption fails.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpinnerRenderer extends Renderer2
{
    /**
     * Shared by every instance and assigned once in the static block; getModel returns it whatever
     * the entity's state.
     */
    private static final ResourceIdentifier texture;
    public static boolean assertionsDisabled;
    
    /**
     * Model drawn each frame; the constructor creates it as a ModelPartGroup with 0.0f and true.
     */
    private ModelBase spinModel;
    
    protected ResourceIdentifier getModel(final EndCrystal slime) {
        return SpinnerRenderer.texture;
    }
    
    /**
     * The model is drawn at the entity's offset first, and then the parent render finishes the
     * job.
     */
    public void render(final EndCrystal slime, final double x, final double y, final double z, final float yaw, final float partialTick) {
        // Adding partialTick smooths the animation between ticks: idleTimer 10 with partialTick
        // 0.5 gives age 10.5.
        final float age = slime.idleTimer + partialTick;
        GlStateManager.pushMatrix();
        GlStateManager.translate((float)x, (float)y, (float)z);
        this.bindTexture(SpinnerRenderer.texture);
        // If fastSin stays within -1..1, pulse stays within 0..1.
        final float pulse = MathHelper.fastSin(age * 0.2f) / 2.0f + 0.5f;
        // Adding pulse to its square and multiplying by 0.2 makes the scale rise faster near the
        // peak: pulse 0.5 gives 0.15, and pulse 1 gives 0.4.
        final float scale = (pulse + pulse * pulse) * 0.2f;
        // The spin argument grows three units per unit of age, so age 10.5 gives 31.5.
        final float anim = age * 3.0f;
        this.spinModel.render(slime, 0.0f, anim, scale, 0.0f, 0.0f, 0.0625f);
        GlStateManager.popMatrix();
        // This is called after popMatrix, so the parent sees the matrix without this method's
        // translate.
        super.render(slime, x, y, z, yaw, partialTick);
    }
    
    public SpinnerRenderer(final EntityRenderManager renderManager) {
        super(renderManager);
        this.spinModel = new ModelPartGroup(0.0f, true);
        // Inherited field, so each instance starts with a shadow size of 0.5.
        this.shadowSize = 0.5f;
    }

    /**
     * Any entity other than an EndCrystal makes the cast throw ClassCastException.
     */
    @Override
    public void render(final Entity2 entity, final double x, final double y, final double z, final float yaw, final float partialTick) {
        this.render((EndCrystal)entity, x, y, z, yaw, partialTick);
    }

    @Override
    protected ResourceIdentifier getModel(final Entity2 entity) {
        return this.getModel((EndCrystal)entity);
    }
    
    // Turns the decrypted bytes into characters, reading one-, two- and three-byte sequences.
    private static String decodeString(final byte[] array) {
        int count = 0;
        final int length = array.length;
        // Each char consumes at least one byte, so an array as long as the input always has room,
        // and count records how many chars were written.
        final char[] chars = new char[length];
        for (int index = 0; index < length; ++index) {
            final int value;
            // Values below 0xC0, including 0x80..0xBF, become one char each with no further
            // decoding.
            if ((value = 0xFF & array[index]) < 0xC0) {
                final char c = (char)value;
                chars[count++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                // The two-byte form joins the lead byte's low five bits with the next byte's low
                // six bits: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                char c2 = (char)((char)(value & 0x1F) << 6);
                ++index;
                c2 = (char)(c2 | (char)(array[index] & 0x3F));
                chars[count++] = c2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                char c;
                c = (char)((char)(value & 0x0F) << 12);
                ++index;
                c = (char)(c | (char)(array[index] & 0x3F) << 6);
                ++index;
                final char c3 = (char)(c | (char)(array[index] & 0x3F));
                chars[count++] = c3;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are kept, because multi-byte sequences leave the tail of the
        // array unused.
        return new String(chars, 0, count);
    }
    
    // The texture path is decrypted with DES when the class is loaded.
    static {
        try {
            // The key material is this class's Bootstrap3 value, passed through derive and then
            // XORed with a fixed constant; lookupClass resolves to SpinnerRenderer itself.
            final long keyMaterial = Bootstrap3.forClass(0x3ea0b7336b491a45L ^ 0x3c3952b01a8a9ae9L,
                    0xebca556f9ce267c7L ^ 0x7973cc019d2cd5eeL, MethodHandles.lookup().lookupClass())
                    .derive(0x75f97c132257e3f8L ^ 0x75f98fec0a0a7f37L)
                    ^ (0x84b77e7e70e1f27eL ^ 0x84b75de6329878e5L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 8-byte key taken from the long, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyMaterial >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i bytes and then right by 56 isolates byte i:
                // 0x0102030405060708 yields bytes 01 through 08.
                keyBytes[i] = (byte)(keyMaterial << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            // The IV is a fixed eight-byte array, so the same key and ciphertext always produce
            // the same path.
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, ivParameterSpec);
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes reach the
            // cipher unchanged.
            final String s = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            texture = new ResourceIdentifier(s);
        }
        catch (Throwable t) {
            // Any failure, checked or not, escapes the static initializer, so the class fails to
            // initialize.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so checked throwables pass without
        // a throws clause; the declared return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
