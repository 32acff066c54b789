/*
 * Draws OrbitingFireMob entities with one of two textures, both decrypted from an embedded string
 * when the class loads. Every overridden render entry point casts its entity to OrbitingFireMob
 * and passes it to the typed render method, which calls ViewState.applyConfig before the
 * superclass render. The texture choice in selectTexture and the model size in applyScale both
 * come from the entity's getStateValue, so one counter drives both the texture and the size.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntityShadowRenderer extends EntityRenderer {
    private static final ResourceIdentifier primaryTexture;
    private static final ResourceIdentifier secondaryTexture;
    /**
     * Initialized before the static block because static initializers run in textual order; the
     * static block and the mixedKey locals XOR this value with constant pairs.
     */
    private static final long key59 = Bootstrap3.create(0xcd86a39768f27660L ^ 0x61e8a1a107ad075eL, 0x778320b7178bfc7aL ^ 0xb05dbaeee6db6cbcL, MethodHandles.lookup().lookupClass()).scale(0x502800ef8ff190a1L ^ 0x5028fca89af99881L);
    /**
     * Not assigned anywhere in this class; whenever it is true, each check below runs throw null,
     * which raises a NullPointerException.
     */
    public static boolean debugTrap;
    
    static {
        try {
            // The string constants are DES-decrypted with a key taken from key59.
            long keyBits = EntityShadowRenderer.key59 ^ 0x44a4e8d63a8beb31L ^ 0x44a4a122b1ab4175L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits keyBits big-endian: byte 0 is the top eight bits, and the loop shifts byte i
            // to the top before taking eight bits, so 0x0102030405060708 gives bytes 01 through
            // 08.
            keyBytes[0] = (byte)(keyBits >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte)(keyBits << keyIndex * 8 >>> 56);
                ++keyIndex;
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
            }
            // CBC with an all-zero IV; DESKeySpec reads the first eight bytes of keyBytes.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[2];
            int decodedCount = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            // Only the first chunk has a fixed length; each later length is the char that follows
            // the previous chunk. With offset starting at -1, the first chunk covers [0,48),
            // offset lands on the length char at 48, and the next ++offset skips that char.
            int chunkLength = 48;
            int offset = -1;
            while (true) {
                ++offset;
                final String chunk = encoded.substring(offset, offset + chunkLength);
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
                // ISO-8859-1 turns each char 0 to 255 into one byte, restoring the raw ciphertext;
                // doFinal strips the PKCS5 padding before decoding.
                final String value = readModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
                decoded[decodedCount++] = value;
                offset += chunkLength;
                if (offset >= encodedLength) {
                    break;
                }
                chunkLength = encoded.charAt(offset);
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
            }
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
            // Decoded strings map by position: entry 0 becomes primaryTexture and entry 1 becomes
            // secondaryTexture.
            primaryTexture = new ResourceIdentifier(decoded[0]);
            secondaryTexture = new ResourceIdentifier(decoded[1]);
        }
        catch (Throwable throwable) {
            // Lets checked crypto exceptions leave the initializer without a throws clause; the
            // JVM then reports the failure as an ExceptionInInitializerError.
            throw rethrowUnchecked(throwable);
        }
    }
    
    public void render(final OrbitingFireMob entityShadow, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        ViewState.applyConfig(entityShadow, true);
        super.render(entityShadow, x, y, z, yaw, partialTicks);
    }
    
    /**
     * Returns its argument unchanged, so throw unwrap(ex) rethrows the same exception.
     */
    private static PayloadException unwrap(final PayloadException payloadException) {
        return payloadException;
    }
    
    protected ResourceIdentifier selectTexture(final OrbitingFireMob entityShadow) {
        long mixedKey = EntityShadowRenderer.key59 ^ 0xcb88f0db9a57c1fbL ^ 0xcb88815379aae760L;
        final int state = entityShadow.getStateValue();
        try {
            int value = state;
            int threshold = 80;
            // Zero or negative state always gives the secondary texture.
            if (value <= 0) {
                return EntityShadowRenderer.secondaryTexture;
            }
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
            // Above 80 the primary texture is fixed; from 1 to 80 the choice alternates.
            if (value > threshold) {
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
                return EntityShadowRenderer.primaryTexture;
            }
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
            // At low values the texture alternates every five ticks.
            value = state / 5 % 2;
            threshold = 1;
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
            // For example, state 7 gives 7/5 = 1, which selects secondary, and state 12 gives 2 %
            // 2 = 0, which selects primary.
            if (value == threshold) {
                return EntityShadowRenderer.secondaryTexture;
            }
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
            return EntityShadowRenderer.primaryTexture;
        }
        catch (PayloadException ex) {
            throw unwrap(ex);
        }
    }
    
    @Override
    protected void applyPreRenderTransform(final LivingEntity entityLiving, final float partialTicks) {
        // The cast throws ClassCastException for any entity that is not an OrbitingFireMob, as do
        // the casts in the other overrides.
        this.applyScale((OrbitingFireMob)entityLiving, partialTicks);
    }
    
    @Override
    public void doRender(final LivingEntity entityLiving, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.render((OrbitingFireMob)entityLiving, x, y, z, yaw, partialTicks);
    }
    
    @Override
    public void render(final Entity2 entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.render((OrbitingFireMob)entity, x, y, z, yaw, partialTicks);
    }
    
    /**
     * Decodes one-, two- and three-byte modified UTF-8 forms. The char array is as long as the
     * byte array, which bounds count. A lead byte below 0xC0 is copied as is, including stray
     * continuation bytes.
     */
    private static String readModifiedUtf8(byte[] data) {
        int count = 0;
        final int length = data.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int current = 0xFF & data[index];
            if (current < 0xC0) {
                chars[count++] = (char)current;
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
            }
            else if (current < 0xE0) {
                // Five low bits of the lead byte plus six bits of the next byte: 0xC3 0xA9 gives
                // (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(current & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(data[index] & 0x3F));
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char)((char)(current & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(data[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(data[index] & 0x3F));
            }
            ++index;
            if (EntityShadowRenderer.debugTrap) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    public EntityShadowRenderer(final EntityRenderManager renderManager) {
        // The model and the 1.0f value go to the superclass unchanged; the layer added below
        // receives this renderer.
        super(renderManager, new TailedModel(0.0f), 1.0f);
        this.addLayer(new ShadowRenderer3(this));
    }
    
    @Override
    public void render(final Creature mobEntity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.render((OrbitingFireMob)mobEntity, x, y, z, yaw, partialTicks);
    }
    
    @Override
    protected ResourceIdentifier getTexture(final Entity2 entity) {
        return this.selectTexture((OrbitingFireMob)entity);
    }
    
    protected void applyScale(final OrbitingFireMob entityShadow, final float partialTicks) {
        long mixedKey = EntityShadowRenderer.key59 ^ 0xc8e7ad7d7a5e991cL ^ 0xc8e78eeafba6c65aL;
        // Full size is 2.0; a positive state subtracts (state - partialTicks) / 220 * 0.5. With
        // state 220 and partialTicks 0 the result is 1.5. With state 110 and partialTicks 0.5 it
        // is about 1.751. The result is not clamped, so state 660 gives 0.5.
        float scale = 2.0f;
        final int state = entityShadow.getStateValue();
        try {
            if (state > 0) {
                if (EntityShadowRenderer.debugTrap) {
                    throw null;
                }
                // Grows back towards full size as the state value counts down.
                scale -= (state - partialTicks) / 220.0f * 0.5f;
            }
        }
        catch (PayloadException ex) {
            throw unwrap(ex);
        }
        // The same factor is applied on all three axes.
        GlStateManager.scale(scale, scale, scale);
    }
    
    /**
     * The type parameter is erased, so the cast performs no check and the original throwable
     * propagates unchecked; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }
}
