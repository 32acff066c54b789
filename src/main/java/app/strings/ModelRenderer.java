package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModelRenderer implements RenderLayer {
    public static boolean assertionsDisabled;
    private TileEntityRenderer owner;
    private static final String name;
    private static final long xorKey = Bootstrap3.create(0xe4b0a15d18ae1b95L ^ 0x78178b0147aefe7aL, 0x991d315074376addL ^ 0x1e81ec000bdcdcb2L, MethodHandles.lookup().lookupClass()).scale(0x8ac51d92a01aa17dL ^ 0x8ac5257ec87ec751L);

    static {
        try {
            long keySeed = xorKey ^ (0xc88496b0f0f9d4d2L ^ 0xc884a79123b88385L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keySeed >>> 56));
            int index = 1;
            while (true) {
                if (index >= 8) {
                    break;
                }
                keyBytes[index] = (byte) ((int) ((keySeed << (index * 8)) >>> 56));
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            String decoded = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            name = decoded;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    protected void renderEntity(LivingEntity x, float partialX, float partialY) {
        long seed = xorKey ^ (0xcbcf364bdec86e64L ^ 0xcbcf7f271de855feL);
        if (!Config.shouldRenderLayers() || !(x instanceof Entity2)) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        Entity2 entity = (Entity2) x;
        GlState.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlState.enableBlend();
        StringDecryptor10.draw((RenderContext) this.owner.getRenderer(), entity, partialX, partialY);
    }

    @Override
    public boolean shouldRender() {
        return false;
    }

    public ModelRenderer(TileEntityRenderer tileEntityRenderer) {
        this.owner = null;
        this.owner = tileEntityRenderer;
    }

    private static PayloadException checked(PayloadException payloadException) {
        return payloadException;
    }

    public static void registerRenderers(Map map) {
        long seed = xorKey ^ (0xca66679d58cdb2afL ^ 0xca6637135c994ba9L);
        int registered = 0;
        Set keySet = map.keySet();
        for (Object key : keySet) {
            Object value = map.get(key);
            if (value instanceof TileEntityRenderer) {
                TileEntityRenderer tileEntityRenderer = (TileEntityRenderer) value;
                tileEntityRenderer.addLayer(new ModelRenderer(tileEntityRenderer));
                registered = 1;
            }
        }
        if (registered == 0) {
            Config.report(name);
        }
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
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    @Override
    public void render(LivingEntity x, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, float partialTicks) {
        renderEntity(x, partialTicks, ageInTicks);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
