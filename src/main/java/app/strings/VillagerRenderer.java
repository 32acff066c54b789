/*
 * Renders SlimeEntity instances, scaling both the shadow and the model by the entity's size. The
 * render(Entity2), render(Creature) and doRender(LivingEntity) entry points each cast to
 * SlimeEntity and go through renderScaled, which sets shadowSize before calling the superclass
 * render. applyPreRenderTransform applies a squash-and-stretch scale interpolated by partialTicks.
 * The single texture is decrypted once in the static block.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VillagerRenderer extends EntityRenderer {
    private static final ResourceIdentifier TEXTURE;

    @Override
    protected void applyPreRenderTransform(LivingEntity entity, float partialTicks) {
        applyScale((SlimeEntity) entity, partialTicks);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 object) {
        return getTextureForModel((SlimeEntity) object);
    }

    @Override
    public void render(Entity2 entityBase, double x, double y, double z, float entityYaw, float partialTicks) {
        renderScaled((SlimeEntity) entityBase, x, y, z, entityYaw, partialTicks);
    }

    // Decrypts the texture path when the class is loaded.
    static {
        try {
            // The key is the long from Bootstrap3.create(...).scale(...) XORed with another
            // constant, then split big-endian into eight DES key bytes.
            long key = Bootstrap3.create(0xf8b30c27a65716edL ^ 0xd396ac915752d280L, 0xb244b7ebdeb29652L ^ 0x7bfcf552817825b5L,
                    MethodHandles.lookup().lookupClass()).scale(0x3456d0c288a362dbL ^ 0x345640e5627686deL)
                    ^ (0x28b87512a374bc8L ^ 0x28bdada364a784aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decrypt mode (2) output is decoded by decodeRefs and interned, so TEXTURE shares one
            // string instance.
            TEXTURE = new ResourceIdentifier(decodeRefs(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public VillagerRenderer(EntityRenderManager manager, ModelBase modelBase, float shadowSize) {
        super(manager, modelBase, shadowSize);
        this.addLayer(new OverlayRenderer2(this));
    }

    public void renderScaled(SlimeEntity entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // shadowSize is a single field shared by every entity this renderer draws, so it is
        // reassigned on each call. A size of 2 gives a shadow of 0.5.
        shadowSize = 0.25f * entity.getSize();
        super.render(entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    public void render(Creature entity, double x, double y, double z, float yaw, float partialTicks) {
        renderScaled((SlimeEntity) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    public void doRender(LivingEntity entity, double x, double y, double z, float yaw, float partialTicks) {
        renderScaled((SlimeEntity) entity, x, y, z, yaw, partialTicks);
    }

    protected ResourceIdentifier getTextureForModel(SlimeEntity villager) {
        return TEXTURE;
    }

    // Decodes UTF-8 style byte sequences into a string.
    private static String decodeRefs(byte[] bytes) {
        // The three-byte form keeps only the low four bits of the lead byte. For example, 0xE2
        // 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
        char[] out = new char[bytes.length];
        int i = 0, j = 0;

        while (i < bytes.length) {
            int c = bytes[i++] & 0xff;
            if (c < 0xc0)
                out[j++] = (char) c;
            else if (c < 0xe0)
                out[j++] = (char) (((c & 0x1f) << 6) | (bytes[i++] & 0x3f));
            else if (i < bytes.length - 1)
                out[j++] = (char) (((c & 0xf) << 12) | ((bytes[i++] & 0x3f) << 6) | (bytes[i++] & 0x3f));
        }

        return new String(out, 0, j);
    }

    protected void applyScale(SlimeEntity entity, float partialTicks) {
        float size = entity.getSize();
        // Interpolates squish between ticks and divides by size*0.5+1, so larger entities squash
        // less. With size 2, prevSquish 0, squish 1 and partialTicks 0.5, the squash is 0.5 / 2 =
        // 0.25.
        float squash = (entity.prevSquish + (entity.squish - entity.prevSquish) * partialTicks) / (size * 0.5f + 1.0f);
        float scale = 1.0f / (squash + 1.0f);
        // Width and depth shrink by scale while height grows by its inverse. Scale 1/1.25 = 0.8
        // gives x and z 0.8*2 = 1.6 and y 2/0.8 = 2.5.
        GlStateManager.scale(scale * size, 1.0f / scale * size, scale * size);
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception from the static block propagate as if it
        // were unchecked.
        throw (T) thrown;
    }
}
