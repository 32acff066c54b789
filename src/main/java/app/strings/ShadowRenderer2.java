/*
 * Draws a fishing bobber and the line that leads to it. The static initializer decrypts one
 * texture name with a DES key built the same way as in DualTextureRenderer. renderShadow first
 * draws a small textured quad turned toward the viewer. It then works out where the line leaves
 * the angler and writes a curved strip of 17 points to the bobber, before calling Renderer2's
 * renderShadow. The Entity2 overloads cast to FishHook and forward to the typed methods.
 * Flags.value() is read once per call and decides which branches run.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowRenderer2 extends Renderer2 {
    /**
     * Evaluated during class initialization before the static block, which XORs it with a further
     * constant to form the DES key.
     */
    private static final long cacheKey = Bootstrap3.of(0x9dcb3b6bcc898b10L ^ 0x2e582fc5f0c30346L,
            0xe16676f08ded58b9L ^ 0x3a74069ce07bf9baL, MethodHandles.lookup().lookupClass())
            .get(0xaedb1fce9bfb6520L ^ 0xaedb273014195504L);
    /**
     * Set once from the decrypted name and shared by every bobber.
     */
    private static final ResourceIdentifier shadowTexture;
    /**
     * When set, each check below runs throw null, which raises a NullPointerException.
     */
    public static boolean disabled;

    static {
        try {
            long key = cacheKey ^ (0x4913a973c5320f60L ^ 0x4913a141d0979fb0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the key big-endian: byte i takes bits 63−8i down to 56−8i, so
            // 0x0102030405060708 yields bytes 01 to 08.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                ++i;
                if (ShadowRenderer2.disabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (ShadowRenderer2.disabled) {
                throw null;
            }
            // ISO-8859-1 turns each char into one byte of equal value, so doFinal receives the
            // ciphertext bytes unchanged.
            String textureName = ShadowRenderer2.decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (ShadowRenderer2.disabled) {
                throw null;
            }
            shadowTexture = new ResourceIdentifier(textureName);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Ignores the bobber and returns the same texture for every hook.
     */
    protected ResourceIdentifier getTexture(FishHook bobber) {
        return shadowTexture;
    }

    public ShadowRenderer2(EntityRenderManager manager) {
        super(manager);
    }

    public void renderShadow(FishHook bobber, double x, double y, double z, float f, float partialTicks) {
        // Matched by the popMatrix after the quad, so the translate, scale and rotations affect
        // only the quad and not the line.
        GlState.pushMatrix();
        // Non-zero state skips the angler and perspective checks below
        int flowState = Flags.value();
        GlState.translate((float) x, (float) y, (float) z);
        GlState.enableRescaleNormal();
        GlState.scale(0.5F, 0.5F, 0.5F);
        bindEntityTexture(bobber);
        Tessellator tessellator = Tessellator.getDefault();
        BufferBuilder worldRenderer = tessellator.getData();
        int column = 1;
        int row = 2;
        // Selects the 8-pixel cell at column 1, row 2 of a 128-pixel sheet. U runs from 8/128 =
        // 0.0625 to 0.125, and V runs from 16/128 = 0.125 to 24/128 = 0.1875.
        float minU = (column * 8 + 0) / 128.0F;
        float maxU = (column * 8 + 8) / 128.0F;
        float minV = (row * 8 + 0) / 128.0F;
        float maxV = (row * 8 + 8) / 128.0F;
        float size = 1.0F;
        // The half-unit offsets centre the unit quad on the translated origin, so it spans −0.5 to
        // 0.5.
        float offsetX = 0.5F;
        float offsetY = 0.5F;
        // Rotating by the viewer's yaw and then pitch keeps the quad facing the camera.
        GlState.rotate(180.0F - renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
        GlState.rotate(-renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
        worldRenderer.beginDefault();
        worldRenderer.setColor(0.0F, 1.0F, 0.0F);
        // V runs opposite to y: the bottom corners use maxV and the top corners use minV.
        worldRenderer.addTexturedQuad(0.0F - offsetX, 0.0F - offsetY, 0.0, minU, maxV);
        worldRenderer.addTexturedQuad(size - offsetX, 0.0F - offsetY, 0.0, maxU, maxV);
        worldRenderer.addTexturedQuad(size - offsetX, 1.0F - offsetY, 0.0, maxU, minV);
        worldRenderer.addTexturedQuad(0.0F - offsetX, 1.0F - offsetY, 0.0, minU, minV);
        tessellator.process();
        GlState.disableRescaleNormal();
        GlState.popMatrix();
        Player angler = bobber.angler;
        // With no angler there is no line to draw, so the method returns after the quad and also
        // skips Renderer2's renderShadow.
        if (flowState == 0) {
            if (angler == null) {
                return;
            }
            if (ShadowRenderer2.disabled) {
                throw null;
            }
            angler = bobber.angler;
        }
        // Example: a swing progress of 0.25 gives a square root of 0.5; times π that is π/2, and
        // its sine is 1, so the offset turns 0.5 rad about Y and −0.7 rad about X.
        float swingRoot = MathHelper.sqrt(angler.getSwingProgress(partialTicks));
        float swing = MathHelper.fastSin(swingRoot * 3.1415927F);
        // Starts from a fixed hand offset, then rotates it by the angler's interpolated pitch and
        // yaw, converted to radians, so it follows the direction the angler is looking.
        Vector3 vec3 = new Vector3(-0.36, 0.03, 0.35)
                .rotateX(-(bobber.angler.prevPitch + (((Player) bobber.angler).pitch - bobber.angler.prevPitch) * partialTicks) * 3.1415927F / 180.0F)
                .rotateY(-(bobber.angler.prevYaw + (bobber.angler.yaw - bobber.angler.prevYaw) * partialTicks) * 3.1415927F / 180.0F)
                .rotateY(swing * 0.5F)
                .rotateX(-swing * 0.7F);
        // Interpolates between the previous and current tick by partialTicks; for example, prev
        // 10, current 12 and partialTicks 0.25 give 10.5.
        double lineX = bobber.angler.prevPosX + (bobber.angler.posX - bobber.angler.prevPosX) * partialTicks + vec3.x;
        double lineY = bobber.angler.prevPosY + (bobber.angler.posY - bobber.angler.prevPosY) * partialTicks + vec3.y;
        double lineZ = ((Player) bobber.angler).prevPosZ + (bobber.angler.posZ - ((Player) bobber.angler).prevPosZ) * partialTicks + vec3.z;
        // On the first-person path the eye height enters later through deltaY. The branch below
        // folds it into lineY instead and reuses yOffset.
        double yOffset = bobber.angler.getEyeHeight();
        GameSettings options = renderManager.options;
        // Seen from outside the angler, the line starts at the body-relative hand position
        if ((flowState != 0 || options != null) && options.perspective > 0
                || flowState == 0 && bobber.angler != GameClient.getInstance().player) {
            // The interpolated body yaw, in radians, rotates fixed offsets of 0.35 and 0.8 around
            // the body, and the line start sits 0.45 below eye height.
            float bodyYaw = (((Player) bobber.angler).prevBodyYaw + (((Player) bobber.angler).bodyYaw - ((Player) bobber.angler).prevBodyYaw) * partialTicks) * 3.1415927F / 180.0F;
            double sin = MathHelper.fastSin(bodyYaw);
            double cos = MathHelper.fastCos(bodyYaw);
            lineX = bobber.angler.prevPosX + (bobber.angler.posX - bobber.angler.prevPosX) * partialTicks - cos * 0.35 - sin * 0.8;
            lineY = bobber.angler.prevPosY + yOffset + (bobber.angler.posY - bobber.angler.prevPosY) * partialTicks - 0.45;
            double handZ = ((Player) bobber.angler).prevPosZ + (bobber.angler.posZ - ((Player) bobber.angler).prevPosZ) * partialTicks - sin * 0.35 + cos * 0.8;
            if (flowState == 0) {
                lineZ = handZ;
                try {
                    // Sneaking lowers the line start by 0.1875.
                    yOffset = bobber.angler.isSneaking() ? -0.1875 : 0.0;
                }
                catch (PayloadException payloadException) {
                    throw ShadowRenderer2.unwrap(payloadException);
                }
            } else {
                yOffset = handZ;
            }
        }
        // The line ends 0.25 above the bobber's interpolated position.
        double bobberX = bobber.prevPosX + (bobber.posX - bobber.prevPosX) * partialTicks;
        double bobberY = bobber.prevPosY + (bobber.posY - bobber.prevPosY) * partialTicks + 0.25;
        double bobberZ = bobber.prevPosZ + (bobber.posZ - bobber.prevPosZ) * partialTicks;
        // The differences are rounded to float precision before use.
        double deltaX = (float) (lineX - bobberX);
        double deltaY = (float) (lineY - bobberY) + yOffset;
        double deltaZ = (float) (lineZ - bobberZ);
        GlState.disableTexture();
        GlState.disableLighting();
        worldRenderer.begin(3);
        worldRenderer.setPackedColor(0);
        int segments = 16;
        // Writes segments + 1 = 17 vertices. x and z move linearly, while y follows deltaY × (p² +
        // p) / 2 + 0.25, which gives 0, 0.375 × deltaY and deltaY at p = 0, 0.5 and 1, so the line
        // curves instead of running straight.
        for (int step = 0; step <= segments; ++step) {
            float progress = (float) step / segments;
            worldRenderer.writeVertex(x + deltaX * progress, y + deltaY * (progress * progress + progress) * 0.5 + 0.25, z + deltaZ * progress);
            if (flowState != 0) {
                break;
            }
        }
        // Only this path flushes the line and turns lighting and texturing back on after they were
        // disabled above.
        if (flowState == 0) {
            tessellator.process();
            GlState.enableLighting();
            GlState.enableTexture();
        }
        // Passes the same arguments to Renderer2's renderShadow last.
        super.renderShadow(bobber, x, y, z, f, partialTicks);
    }

    @Override
    public void renderShadow(Entity2 entity, double x, double y, double z, float f, float partialTicks) {
        // The cast means any entity that is not a FishHook throws ClassCastException.
        this.renderShadow((FishHook) entity, x, y, z, f, partialTicks);
    }

    /**
     * Decodes the same way as DualTextureRenderer: a byte below 0xC0 becomes one char, 0xC0–0xDF
     * starts a two-byte char, and a higher byte starts a three-byte char only if two bytes follow.
     * Example: C3 A9 becomes (3 << 6) | 0x29 = 0xE9.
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
                if (ShadowRenderer2.disabled) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                char full = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = full;
                if (ShadowRenderer2.disabled) {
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
            if (ShadowRenderer2.disabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        // Casts to FishHook in the same way as the renderShadow overload.
        return this.getTexture((FishHook) entity);
    }

    /**
     * The erased cast lets any Throwable escape undeclared, so a failure in the static block stops
     * class initialization.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
