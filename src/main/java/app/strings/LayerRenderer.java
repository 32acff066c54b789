/*
 * Renders an entity that runs on rails. render interpolates the entity's position between ticks,
 * moves it onto the nearest rail point, orients it along the rail and applies rocking. It then
 * draws the carried block through the overridable renderItem, draws shadowModel and passes on to
 * Renderer2.render. The default texture is decrypted once in the static initializer in the same
 * way as in ChickenRenderer, and getTexture returns it whatever the entity.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LayerRenderer extends Renderer2
{
    private static final long key = Bootstrap3.create(0x9f7601ead8b7b1c5L ^ 0x6202c2add8637dd1L, 0x101d2967af28bd86L ^ 0xe1665edf3ff45e47L, MethodHandles.lookup().lookupClass()).derive(0x9b5fdd0a1fc9ac37L ^ 0x9b5faa120cfb8535L);

    private static final ResourceLocation defaultTexture;

    /**
     * The model drawn last in render, after the X/Y flip; the constructor sets it to a
     * SpiderModel.
     */
    protected ModelBase shadowModel;
    public static boolean assertionsDisabled;

    // Decrypts the default texture location
    static {
        try {
            // The seed is key XORed with a constant, then split big-endian into the eight DES key
            // bytes.
            long seed = key ^ (0x1335213ec11e04cdL ^ 0x133571d40ba8a5a6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            String path = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            defaultTexture = new ResourceLocation(path);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public LayerRenderer(EntityRenderManager renderManager) {
        super(renderManager);
        this.shadowModel = new SpiderModel();
        this.shadowSize = 0.5F;
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        render((Creature2) entity, x, y, z, yaw, partialTicks);
    }

    protected void renderItem(Creature2 entity, float partialTicks, BlockState state) {
        // The push and pop keep any transforms made by the block draw out of the caller's matrix;
        // brightness is sampled at partialTicks.
        GlStateManager.pushMatrix();
        GameClient.getInstance().getBlockRenderer().renderBlockBrightness(state, entity.getBrightness(partialTicks));
        GlStateManager.popMatrix();
    }

    @Override
    protected ResourceLocation getEntityTexture(Entity2 entity) {
        return this.getTexture((Creature2) entity);
    }

    public void render(Creature2 entity, double x, double y, double z, float yaw, float partialTicks) {
        long seed = key ^ (0x9ea622d993dd763cL ^ 0x9ea6784169fe7d33L);
        GlStateManager.pushMatrix();
        // When Flags.state() is nonzero, the rail placement, the rocking and the block and model
        // drawing are all skipped, and the method returns right after reading the rail state.
        int flag = Flags.state();
        this.bindEntityTexture(entity);
        // Small offset derived from the entity id
        long idHash = entity.getEntityId() * (0x2d4a56fdaac89fffL ^ 0x2d4a56fdb7ae6ac8L);
        long jitter = idHash * idHash * (0x2b4b631c4a35314aL ^ 0x2b4b631d4ffe179bL) + idHash * (0xc01897cd172fa603L ^ 0xc01897cd172e27caL);
        GlStateManager.translate((((jitter >> 16 & 7L) + 0.5F) / 8.0F - 0.5F) * 0.004F, (((jitter >> 20 & 7L) + 0.5F) / 8.0F - 0.5F) * 0.004F, (((jitter >> 24 & 7L) + 0.5F) / 8.0F - 0.5F) * 0.004F);
        // Linear interpolation between the last and the current tick: with partialTicks 0.25,
        // prevPosX 10 and posX 12, the result is 10.5.
        double interpX = entity.prevPosX + (entity.posX - entity.prevPosX) * partialTicks;
        double interpY = entity.prevPosY + (entity.posY - entity.prevPosY) * partialTicks;
        double interpZ = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * partialTicks;
        double offset = 0.30000001192092896D;
        Vector3 railPoint = entity.getClosestRailPoint(interpX, interpY, interpZ);
        float pitch = entity.prevPitch + (entity.pitch - entity.prevPitch) * partialTicks;
        if (flag == 0) {
            // Position and orient along the rail
            if (railPoint != null) {
                if (assertionsDisabled) {
                    throw null;
                }

                // Samples rail points about 0.3 ahead and behind, and a missing sample falls back
                // to the closest rail point; if both are missing, the direction has zero length
                // and the incoming yaw and pitch are kept.
                Vector3 front = entity.getOffsetRailPoint(interpX, interpY, interpZ, offset);
                Vector3 back = entity.getOffsetRailPoint(interpX, interpY, interpZ, -offset);
                if (front == null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    front = railPoint;
                }
                if (back == null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    back = railPoint;
                }
                // Shifts x and z by how far the rail point lies from the interpolated position,
                // and uses the mean height of the two samples so the entity sits between them on
                // slopes.
                x += railPoint.x - interpX;
                y += (front.y + back.y) / 2.0D - interpY;
                z += railPoint.z - interpZ;
                Vector3 direction = back.offset(-front.x, -front.y, -front.z);
                if (direction.length() != 0.0D) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    Vector3 normal = direction.normalize();
                    // Yaw is the heading of the front-to-back direction in the XZ plane, converted
                    // to degrees.
                    yaw = (float) (Math.atan2(normal.z, normal.x) * 180.0D / 3.141592653589793D);
                    pitch = (float) (Math.atan(normal.y) * 73.0D);
                }
            }

            // Raises the draw point by 0.375, turns by 180-yaw about Y, then tilts by -pitch about
            // Z.
            GlStateManager.translate((float) x, (float) y + 0.375F, (float) z);
            GlStateManager.rotate(180.0F - yaw, 0.0F, 1.0F, 0.0F);
            GlStateManager.rotate(-pitch, 0.0F, 0.0F, 1.0F);
        }

        // Both values count down by partialTicks and damage is clamped to 0; with rockingTicks 2,
        // damage 10 and direction 1, the X rotation is about sin(2)*2*10/10 ≈ 1.82 degrees.
        float rockingTicks = entity.getRockingTicks() - partialTicks;
        float damage = entity.getDamage() - partialTicks;
        int displayOffset = 0;
        if (flag == 0) {
            if (damage < 0.0F) {
                if (assertionsDisabled) {
                    throw null;
                }

                damage = 0.0F;
            }

            if (rockingTicks > 0.0F) {
                if (assertionsDisabled) {
                    throw null;
                }

                GlStateManager.rotate(MathHelper.fastSin(rockingTicks) * rockingTicks * damage / 10.0F * entity.getRockingDirection(), 1.0F, 0.0F, 0.0F);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            displayOffset = entity.getDisplayOffset();
        }

        BlockState state = entity.getRailState();
        if (flag != 0) {
            return;
        }

        // The block is drawn only when its render type differs from this constant; it is scaled by
        // 0.75 and lifted by (displayOffset-8)/16, so a displayOffset of 6 gives -0.125.
        if (state.getFactory().getRenderType() != (682127513 ^ -682127514)) {
            if (assertionsDisabled) {
                throw null;
            }

            GlStateManager.pushMatrix();
            this.bindTexture(TileMap2.rootKey);
            float scale = 0.75F;
            GlStateManager.scale(scale, scale, scale);
            GlStateManager.translate(-0.5F, (displayOffset - 8) / 16.0F, 0.5F);
            this.renderItem(entity, partialTicks, state);
            GlStateManager.popMatrix();
            // Resets the colour to opaque white and rebinds the entity texture, because the block
            // draw left TileMap2.rootKey bound.
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            this.bindEntityTexture(entity);
        }

        // Flips X and Y before the model is drawn at a scale factor of 0.0625.
        GlStateManager.scale(-1.0F, -1.0F, 1.0F);
        this.shadowModel.render(entity, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F, 0.0625F);
        GlStateManager.popMatrix();
        // Receives x, y, z and yaw as adjusted by the rail placement, after this method's matrix
        // has been popped.
        super.render(entity, x, y, z, yaw, partialTicks);
    }

    protected ResourceLocation getTexture(Creature2 entity) {
        return defaultTexture;
    }

    /**
     * Same decoding as in ChickenRenderer: 0xE2 0x82 0xAC gives (2<<12)|(2<<6)|44 = 8364, and a
     * lead byte of 224 or more in the last two positions is dropped.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = 255 & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }

            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    private static PayloadException unwrap(PayloadException failure) {
        return failure;
    }

    /**
     * Rethrows any Throwable unchanged and unchecked, so the static initializer's failure keeps
     * its original type.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
