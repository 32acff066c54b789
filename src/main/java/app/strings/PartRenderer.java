/*
 * Draws the default state of Blocks.DEFAULT_BLOCK on an EntityBat whose variant is nonzero, tilted
 * to follow the leftWing angle of its FlyingModel. render casts the entity and delegates to
 * renderPart. That method pushes a matrix, rotates, offsets and mirrors the block, and sets the
 * lightmap from the bat's brightness. It then binds TileMap2.rootKey, draws through the
 * dispatcher's scrollBy and pops the matrix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PartRenderer implements RenderLayer
{
    private final PulseLayerRenderer renderer;
    /**
     * Computed once at class load from Bootstrap3.create(...).scale(...); renderPart derives a
     * local value from it.
     */
    private static final long  seed = Bootstrap3.create(0x37b460e51f449facL ^ 0xe84a685ddcd90ea5L, 0x257fa6ac0246dd38L ^ 0x3e08e3dbd356af5fL, MethodHandles.lookup().lookupClass()).scale(0xaa74898fab435821L ^ 0xaa7465663a82023dL);
    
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
        // Throws ClassCastException unless the entity is an EntityBat.
        this.renderPart((EntityBat) livingEntity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
    }
    
    public PartRenderer(final PulseLayerRenderer renderer)
    {
        this.renderer = renderer;
    }
    
    public void renderPart(final EntityBat passiveAnimal2,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        final long n = PartRenderer.seed ^ (0x48913e1ef22032f1L ^ 0x489132f25a8e8955L);
        // Variant 0 draws nothing and leaves GL state untouched.
        if (passiveAnimal2.getVariant() != 0)
        {
            final BlockDispatcher dispatcher = GameClient.getInstance().getDispatcher();
            GlStateManager.pushMatrix();
            GlStateManager.enableRescale();
            // Converts the wing's radians to degrees and adds 5; an angle of 0.5 gives 5 + 180 *
            // 0.5 / 3.1415927, about 33.6 degrees about X.
            GlStateManager.rotate(5.0f + 180.0f * ((FlyingModel) this.renderer.getRenderer()).leftWing.rotateAngleX / 3.1415927f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(90.0f, 1.0f, 0.0f, 0.0f);
            // In sixteenths this is -15, -10 and -15.
            GlStateManager.translate(-0.9375f, -0.625f, -0.9375f);
            final float n2 = 0.5f;
            // The negative Y factor flips the block vertically while halving its size.
            GlStateManager.scale(n2, -n2, n2);
            final int brightness = passiveAnimal2.getBrightnessForRender(partialTicks);
            // Low 16 bits become U and the rest V; a brightness of 15728880 gives 240 and 240.
            final int lightU = brightness % 65536;
            final int lightV = brightness / 65536;
            TextureBinder.setLightmapCoords(TextureBinder.LIGHTMAP_UNIT, lightU / 1.0f, lightV / 1.0f);
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            this.renderer.bindTexture(TileMap2.rootKey);
            dispatcher.scrollBy(Blocks.DEFAULT_BLOCK.getDefaultState(), 1.0f);
            GlStateManager.popMatrix();
            // Rescale is switched off after the pop, matching the enableRescale made inside the
            // pushed matrix.
            GlStateManager.disableRescale();
        }
    }
}
