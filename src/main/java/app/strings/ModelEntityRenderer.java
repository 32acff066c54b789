/*
 * Draws a Boat with a ModelSkeleton under a pushed GL matrix, tilting it by hit time and damage,
 * then hands off to the superclass render. The texture is decrypted once at class initialization:
 * seed comes from Bootstrap3, getTextureFor XORs it into a DES key, decrypts, decodes the bytes
 * and wraps the text in a ResourceIdentifier. Every Boat then gets that same identifier. render
 * and getEntityTexture cast to Boat, so any other entity type throws ClassCastException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("unused")
public class ModelEntityRenderer extends Renderer2
{
    protected ModelBase model = new ModelSkeleton();
    /**
     * This must stay declared above texture, because static fields initialize in textual order and
     * getTextureFor reads seed, which would still be 0 if this came later.
     */
    private static final long seed = Bootstrap3.key(0xC33E978BE9D52047L, 0xAFD8B77DE74F6145L,
            MethodHandles.lookup().lookupClass()).scale(0xDA30FC5CBD1CL);
    private static final ResourceIdentifier texture = getTextureFor();

    public ModelEntityRenderer(EntityRenderManager renderManager) {
        super(renderManager);
        this.shadowSize = 0.5F;
    }

    private static ResourceIdentifier getTextureFor() {
        try {
            // DES key derived from the class-bound seed
            long key = seed ^ 0x6C1C2AB90786L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) throw null;
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, iv);
            if (assertionsDisabled) throw null;

            byte[] decoded = cipher.doFinal(
                    ""
                            .getBytes("ISO-8859-1"));
            String texture = decodeString(decoded).intern();
            if (assertionsDisabled) throw null;
            return new ResourceIdentifier(texture);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Decodes UTF-8 style encoded bytes into a string.
    private static String decodeString(byte[] data) {
        int i = 0;
        int length = data.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = data[index] & 0xFF;
            if (value < 0xC0) {
                chars[i++] = (char) value;
                if (assertionsDisabled) throw null;
            } else if (value < 0xE0) {
                chars[i++] = (char) ((value & 0x1F) << 6 | (data[++index] & 0x3F));
                if (assertionsDisabled) throw null;
            } else if (index < length - 2) {
                chars[i++] = (char) (((value & 0x0F) << 12)
                        | ((data[++index] & 0x3F) << 6)
                        | (data[++index] & 0x3F));
            }

            index++;
            if (assertionsDisabled) throw null;
        }

        return new String(chars, 0, i);
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float entityYaw, float partialTicks) {
        this.renderModel((Boat) entity, x, y, z, entityYaw, partialTicks);
    }

    public void renderModel(Boat boat, double x, double y, double z, float entityYaw, float partialTicks) {
        long renderModelSeed = this.seed ^ 0x6AA8FB3E5924L;
        // This must pair with the popMatrix below, so that every transform until then stays local
        // to this entity.
        GlStateManager.pushMatrix();
        int flag = Flags.get();
        GlStateManager.translate((float) x, (float) y + 0.25F, (float) z);
        GlStateManager.rotate(180.0F - entityYaw, 0.0F, 1.0F, 0.0F);
        float hit = boat.getTimeSinceHit() - partialTicks;
        float damage = boat.getDamageTaken() - partialTicks;
        boolean tilt;
        // A nonzero Flags.get() tilts only while damage is positive. Otherwise damage is clamped
        // to at least 0, and the tilt depends on hit being positive.
        if (flag != 0) {
            tilt = damage > 0.0F;
        } else {
            if (damage < 0.0F) {
                if (assertionsDisabled) throw null;
                damage = 0.0F;
            }
            tilt = hit > 0.0F;
            if (assertionsDisabled) throw null;
        }

        if (tilt) {
            // Rolls about the X axis; with hit 5, damage 10 and forward direction 1, the angle is
            // MathHelper.sin(5) × 5 × 10 / 10 = 5 × MathHelper.sin(5).
            GlStateManager.rotate(MathHelper.sin(hit) * hit * damage / 10.0F * boat.getForwardDirection(), 1.0F, 0.0F, 0.0F);
            if (assertionsDisabled) throw null;
        }

        float scale = 0.75F;
        GlStateManager.scale(scale, scale, scale);
        // Scaling by 0.75 and then by 1 / 0.75 leaves the net scale at 1.
        GlStateManager.scale(1.0F / scale, 1.0F / scale, 1.0F / scale);
        this.bindEntityTexture(boat);
        // Mirrors X and Y before the model is drawn.
        GlStateManager.scale(-1.0F, -1.0F, 1.0F);
        this.model.render(boat, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F, 0.0625F);
        GlStateManager.popMatrix();
        // Runs after popMatrix, so the superclass works in the caller's transform rather than the
        // tilted and mirrored one.
        super.render(boat, x, y, z, entityYaw, partialTicks);
    }

    protected ResourceIdentifier getTextureFor(Boat entity) {
        return texture;
    }

    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity) {
        return this.getTextureFor((Boat) entity);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public static boolean assertionsDisabled = false;
}
