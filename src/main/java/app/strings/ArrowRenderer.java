/*
 * Draws an arrow entity as textured geometry: one small square at the tail, seen from both sides,
 * plus two crossed shaft planes, each drawn on both sides. renderArrow pushes a matrix and moves
 * it to the entity position. It rotates the matrix by the interpolated yaw and pitch and any shake
 * wobble, then scales it. It sends each face through the shared Tessellator and its BufferBuilder,
 * pops the matrix and hands off to the parent's doRender. The texture identifier is built once in
 * the static block from a string that is decrypted with a key derived from Bootstrap3.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class ArrowRenderer extends Renderer2 {
    
    /**
     * Computed once at class load; static initializers run in textual order, so this is set before
     * the static block below reads it.
     */
    private static final long key = Bootstrap3.create(0x56ada30f67f64217L ^ 0x82f88bba4ccc3e18L, 0xc2e55939db4704e1L ^ 0xd40295b11581488dL, MethodHandles.lookup().lookupClass()).scale(0x7aa340f2380bd386L ^ 0x7aa332adb9ca2f1aL);
    private static final ResourceIdentifier texture;
    
    public ArrowRenderer(EntityRenderManager manager) {
        super(manager);
    }
    
    protected ResourceIdentifier getEntityTexture(ArrowEntity arrowEntity) {
        return ArrowRenderer.texture;
    }
    
    /**
     * The order matters: pushMatrix must come before every transform and popMatrix after the last
     * flush, or the rotations and scale would leak into later draws.
     */
    public void renderArrow(final ArrowEntity arrowEntity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.bindEntityTexture(arrowEntity);
        RenderState.color(1.0f, 1.0f, 1.0f, 1.0f);
        RenderState.enableRescaleNormal();
        RenderState.pushMatrix();
        RenderState.translate((float)x, (float)y, (float)z);
        // Yaw is interpolated between ticks: prevYaw 10, yaw 20, partialTicks 0.5 gives 15, and
        // after the -90 offset the rotation is -75 degrees about Y.
        RenderState.rotate(arrowEntity.prevYaw + (arrowEntity.yaw - arrowEntity.prevYaw) * partialTicks - 90.0f, 0.0f, 1.0f, 0.0f);
        RenderState.rotate(arrowEntity.prevPitch + (arrowEntity.pitch - arrowEntity.prevPitch) * partialTicks, 0.0f, 0.0f, 1.0f);
        final Tessellator tessellator = Tessellator.getDefault();
        final BufferBuilder worldRenderer = tessellator.getData();
        // With n fixed at 0, the texture coordinates work out as n4 = 0, n5 = n9 = 5/32 = 0.15625
        // and n10 = 10/32 = 0.3125, so the shaft uses u 0 to 0.5 and the tail uses u 0 to 0.15625.
        final int n = 0;
        final float n2 = 0.0f;
        final float n3 = 0.5f;
        final float n4 = (n * 10 + 0) / 32.0f;
        final float n5 = (n * 10 + 5) / 32.0f;
        final float n7 = 0.0f;
        final float n8 = 0.15625f;
        final float n9 = (n * 10 + 5) / 32.0f;
        final float n10 = (n * 10 + 10) / 32.0f;
        final float n11 = 0.05625f;
        // The wobble only applies while shake exceeds partialTicks: shake 3 and partialTicks 0.5
        // give 2.5, so the roll is -fastSin(7.5) * 2.5 degrees, and it fades as shake counts down.
        final float n12 = arrowEntity.shake - partialTicks;
        if (n12 > 0.0f) {
            RenderState.rotate(-MathHelper.fastSin(n12 * 3.0f) * n12, 0.0f, 0.0f, 1.0f);
        }
        RenderState.rotate(45.0f, 1.0f, 0.0f, 0.0f);
        RenderState.scale(n11, n11, n11);
        RenderState.translate(-4.0f, 0.0f, 0.0f);
        GL11.glNormal3f(n11, 0.0f, 0.0f);
        // Each addTexturedQuad call supplies one position plus u,v, so four calls make one square
        // at x = -7, and process() flushes it.
        worldRenderer.beginDefault();
        worldRenderer.addTexturedQuad(-7.0, -2.0, -2.0, n7, n9);
        worldRenderer.addTexturedQuad(-7.0, -2.0, 2.0, n8, n9);
        worldRenderer.addTexturedQuad(-7.0, 2.0, 2.0, n8, n10);
        worldRenderer.addTexturedQuad(-7.0, 2.0, -2.0, n7, n10);
        tessellator.process();
        // These are the same four corners in reverse order with the normal negated, so the tail
        // square is visible from its other side as well.
        GL11.glNormal3f(-n11, 0.0f, 0.0f);
        worldRenderer.beginDefault();
        worldRenderer.addTexturedQuad(-7.0, 2.0, -2.0, n7, n9);
        worldRenderer.addTexturedQuad(-7.0, 2.0, 2.0, n8, n9);
        worldRenderer.addTexturedQuad(-7.0, -2.0, 2.0, n8, n10);
        worldRenderer.addTexturedQuad(-7.0, -2.0, -2.0, n7, n10);
        tessellator.process();
        // Each pass turns another 90 degrees about X on top of the earlier 45, giving planes at
        // 135, 225, 315 and 405 degrees; opposite passes share a plane from opposite sides,
        // forming two crossed two-sided shaft planes.
        for (int i = 0; i < 4; ++i) {
            RenderState.rotate(90.0f, 1.0f, 0.0f, 0.0f);
            GL11.glNormal3f(0.0f, 0.0f, n11);
            worldRenderer.beginDefault();
            worldRenderer.addTexturedQuad(-8.0, -2.0, 0.0, n2, n4);
            worldRenderer.addTexturedQuad(8.0, -2.0, 0.0, n3, n4);
            worldRenderer.addTexturedQuad(8.0, 2.0, 0.0, n3, n5);
            worldRenderer.addTexturedQuad(-8.0, 2.0, 0.0, n2, n5);
            tessellator.process();
        }
        RenderState.popMatrix();
        RenderState.disableRescaleNormal();
        // Called after popMatrix, so the parent's rendering sees none of this method's rotations
        // or scale.
        super.doRender(arrowEntity, x, y, z, yaw, partialTicks);
    }
    
    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        // Casts to ArrowEntity, so passing any other entity type throws ClassCastException.
        return this.getEntityTexture((ArrowEntity)entity2);
    }
    
    @Override
    public void doRender(final Entity2 entity2, final double n, final double n2, final double n3, final float n4, final float n5) {
        this.renderArrow((ArrowEntity)entity2, n, n2, n3, n4, n5);
    }
    
    /**
     * Decodes a UTF-8-style byte sequence into chars. Bytes below 192 map straight to a char. Lead
     * bytes 192 to 223 take one continuation byte, and higher lead bytes take two, but only if at
     * least two bytes remain; otherwise that lead byte is dropped. The result is trimmed to the
     * chars actually written.
     */
    private static String decodeBytes(final byte[] array) {
        int n = 0;
        final char[] array2 = new char[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            final int n2 = array[i] & 0xFF;
            if (n2 < 192) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 224) {
                array2[n++] = (char)((n2 & 0x1F) << 6 | (char)(array[++i] & 0x3F));
            }
            else if (i < length - 2) {
                array2[n++] = (char)((n2 & 0xF) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
        }
        return new String(array2, 0, n);
    }
    
    /**
     * The cast to T is erased, so any Throwable, checked or not, leaves without being declared;
     * returning RuntimeException lets callers write throw rethrow(t) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            final long n = ArrowRenderer.key ^ (0xad013b510c33cb9fL ^ 0xad01529ad5342233L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DES key bytes are the 64-bit value, most significant byte first
            final byte[] keyBytes = new byte[8];
            // The 64-bit value is split into eight key bytes, most significant first: byte i is
            // taken from the top eight bits after shifting left by i*8.
            keyBytes[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(n << i * 8 >>> 56);
            }
            // The IV is all zeros, so decryption depends only on the key bytes and the ciphertext.
            instance.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            texture = new ResourceIdentifier(decodeBytes(instance.doFinal("".getBytes("ISO-8859-1"))).intern());
        }
        catch (Throwable t) {
            // Any failure here aborts class initialization, so the class is unusable and texture
            // is never assigned.
            throw rethrow(t);
        }
    }
}
