/*
 * Draws an additive, unlit pass over a TargetingMob using a texture whose path is decrypted once
 * when the class loads. renderHeldItem binds TEXTURE and pushes GL state. It then sets blending
 * with both factors at one, ties the depth mask to invisibility and fixes the lightmap
 * coordinates. When Flags.getRenderFlags() is zero, it goes on to render the model and overlay and
 * then pops the state. The static initializer turns seed into an eight-byte DES key and decrypts
 * the path bytes. It runs the result through decode and stores it as TEXTURE.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeldItemRenderer2 implements RenderLayer
{
    /**
     * Declared before the static block, and static initializers run in textual order, so seed
     * already holds its value when the key is derived from it.
     */
    private static final long               seed    = Bootstrap3.create(0x1459a446f878ef3cL
            ^ 0x30b40149183eeeb4L, 0xf4f9430a5ee50637L ^ 0x5b31f3c04c442096L,
            MethodHandles.lookup().lookupClass()).scale(0x4506c649b1cd1094L
            ^ 0x4506995d562bd7caL);
    /**
     * Assigned only in the static block; if decryption throws, initialization of the class fails
     * and the layer cannot be used.
     */
    private final static ResourceIdentifier TEXTURE;
    private final MinecartRenderer                renderer;
    
    public HeldItemRenderer2(final MinecartRenderer range)
    {
        this.renderer = range;
    }
    
    public void renderHeldItem(final TargetingMob targetingMob,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        final long n8 = HeldItemRenderer2.seed ^ (0x40fbe66a558bcf5eL ^ 0x40fbe7eeb6ddfc07L);
        final int renderFlags = Flags.getRenderFlags();
        // The texture is bound before pushState, so the binding is made outside the saved state.
        this.renderer.bindTexture(HeldItemRenderer2.TEXTURE);
        GlStateManager.pushState();
        GlStateManager.disableLighting();
        // With source and destination factors both 1, the overlay colour is added to what is
        // already drawn.
        GlStateManager.blendFunc(1, 1);
        GlStateManager.enableBlend();
        final boolean invisible = targetingMob.isInvisible();
        // With the render flag set the depth mask follows the invisibility directly
        GlStateManager.setDepthMask(renderFlags != 0 ? invisible : !invisible);
        // 61680 % 65536 is 61680 and 61680 / 65536 is 0, so lightU becomes 61680 and lightV
        // becomes 0.
        final int n9 = 61680;
        final int lightU = n9 % 65536;
        final int lightV = n9 / 65536;
        // Dividing by 1.0f only converts the ints to float.
        TextureBinder.setLightmapCoords(TextureBinder.LIGHTMAP_UNIT, lightU / 1.0f, lightV / 1.0f);
        GlStateManager.enableTexture();
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        // Nonzero flags end the call here, before the fancy pass, the model draw and popState.
        if (renderFlags != 0)
        {
            return;
        }
        if (Config.isFancy())
        {
            ShadersRender.beginFancyPass();
        }
        // The model receives the animation values but not partialTicks; partialTicks goes only to
        // renderOverlay.
        this.renderer.getRenderer().render(targetingMob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        this.renderer.renderOverlay(targetingMob, partialTicks);
        GlStateManager.popState();
        GlStateManager.disableTexture();
    }
    
    @Override
    public boolean shouldRender()
    {
        return false;
    }
    
    @Override
    public void render(final LivingEntity livingEntity,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        // Throws ClassCastException unless the entity is a TargetingMob.
        this.renderHeldItem((TargetingMob) livingEntity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
    }
    
    /**
     * Decodes bytes in the one-, two- and three-byte UTF-8 layouts into chars, returning only the
     * filled part of a buffer sized to the byte count.
     */
    private static String decode(final byte[] array)
    {
        int index = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length)
        {
            final int n = 0xFF & array[i];
            // Bytes below 0xC0, continuation bytes included, are copied directly as chars.
            if (n < 0xC0)
            {
                array2[index++] = (char) n;
            }
            else if (n < 0xE0)
            {
                // Two-byte form: five bits from the lead byte and six from the next; for example,
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                ++i;
                array2[index++] = (char) ((char) (n & 0x1F) << 6 | (char) (array[i] & 0x3F));
            }
            else if (i < length - 2)
            {
                array2[index++] = (char) ((char) (n & 0x0F) << 12
                        | (char) (array[++i] & 0x3F) << 6
                        | (char) (array[++i] & 0x3F));
            }
            ++i;
        }
        return new String(array2, 0, index);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
    // Decrypts the texture path with a DES key taken from the seed
    static
    {
        try
        {
            final long n2 = seed ^ (0xf57322958943b65cL ^ 0xf57302b8459058a4L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // The key bytes are taken from n2 most significant first.
            array[0] = (byte) (n2 >>> 56);
            int i = 1;
            while (i < 8)
            {
                // Shifting left by 8*i and then right by 56 isolates byte i from the top; for i =
                // 1 that is bits 55 to 48.
                array[i] = (byte) (n2 << i * 8 >>> 56);
                ++i;
            }
            // CBC mode here uses an all-zero eight-byte IV.
            instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char of the literal to a single byte; the decrypted bytes are
            // decoded and interned.
            String intern = decode(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            TEXTURE = new ResourceIdentifier(intern);
        }
        catch (final Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
}
