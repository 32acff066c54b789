/*
 * Draws a small textured quad that always faces the viewer, then hands off to the superclass
 * render. The quad is tinted with a colour that cycles with the entity's age. The entity's texture
 * index picks a 16 by 16 cell from a 64 by 64 texture, lit with the entity's packed brightness.
 * The single texture identifier is decrypted once in the static initializer and returned for every
 * entity.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextureModelRenderer extends Renderer2
{
    private static final long keySeed = Bootstrap3.of(0x955c297a69c45916L ^ 0x900b131a59a3720bL,
            0x51beb7588c663ed3L ^ 0x9a11d38e9ccf578L, MethodHandles.lookup().lookupClass())
            .get(0x993ecc0185b395bbL ^ 0x993e3232b9ef4a87L);
    /**
     * Set only in the static block; getTexture returns it whatever the entity.
     */
    private static final ResourceIdentifier texture;

    public TextureModelRenderer(EntityRenderManager renderManagerIn)
    {
        super(renderManagerIn);
        this.shadowSize = 0.15F;
        this.shadowOpaque = 0.75F;
    }



    public void renderModel(Baby entityIn, double x, double y, double z, float yaw, float partialTicks)
    {
        GlStateManager.pushMatrix();
        GlStateManager.translate((float)x, (float)y, (float)z);
        int mode = Flags.renderMode();
        this.bindEntityTexture(entityIn);
        int i = entityIn.getTextureIndex();
        // Column is i % 4 and row is i / 4, each cell 16/64 = 0.25 wide; index 5 gives u 0.25..0.5
        // and v 0.25..0.5.
        float f = (float)(i % 4 * 16 + 0) / 64.0F;
        float f1 = (float)(i % 4 * 16 + 16) / 64.0F;
        float f2 = (float)(i / 4 * 16 + 0) / 64.0F;
        float f3 = (float)(i / 4 * 16 + 16) / 64.0F;
        float f4 = 1.0F;
        float f5 = 0.5F;
        float f6 = 0.25F;
        int j = entityIn.getBrightnessForRender(partialTicks);
        // Splits the packed brightness into its low 16 bits (k) and the bits above (l); 0x00F000F0
        // gives k = 240 and l = 240.
        int k = j % 65536;
        int l = j / 65536;
        TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, (float)k / 1.0F, (float)l / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        float f7 = 255.0F;
        // Half the age in ticks, so the tint cycles at half the tick rate.
        float f8 = ((float)entityIn.age + partialTicks) / 2.0F;
        // Red swings between 0 and 255 with the sine, green stays at 255, and blue swings between
        // 0 and about 51 (0.1 × 255 × 2), phase-shifted by 4π/3.
        int m = (int)((MathHelper.fastSin(f8 + 0.0F) + 1.0F) * 0.5F * f7);
        int n = (int)f7;
        int i1 = (int)((MathHelper.fastSin(f8 + ((float)Math.PI * 4F / 3F)) + 1.0F) * 0.1F * f7);
        // Packs the three channels as 0xRRGGBB; red 255, green 255 and blue 0 give 0xFFFF00.
        int j1 = m << 16 | n << 8 | i1;
        // Undoing the viewer's yaw and then pitch turns the quad to face the camera.
        GlStateManager.rotate(180.0F - this.renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(-this.renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
        float f9 = 0.3F;
        GlStateManager.scale(f9, f9, f9);
        Tessellator tessellator = Tessellator.getInstance();
        VertexBatch vertexbuffer = tessellator.getBuffer();
        vertexbuffer.beginDefault();
        boolean customColors = Config.isCustomColors();

        // the quad is only drawn while the render mode flag is clear
        if (mode == 0)
        {
            if (customColors)
            {
                // A non-negative custom colour replaces the cycling tint; a negative result keeps
                // it.
                int k1 = ColorUtil.getColor(255.0F);

                if (k1 >= 0)
                {
                    j1 = k1;
                }
            }

            vertexbuffer.setRgbaPacked(j1, 128);
            vertexbuffer.setColor(0.0F, 1.0F, 0.0F);
            // Corners run counter-clockwise from the bottom-left, offset by f5 and f6 so the quad
            // spans -0.5..0.5 across and -0.25..0.75 up, with v = f3 on the bottom edge and f2 on
            // the top.
            vertexbuffer.addTexturedQuad(0.0F - f5, 0.0F - f6, 0.0D, f, f3);
            vertexbuffer.addTexturedQuad(f4 - f5, 0.0F - f6, 0.0D, f1, f3);
            vertexbuffer.addTexturedQuad(f4 - f5, 1.0F - f6, 0.0D, f1, f2);
            vertexbuffer.addTexturedQuad(0.0F - f5, 1.0F - f6, 0.0D, f, f2);
            tessellator.process();
        }

        GlStateManager.disableBlend();
        GlStateManager.disableRescaleNormal();
        // Popped before super.doRender so the superclass draws with the caller's matrix, not the
        // rotated and scaled one.
        GlStateManager.popMatrix();
        super.doRender(entityIn, x, y, z, yaw, partialTicks);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity)
    {
        return this.getTexture((Baby)entity);
    }

    @Override
    public void doRender(Entity2 entity, double x, double y, double z, float yaw, float partialTicks)
    {
        this.renderModel((Baby)entity, x, y, z, yaw, partialTicks);
    }

    protected ResourceIdentifier getTexture(Baby entity)
    {
        return texture;
    }

    static
    {
        try
        {
            // The key is keySeed XOR this constant; the cipher set-up below splits it into eight
            // bytes, most significant first, and opens decrypt mode (2) with a zero IV.
            long key = keySeed ^ (0xac0b47722147984eL ^ 0xac0b265f87b444fdL);
            Cipher cipher = Cipher.getInstance(new String(new byte []{68,69,83,47,67,66,67,47,80,75,67,83,53,80,97,100,100,105,110,103}));
            String encrypted = new String(new byte []{}, java.nio.charset.StandardCharsets.ISO_8859_1);

            cipher.init(2, SecretKeyFactory.getInstance(new String(new byte []{68,69,83})).generateSecret(new DESKeySpec(new byte[]{(byte) (key >>> 56), (byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56), (byte) (key << 32 >>> 56), (byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            
            // The whole input is decrypted in one doFinal call with no chunking, and the single
            // result is interned.
            String decoded = decodeModifiedUtf8(cipher.doFinal(encrypted.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))).intern();
                
            
            ResourceIdentifier location = new ResourceIdentifier(decoded);

            texture = location;
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Turns one-, two- and three-byte sequences into single chars; bytes below 0xC0, including
     * stray continuation bytes, are copied unchanged.
     */
    private static String decodeModifiedUtf8(byte[] str) 
    { 
    	int i = 0;
        int j = 0;
        char[] carr = new char[str.length]; 
        int c; 
     
        while (i < str.length) 
        { 
        	c = str[i] & 0xff;
            
        	if (c < 0xc0) //single byte
            { 
                carr[j++] = (char) c; 
            } 
            else if (c < 0xe0) //110xxxxx 223
            { 
                // Example: 0xD0 0x96 gives (0x10 << 6) | 0x16 = 0x416.
                carr[j++] = (char) ((c & 0x1f) << 6 | (char) (str[++i] & 0x3f)); 
            } 
            else if (i < str.length - 2)
            //First byte of 3-byte seq. 1110xxxx
            { 
                // Runs only when two bytes still follow; otherwise the lead byte is skipped and
                // nothing is emitted.
                carr[j++] = (char) ((c & 0x0f) << 12 | (char) ((str[++i] & 0x3f) << 6) | (char) (str[++i] & 0x3f)); 
            } 
            ++i; 
        }
    
        return new String(carr, 0, j); 
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked throwable leave a block that declares none.
        throw (T) thrown;
    }

}
