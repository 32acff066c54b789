/*
 * Draws a Wolf entity as a ModelSegment turned by interpolated yaw and pitch, choosing between two
 * textures depending on whether the wolf is tamed. Both texture paths are decrypted at class load
 * from one string split into length-prefixed chunks. The DES key comes from the static seed, which
 * is set first because static fields and blocks run in textual order. The Entity2 overloads cast
 * to Wolf and forward to the typed methods. render pushes a matrix, flips and lights the model,
 * draws it, and pops the matrix before calling the parent render.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class YawRenderer extends Renderer2
{
    /**
     * The static block XORs this value with a constant to form the DES key.
     */
    private static final long seed = Bootstrap3.forClass(0x6f0574a39c861284L ^ 0x25b080a92f977f38L,
            0xd1e81ef142070493L ^ 0x6c3b097815f7177aL, MethodHandles.lookup().lookupClass())
            .derive(0xa1ba98bb9c113cb5L ^ 0xa1ba26438c5da754L);
    
    /**
     * getModel picks between these using isTamed: tamedTexture comes from the second decoded chunk
     * and wildTexture from the first.
     */
    private static final ResourceIdentifier tamedTexture;
    private static final ResourceIdentifier wildTexture;
    public static boolean assertionsDisabled;
    
    /**
     * Model drawn in render with the interpolated angle and pitch.
     */
    private final ModelSegment shadow;
    
    /**
     * The yaw difference is wrapped toward -180..180 and yaw1 moves by mult of it. For yaw1 350,
     * yaw2 10 and mult 0.5, delta -340 becomes 20 and the result is 360. Flags.state() is read
     * once on entry and decides which path the loop takes.
     */
    private float interpolateAngle(final float yaw1, final float yaw2, final float mult) {
        final int flag = Flags.state();
        float delta = yaw2 - yaw1;
        float result;
        while (true) {
            // With a nonzero flag, continue rechecks the difference after each 360 is added, so a
            // difference far below -180 wraps more than once.
            if (delta < -180.0f) {
                delta += 360.0f;
                try {
                    if (flag == 0) {
                        break;
                    }
                    if (flag != 0) {
                        continue;
                    }
                }
                catch (FlowException e) {
                    throw passThrough(e);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // A difference of 180 or more loses 360, so 200 becomes -160.
            while (delta >= 180.0f) {
                result = delta - 360.0f;
                if (flag == 0) {
                    return result;
                }
                delta = result;
                if (flag == 0) {
                    break;
                }
            }
            break;
        }
        // mult 0 keeps yaw1, and mult 1 adds the whole wrapped difference.
        result = yaw1 + mult * delta;
        return result;
    }
    
    public YawRenderer(final EntityRenderManager renderManager) {
        super(renderManager);
        this.shadow = new ModelSegment();
    }

    @Override
    public void render(final Entity2 entity, final double x, final double y, final double z, final float yaw, final float partialTick) {
        // Any entity other than a Wolf makes the cast throw ClassCastException.
        this.render((Wolf)entity, x, y, z, yaw, partialTick);
    }

    // Turns the decrypted bytes into characters, reading one-, two- and three-byte sequences.
    private static String decodeString(final byte[] array) {
        int count = 0;
        final int length = array.length;
        // Every decoded char uses at least one byte, so this array is never too short.
        final char[] chars = new char[length];
        for (int index = 0; index < length; ++index) {
            final int value;
            if ((value = 0xFF & array[index]) < 0xC0) {
                final char c = (char)value;
                chars[count++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                // Two bytes such as 0xC3 0xA9 combine into (3 << 6) | 0x29 = 233.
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
        return new String(chars, 0, count);
    }

    /**
     * Returns the exception unchanged so catch blocks can rethrow it with throw passThrough(e).
     */
    private static FlowException passThrough(final FlowException exception) {
        return exception;
    }
    
    // Both texture paths are decrypted with DES when the class is loaded.
    static {
        try {
            // seed is already set at this point because its initializer comes before this block.
            final long keyMaterial = seed ^ (0xc537023f7fc63171L ^ 0xc537466a55b21b44L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 8-byte key taken from the long, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyMaterial >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(keyMaterial << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, ivParameterSpec);
            // Holds exactly two results, one for each texture.
            final String[] decoded = new String[2];
            int count = 0;
            final String s = "";
            final int length = s.length();
            // Each encrypted chunk is preceded by a character holding its length; the first is 40.
            int chunkLength = 40;
            // Starting at -1 means the first increment lands on 0; each later increment steps past
            // a length character.
            int position = -1;
            while (true) {
                ++position;
                // The first chunk spans 0..40; position then moves to 40, the char there gives the
                // next length n, and the next chunk spans 41 to 41 + n.
                final String chunk = s.substring(position, position + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                final String value = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = value;
                // The loop ends when no length character follows the chunk just read.
                if ((position += chunkLength) >= length) {
                    break;
                }
                // The char's numeric value is the length of the next chunk.
                chunkLength = s.charAt(position);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The second decoded chunk becomes the tamed path and the first the wild path.
            tamedTexture = new ResourceIdentifier(decoded[1]);
            wildTexture = new ResourceIdentifier(decoded[0]);
        }
        catch (Throwable t) {
            // Any failure escapes the static initializer, so the class fails to initialize.
            throw rethrow(t);
        }
    }

    /**
     * Returns wildTexture whenever isTamed is false; a FlowException from isTamed is rethrown
     * unchanged.
     */
    protected ResourceIdentifier getModel(final Wolf decoyEntity) {
        try {
            if (decoyEntity.isTamed()) {
                if (assertionsDisabled) {
                    throw null;
                }
                return YawRenderer.tamedTexture;
            }
        }
        catch (FlowException e) {
            throw passThrough(e);
        }
        return YawRenderer.wildTexture;
    }
    
    @Override
    protected ResourceIdentifier getModel(final Entity2 entity2) {
        // Any entity other than a Wolf makes the cast throw ClassCastException.
        return this.getModel((Wolf)entity2);
    }

    public void render(final Wolf decoyEntity, final double x, final double y, final double z, final float yaw, final float partialTick) {
        GlStateManager.pushMatrix();
        GlStateManager.disableCullFace();
        // The wrapped interpolation makes a turn across 0/360 take the short way.
        final float angle = this.interpolateAngle(decoyEntity.prevYaw, decoyEntity.yaw, partialTick);
        // Pitch uses plain linear interpolation: prevPitch 10, pitch 20 and partialTick 0.25 give
        // 12.5.
        final float pitch = decoyEntity.prevPitch + (decoyEntity.pitch - decoyEntity.prevPitch) * partialTick;
        GlStateManager.translate((float)x, (float)y, (float)z);
        GlStateManager.enableRescaleNormal();
        // The negative x and y scale flips the model; rescale normal, enabled just before, keeps
        // the lighting normals unit length under this scale.
        GlStateManager.scale(-1.0f, -1.0f, 1.0f);
        GlStateManager.enableLighting();
        this.bindEntityTexture(decoyEntity);
        this.shadow.render(decoyEntity, 0.0f, 0.0f, 0.0f, angle, pitch, 0.0625f);
        // Popping before super.render keeps the translate, flip and scale out of the parent's
        // drawing.
        GlStateManager.popMatrix();
        super.render(decoyEntity, x, y, z, yaw, partialTick);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as unchecked where this is called, so checked throwables pass through
        // undeclared.
        throw (T) thrown;
    }
}
