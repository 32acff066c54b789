/*
 * Renders a SegmentedFlyingBoss with a ModelSerpent, an item layer and a spell layer. Every render
 * entry point casts and calls the typed render, which applies ViewState config, draws the body
 * through the superclass, then draws a beam toward nearestCrystal when one is set. The superclass
 * hooks for the layer pass and the death rotation route to renderWithHurtTint and renderTilt. The
 * latter two layer death fading, the normal texture and a red hurt overlay by juggling depth and
 * alpha state. All three textures come from one static block that splits a length-prefixed buffer
 * into three DES-encrypted chunks and decrypts each.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MobRenderer2 extends EntityRenderer {
    /**
     * Declared before the static block, so it is already computed when that block derives the key
     * from it.
     */
    private static final long sessionKey = Bootstrap3.forClass(0x71844a19695c8f90L ^ 0xd37ec9faa1890b24L,
            0x5339ff7ba4f5edaaL ^ 0x11ffed039d4cb0e9L, MethodHandles.lookup().lookupClass())
            .derive(0xe9d4eec8fb81e603L ^ 0xe9d4952cb3ac563fL);
    private static final ResourceIdentifier defaultTexture;
    private static final ResourceIdentifier shadowTexture;
    private static final ResourceIdentifier hurtTexture;
    /**
     * Filled after the super constructor returns, so it holds whatever model the superclass keeps
     * by then; a non-ModelSerpent there fails construction with ClassCastException.
     */
    protected ModelSerpent model = (ModelSerpent) this.getRenderer();

    public static boolean assertionsDisabled;

    public MobRenderer2(EntityRenderManager manager) {
        super(manager, new ModelSerpent(0F), 0.5F);
        this.addLayer(new ItemLayerRenderer2(this));
        this.addLayer(new SpellRenderer());
    }

    public void render(SegmentedFlyingBoss entity, double x, double y, double z, float yaw, float partialTicks) {
        // Called before the body is drawn, so the config applies to the superclass render pass
        // below.
        ViewState.applyConfig(entity, false);
        super.render(entity, x, y, z, yaw, partialTicks);

        // The beam is drawn only after the body and only while a crystal is linked, using the same
        // camera-relative x, y, z.
        if (entity.nearestCrystal != null) {
            this.renderShadow(entity, x, y, z, partialTicks);
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    protected ResourceIdentifier getTexture(SegmentedFlyingBoss entity) {
        return defaultTexture;
    }

    @Override
    protected void applyDeathRotation(LivingEntity entity, float x, float y, float z) {
        // The superclass's three float arguments are passed on as ageInTicks, yaw and
        // partialTicks, so only the third, used as partialTicks, affects renderTilt.
        this.renderTilt((SegmentedFlyingBoss) entity, x, y, z);
    }

    /**
     * Runs up to three model passes. During death the hurt texture is drawn with an alpha cutoff
     * that rises over time, then the entity's own texture is drawn, then while hurtTime is
     * positive an untextured red overlay is drawn with GL_EQUAL depth so it only tints pixels the
     * body already covers. The depth function ends at GL_LEQUAL (515) on every path that reaches
     * the hurt pass.
     */
    protected void renderWithHurtTint(SegmentedFlyingBoss mob, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        int depth = mob.deathTime;
        if (mob.deathTime > 0) {
            if (assertionsDisabled) {
                throw null;
            }
            // The alpha threshold grows with deathTime; at deathTime 100 the cutoff is 0.5, so
            // only hurt-texture texels with alpha above 0.5 pass the GL_GREATER (516) test.
            float fade = mob.deathTime / 200F;
            GlStateManager.depthFunc(515);
            GlStateManager.enableAlpha();
            GlStateManager.alphaFunc(516, fade);
            this.bindTexture(hurtTexture);
            this.getRenderer().render(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor);
            // Alpha reverts to the 0.1 cutoff, and depth switches to GL_EQUAL (514), so the next
            // pass only draws where this pass left matching depth.
            GlStateManager.alphaFunc(516, 0.1F);
            GlStateManager.depthFunc(514);
        }

        // When deathTime is zero this pass runs with whatever depth function is already active.
        this.bindEntityTexture(mob);
        this.getRenderer().render(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor);
        depth = mob.hurtTime;

        if (depth <= 0) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Blending with GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA (770, 771) and color (1, 0, 0,
        // 0.5) mixes half red over the body, texture off, on pixels of equal depth only.
        GlStateManager.depthFunc(514);
        GlStateManager.disableTexture2D();
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(770, 771);
        GlStateManager.color(1.0F, 0.0F, 0.0F, 0.5F);
        this.getRenderer().render(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor);
        GlStateManager.enableTexture2D();
        GlStateManager.disableBlend();
        depth = 515;
        if (assertionsDisabled) {
            throw null;
        }
        // Restores GL_LEQUAL (515) after the overlay.
        GlStateManager.depthFunc(depth);
    }

    @Override
    protected ResourceIdentifier getTexture(Entity2 entity) {
        return this.getTexture((SegmentedFlyingBoss) entity);
    }

    @Override
    public void render(Creature entity, double x, double y, double z, float yaw, float partialTicks) {
        this.render((SegmentedFlyingBoss) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        this.render((SegmentedFlyingBoss) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    protected void renderLayerPass(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        // The superclass layer pass draws the body through the three-pass routine above.
        this.renderWithHurtTint((SegmentedFlyingBoss) entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor);
    }

    @Override
    public void doRender(LivingEntity entity, double x, double y, double z, float yaw, float partialTicks) {
        this.render((SegmentedFlyingBoss) entity, x, y, z, yaw, partialTicks);
    }

    protected void renderShadow(SegmentedFlyingBoss entity, double x, double y, double z, float partialTicks) {
        // The sine term lies in [0, 1], and (f*f + f) * 0.2 maps it into [0, 0.4]; at f = 1 the
        // value is 0.4. It makes the beam's target height bob with the crystal's idleTimer.
        float fade = MathHelper.fastSin((entity.nearestCrystal.idleTimer + partialTicks) * 0.2F) / 2F + 0.5F;
        fade = (fade * fade + fade) * 0.2F;
        // Subtracting (prev - pos) * (1 - partialTicks) gives the entity position interpolated
        // from prevPos toward pos, so each diff is the crystal minus the interpolated boss
        // position, and diffY also gets the bob and a one-unit drop.
        float diffX = (float) (entity.nearestCrystal.posX - entity.posX - (entity.prevPosX - entity.posX) * (1F - partialTicks));
        int flag = Flags.skipFlag();
        float diffY = (float) (fade + entity.nearestCrystal.posY - 1D - entity.posY - (entity.prevPosY - entity.posY) * (1F - partialTicks));
        float diffZ = (float) (entity.nearestCrystal.posZ - entity.posZ - (entity.prevPosZ - entity.posZ) * (1F - partialTicks));
        float horizontalDistance = MathHelper.sqrt(diffX * diffX + diffZ * diffZ);
        float distance = MathHelper.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);
        GlStateManager.pushMatrix();
        // The beam starts two units above the entity's origin. The two rotations turn local +Z
        // toward the crystal, the first from the horizontal heading atan2(diffZ, diffX) and the
        // second from the elevation against the horizontal distance.
        GlStateManager.translate((float) x, (float) y + 2F, (float) z);
        GlStateManager.rotate((float) -Math.atan2(diffZ, diffX) * 180F / 3.1415927F - 90F, 0F, 1F, 0F);
        GlStateManager.rotate((float) -Math.atan2(horizontalDistance, diffY) * 180F / 3.1415927F - 90F, 1F, 0F, 0F);

        Tessellator tessellator = Tessellator.getDefault();
        BufferBuilder renderer = tessellator.getData();
        RenderState.resetLighting();
        GlStateManager.disableCull();
        this.bindTexture(shadowTexture);
        GlStateManager.shadeModel(7425);
        // Both V coordinates slide by 0.01 per tick, so the shadow texture scrolls along the beam.
        // The near-end V also adds distance/32, so texture repeats stay proportional to beam
        // length.
        float offsetShadowY = (0F - (entity.ticksExisted + partialTicks) * 0.01F);
        float diagonalLength = (MathHelper.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ) / 32F - (entity.ticksExisted + partialTicks) * 0.01F);
        // Mode 5 is the OpenGL triangle-strip value, so each inner/outer vertex pair below extends
        // one tube wall.
        renderer.begin(5);
        int j = 8;
        // Nine steps around eight segments; k % j makes step 8 reuse step 0's angle, closing the
        // ring. Each step emits a black vertex at radius 0.15 on the near end (z = 0) and a white
        // vertex at radius 0.75 on the far end (z = distance), shaded smoothly between.
        for (int k = 0; k <= j; k++) {
            float u = MathHelper.fastSin((((float) k % j) * 3.1415927F * 2F) / j) * 0.75F;
            float v = MathHelper.fastCos((((float) k % j) * 3.1415927F * 2F) / j) * 0.75F;
            float w = ((float) (k % j) * 1.0F) / (float) j;
            renderer.setPackedColor(0);
            renderer.addVertexWithCoord(u * 0.2F, v * 0.2F, 0D, w, diagonalLength);
            renderer.setPackedColor(0xFFFFFF);
            renderer.addVertexWithCoord(u, v, distance, w, offsetShadowY);
            if (flag != 0) {
                return;
            }
        }

        // Draws the strip, then restores culling, flat shading (7424), lighting and the matrix
        // pushed at the start.
        tessellator.process();
        GlStateManager.enableCull();
        GlStateManager.shadeModel(7424);
        RenderState.setupLighting();
        GlStateManager.popMatrix();
    }

    protected void renderTilt(SegmentedFlyingBoss entity, float ageInTicks, float yaw, float partialTicks) {
        // Yaw comes from component 0 of getInterpolatedPos(7, ...). Pitch is the difference in
        // component 1 between indices 5 and 10, amplified tenfold.
        float yawOffset = (float) entity.getInterpolatedPos(7, partialTicks)[0];
        float pitchOffset = (float) (entity.getInterpolatedPos(5, partialTicks)[1] - entity.getInterpolatedPos(10, partialTicks)[1]);
        GlStateManager.rotate(-yawOffset, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(pitchOffset * 10F, 1.0F, 0.0F, 0.0F);
        GlStateManager.translate(0.0F, 0.0F, 1.0F);

        if (entity.dyingTicks > 0) {
            // The roll angle grows as the square root of elapsed dying time and is capped at 1.
            // For example, dyingTicks 5 with partialTicks 0 gives sqrt(4 / 20 * 1.6) = sqrt(0.32)
            // ≈ 0.57, and the cap is reached once dyingTicks + partialTicks ≥ 13.5.
            float deathAngle = ((float) entity.dyingTicks + partialTicks - 1.0F) / 20F * 1.6F;
            deathAngle = MathHelper.sqrt(deathAngle);

            if (deathAngle > 1.0F) {
                deathAngle = 1.0F;
            }

            GlStateManager.rotate(deathAngle * this.getDeathMaxRotation(entity), 0.0F, 0.0F, 1.0F);
        }
    }

    private static String decodeString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] cs = new char[length];
        for (int i = 0; i < length; i++) {
            int value = bytes[i] & 0xFF;
            if (value < 0xC0) {
                cs[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 0xE0) {
                cs[count++] = (char) (((char) (value & 0x1F) << 6) | ((char) ((bytes[++i] & 0x3F))));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < (length - 2)) {
                cs[count++] = (char) (((char) (value & 0x0F) << 12) | ((char) (bytes[++i] & 0x3F) << 6) | ((char) (bytes[++i] & 0x3F)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cs, 0, count);
    }

    // Decrypts the texture paths with a key derived from the session key
    static {
        try {
            // Key bytes are taken from the seed most significant byte first, the same layout as in
            // the static blocks of the other renderers.
            long seed = sessionKey ^ 0x7D985692D1DCL;
            Cipher cipher0 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int num = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (seed << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            cipher0.init(num, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The buffer is read as consecutive ciphertext chunks. The first is 40 chars long, and
            // each later chunk is preceded by a single char whose code is its length. posI starts
            // at -1 so that the increment at the top of each pass steps over that length char, and
            // the loop stops once the end index reaches the buffer length.
            String[] arrs = new String[3];
            int index = 0;
            String data = "";
            int length = "".length();
            int size = 40;
            int posI = -1;
            while (true) {
                posI++;
                String part = data.substring(posI, posI + size);
                if (assertionsDisabled) {
                    throw null;
                }
                String decoded = decodeString(cipher0.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                arrs[index++] = decoded;
                if ((posI += size) >= length) {
                    break;
                }
                size = data.charAt(posI);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
            // Chunk order fixes the mapping: first default, second hurt, third shadow.
            shadowTexture = new ResourceIdentifier(arrs[2]);
            hurtTexture = new ResourceIdentifier(arrs[1]);
            defaultTexture = new ResourceIdentifier(arrs[0]);
        } catch (Throwable e) {
            // Checked exceptions escape the initializer unchanged, and the JVM then fails this
            // class's initialization with ExceptionInInitializerError.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
