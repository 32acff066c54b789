/*
 * Picks one of two textures for an entity and scales its model before drawing. A static
 * initializer derives a DES key from a value supplied by Bootstrap3, decrypts length-prefixed
 * chunks of a packed string into two names and keeps them as ResourceIdentifiers. At render time
 * getEntityTexture casts the entity to EntityGhast and chooses between the two names from its
 * checkLoadedFlag. applyPreRenderTransform scales the model up and resets the draw colour. Any
 * failure while loading is rethrown through sneakyThrow, so the class cannot finish initializing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DualTextureRenderer extends LeashRenderer {
    /**
     * Computed during class initialization before the static block runs, because static
     * initializers run in textual order; the block XORs it with another constant to form the DES
     * key.
     */
    private static final long cacheKey = Bootstrap3.of(0x9a8bba3fe0e3a70L ^ 0xeb337eb4b0abce01L,
            0xf8ba2a347fdc05c1L ^ 0x88e7bfdc9c1da3c6L, MethodHandles.lookup().lookupClass())
            .get(0x6f6a2456acc8853eL ^ 0x6f6aedfd7b3e6ba3L);
    /**
     * Set from the second decrypted chunk and returned when checkLoadedFlag is false.
     */
    private static final ResourceIdentifier defaultTexture;
    /**
     * Set from the first decrypted chunk and returned when checkLoadedFlag is true.
     */
    private static final ResourceIdentifier altTexture;
    /**
     * When true, each check below runs throw null, which raises a NullPointerException.
     */
    public static boolean disabled;

    static {
        try {
            long key = cacheKey ^ (0x228663afc2ebad32L ^ 0x22860edcf8987c2cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: byte i is (key << 8i) >>>
            // 56, so a key of 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                ++i;
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and CBC mode needs an eight-byte IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Holds at most two names; count indexes the next free slot.
            String[] stringArray = new String[2];
            int count = 0;
            String string = "";
            int length = "".length();
            // Each chunk after the first is preceded by its length
            int chunkLength = 48;
            // Starts at -1 so the increment at the top of the loop lands on 0. On later passes the
            // same increment skips the length char read at the end of the previous pass. Example:
            // the first chunk covers 0–47 and offset becomes 48. The char at 48 gives length n, so
            // the next chunk runs from 49 to 49+n.
            int offset = -1;
            while (true) {
                ++offset;
                String chunk = string.substring(offset, offset + chunkLength);
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0–255 to one byte of the same value, so the raw
                // ciphertext bytes reach doFinal unchanged.
                String decoded = DualTextureRenderer.decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
                stringArray[count++] = decoded;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = string.charAt(offset);
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
            }
            // The second chunk becomes the default texture and the first becomes the alternate.
            defaultTexture = new ResourceIdentifier(stringArray[1]);
            altTexture = new ResourceIdentifier(stringArray[0]);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged, so the catch blocks rethrow the same PayloadException.
     */
    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Passes a new JellyfishModel and 0.5f to LeashRenderer.
     */
    public DualTextureRenderer(EntityRenderManager manager) {
        super(manager, new JellyfishModel(), 0.5f);
    }

    /**
     * Rebuilds a String from the decrypted bytes with a UTF-8-style scheme. Each byte below 0xC0
     * becomes one char. A lead byte from 0xC0 to 0xDF joins its low five bits with six bits of the
     * next byte, and a lead byte of 0xE0 or above joins four bits with six bits from each of the
     * next two. The char array is sized to the byte count as an upper bound, and count trims it.
     */
    private static String decodeString(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 0xFF & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
            } else if (value < 224) {
                // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                char full = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = full;
                if (DualTextureRenderer.disabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char mid = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                char full = (char) (mid | (char) (bytes[index] & 63));
                chars[count++] = full;
            }
            ++index;
            if (DualTextureRenderer.disabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    @Override
    protected void applyPreRenderTransform(LivingEntity entity, float partialTicks) {
        this.applyTransform((EntityGhast) entity, partialTicks);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return this.getTexture((EntityGhast) entity);
    }

    protected ResourceIdentifier getTexture(EntityGhast wanderer) {
        ResourceIdentifier resourceIdentifier;
        try {
            // The cast in getEntityTexture makes any entity other than an EntityGhast fail with
            // ClassCastException before it reaches this line.
            resourceIdentifier = wanderer.checkLoadedFlag() ? altTexture : defaultTexture;
        }
        catch (PayloadException payloadException) {
            throw DualTextureRenderer.unwrap(payloadException);
        }
        return resourceIdentifier;
    }

    /**
     * With f fixed at 1, both scale factors are (8 + 1) / 2 = 4.5, so the model grows uniformly by
     * 4.5; the colour is then set to opaque white.
     */
    protected void applyTransform(EntityGhast jellyfish, float partialTicks) {
        float f = 1.0f;
        float scaleY = (8.0f + f) / 2.0f;
        float scaleXZ = (8.0f + 1.0f / f) / 2.0f;
        GlState.scale(scaleXZ, scaleY, scaleXZ);
        GlState.color(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown without being declared.
     * The return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
