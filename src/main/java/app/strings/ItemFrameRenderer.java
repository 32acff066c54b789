/*
 * Draws EntityCreeper entities with three textures, which are decrypted from an embedded string
 * when the class loads. Each render entry point casts to EntityCreeper and calls renderModel. When
 * Flags.secondary() is zero, renderModel may tint by brightness times shading and then draws
 * through the superclass. getTexture passes to selectTexture, which chooses among the alternate,
 * glow and default textures using hasSavedFlag, isAngry and the same flag. getAgeInTicks returns
 * the creature's size through getSize.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemFrameRenderer extends EntityRenderer {
    private static final ResourceIdentifier defaultTexture;
    private static final ResourceIdentifier glowTexture;
    private static final ResourceIdentifier alternateTexture;
    /**
     * Initialized ahead of the static block that reads it, because static initializers run in
     * textual order.
     */
    private static final long key60 = Bootstrap3.create(0x1146b3bee05ae721L ^ 0x6c9915f5d7820054L, 0x6904ef2a6d26e3b1L ^ 0x92ea4b2f4e20d17aL, MethodHandles.lookup().lookupClass()).scale(0x93fea4db4cd68926L ^ 0x93fe14c85313757dL);
    /**
     * Not assigned anywhere in this class; when it is true, every check throws a
     * NullPointerException through throw null.
     */
    public static boolean debugTrap;
    
    static {
        try {
            // The string constants are DES-decrypted with a key taken from key60.
            long keyBits = ItemFrameRenderer.key60 ^ 0x1bb0d4d28cdff0cfL ^ 0x1bb09e3230576982L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyBits >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                // Byte i is the i-th most significant byte of keyBits: shifting left by i*8 moves
                // it to the top, and >>> 56 extracts it.
                keyBytes[keyIndex] = (byte)(keyBits << keyIndex * 8 >>> 56);
                ++keyIndex;
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
            }
            // DES in CBC mode with an all-zero IV, using the eight bytes built above.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[3];
            int decodedCount = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            // The first chunk is 40 chars. Each later chunk's length is the single char after the
            // previous chunk, and the ++offset at the top of the loop steps past that char.
            int chunkLength = 40;
            int offset = -1;
            while (true) {
                ++offset;
                final String chunk = encoded.substring(offset, offset + chunkLength);
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
                // ISO-8859-1 maps each char to one byte, so the string's chars become the
                // ciphertext bytes.
                final String value = readModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
                decoded[decodedCount++] = value;
                offset += chunkLength;
                if (offset >= encodedLength) {
                    break;
                }
                chunkLength = encoded.charAt(offset);
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
            }
            if (ItemFrameRenderer.debugTrap) {
                throw null;
            }
            // Positions do not follow field order: entry 1 is the default, entry 0 is the
            // alternate and entry 2 is the glow texture.
            defaultTexture = new ResourceIdentifier(decoded[1]);
            alternateTexture = new ResourceIdentifier(decoded[0]);
            glowTexture = new ResourceIdentifier(decoded[2]);
        }
        catch (Throwable throwable) {
            // Any failure here makes class initialization fail, which the JVM reports as an
            // ExceptionInInitializerError.
            throw rethrowUnchecked(throwable);
        }
    }
    
    @Override
    public void render(final Creature mobEntity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        // Casting throws ClassCastException for any other mob type; every render override funnels
        // into renderModel.
        this.renderModel((EntityCreeper)mobEntity, x, y, z, yaw, partialTicks);
    }
    
    protected float getSize(final EntityCreeper creature2, final float partialTicks) {
        // Also used by getAgeInTicks, so the superclass receives the creature's size where it asks
        // for an age value.
        return creature2.getSize();
    }
    
    @Override
    public void doRender(final LivingEntity entityLiving, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.renderModel((EntityCreeper)entityLiving, x, y, z, yaw, partialTicks);
    }
    
    public void renderModel(final EntityCreeper creature2, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        long mixedKey = ItemFrameRenderer.key60 ^ 0x2187261246372cbfL ^ 0x2187326711e79b74L;
        final int flag = Flags.secondary();
        try {
            // A nonzero flag returns before super.render, so this method draws nothing in that
            // case.
            if (flag != 0) {
                return;
            }
            if (creature2.isShaded()) {
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
                // The product is used for red, green and blue alike, and stays set while
                // super.render draws.
                final float shade = creature2.getBrightness(partialTicks) * creature2.getShading(partialTicks);
                GlStateManager.color(shade, shade, shade);
            }
        }
        catch (PayloadException ex) {
            throw unwrap(ex);
        }
        super.render(creature2, x, y, z, yaw, partialTicks);
    }
    
    public ItemFrameRenderer(final EntityRenderManager renderManager, final ModelBase modelBase, final float size) {
        super(renderManager, modelBase, size);
        // The layer added here receives this renderer; the model and size pass through to the
        // superclass unchanged.
        this.addLayer(new ItemRenderer2(this));
    }
    
    @Override
    protected ResourceIdentifier getTexture(final Entity2 entity) {
        return this.selectTexture((EntityCreeper)entity);
    }
    
    protected ResourceIdentifier selectTexture(final EntityCreeper creature2) {
        long mixedKey = ItemFrameRenderer.key60 ^ 0x2a81cb9ec22ec4fbL ^ 0x2a81aad5a2b6f4c4L;
        final int flag = Flags.secondary();
        boolean matched;
        try {
            matched = creature2.hasSavedFlag();
            // When the flag is zero: saved gives alternate, otherwise angry gives glow, otherwise
            // default. When it is nonzero, isAngry is never consulted and hasSavedFlag alone
            // chooses glow over default.
            if (flag == 0) {
                if (matched) {
                    if (ItemFrameRenderer.debugTrap) {
                        throw null;
                    }
                    return ItemFrameRenderer.alternateTexture;
                }
                matched = creature2.isAngry();
            }
            if (matched) {
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
                return ItemFrameRenderer.glowTexture;
            }
        }
        catch (PayloadException ex) {
            throw unwrap(ex);
        }
        return ItemFrameRenderer.defaultTexture;
    }
    
    /**
     * The char buffer is as long as the input, so count never exceeds it. Bytes below 0xC0 are
     * copied as single chars, 0xC0 to 0xDF take one continuation byte, and higher leads take two.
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
                if (ItemFrameRenderer.debugTrap) {
                    throw null;
                }
            }
            else if (current < 0xE0) {
                // 0xC3 0xA9 decodes to (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(current & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(data[index] & 0x3F));
                if (ItemFrameRenderer.debugTrap) {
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
            if (ItemFrameRenderer.debugTrap) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    @Override
    protected float getAgeInTicks(final LivingEntity entityLiving, final float partialTicks) {
        return this.getSize((EntityCreeper)entityLiving, partialTicks);
    }
    
    private static PayloadException unwrap(final PayloadException payloadException) {
        // Identity: the caught exception is rethrown unchanged.
        return payloadException;
    }
    
    @Override
    public void render(final Entity2 entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.renderModel((EntityCreeper)entity, x, y, z, yaw, partialTicks);
    }
    
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        // The erased cast lets any checked throwable leave a method that declares none.
        throw (T)t;
    }
}
