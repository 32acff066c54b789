package app.strings;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SceneRenderer {

    private BufferedImage image;
    public static final int STATE_NONE = 0;
    private static final long xorKey = Bootstrap3.create(0x2414541b6d14883eL ^ 0xa598c50547f64f11L, 0x23ae3a35e08636a1L ^ 0x560d56c720746863L, MethodHandles.lookup().lookupClass()).scale(0x8aa9b9d6544ec72eL ^ 0x8aa9ab5ed57abb35L);
    public static final int STATE_FIVE = 5;
    private PixelTexture sprite;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    private ResourceIdentifier camera;
    public static final int STATE_SIX = 6;
    private static final String name;
    private static boolean assertionsOff;
    private RenderPass[] layers;
    private ResourceIdentifier viewport;
    public static final int STATE_ONE = 1;
    private Dimension size;
    private boolean enabled;

    public BufferedImage getImage() {
        return this.image;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void render(RenderContext context, Entity2 entity, float x, float y) {
        long seed = xorKey ^ (0xa42c4e4d7b2c5425L ^ 0xa42c295f184d85a0L);
        TextureBinder binder = Config.getTextureBinder();
        if (this.enabled) {
            binder.activate(Codec.selectFor(entity.getUniqueID()));
            if (assertionsOff) {
                throw null;
            }
        } else if (this.viewport == null) {
            binder.activate(this.camera);
        } else {
            // The sprite is built from the image once and registered under the viewport location
            if (this.sprite == null && this.image != null) {
                this.sprite = new PixelTexture(this.image);
                GameClient.getInstance().getTextureManager().loadTexture(this.viewport, this.sprite);
            }
            binder.activate(this.viewport);
        }
        for (int index = 0; index < this.layers.length; index++) {
            RenderPass layer = this.layers[index];
            GlState.pushMatrix();
            if (entity.isSneaking()) {
                GlState.translate(0.0f, 0.2f, 0.0f);
                if (assertionsOff) {
                    throw null;
                }
            }
            layer.render(context, x);
            GlState.popMatrix();
        }
    }

    public ResourceIdentifier getViewport() {
        return this.viewport;
    }

    public SceneRenderer(Dimension size, boolean enabled, RenderPass[] layers) {
        long seed = xorKey ^ (0x6193e892666c3292L ^ 0x6193cb3d6fc39b92L);
        this.size = null;
        this.enabled = false;
        this.layers = new RenderPass[0];
        this.viewport = null;
        this.image = null;
        this.sprite = null;
        this.camera = new ResourceIdentifier(name);
        this.size = size;
        this.enabled = enabled;
        this.layers = layers;
    }

    static {
        try {
            long keySeed = xorKey ^ (0xb4ae47543cc25299L ^ 0xb4ae211a32cdadceL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keySeed >>> 56));
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) ((int) ((keySeed << (index * 8)) >>> 56));
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsOff) {
                throw null;
            }
            String decoded = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
                throw null;
            }
            name = decoded;
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static ModelPart pickTarget(RenderContext context, int index) {
        long seed = xorKey ^ (0x69f130c980ec057dL ^ 0x69f14aadd0fb8d3dL);
        try {
            switch (index) {
                case STATE_NONE:
                    return context.neck;
                case STATE_ONE:
                    return context.head;
                case STATE_TWO:
                    return context.rightArm;
                case STATE_THREE:
                    return context.leftArm;
                case STATE_FOUR:
                    return context.rightLeg;
                case STATE_FIVE:
                    return context.leftLeg;
                default:
                    return null;
            }
        } catch (PayloadException exception) {
            throw checked(exception);
        }
    }

    public void setViewport(ResourceIdentifier viewport) {
        this.viewport = viewport;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public PixelTexture getSprite() {
        return this.sprite;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw ((T) thrown);
    }

    // Decodes one-, two- and three-byte sequences of a UTF-8 like encoding
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int pos = 0;
        while (pos < length) {
            int value = 0xFF & bytes[pos];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                pos++;
                chars[count++] = (char) (high | (char) (bytes[pos] & 0x3F));
            } else if (pos < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
                pos++;
                chars[count++] = (char) (middle | (char) (bytes[pos] & 0x3F));
            }
            pos++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    private static PayloadException checked(PayloadException payloadException) {
        return payloadException;
    }
}
