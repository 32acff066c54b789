/*
 * Draws the block carried by a TargetingMob's main-hand Table through the client's
 * BlockDispatcher, skipping it when the Table's factory reports Modifier.lenientDefault. render
 * casts the entity and delegates to renderCreatureItem. That method pushes a matrix, moves and
 * mirrors the block into place and sets the lightmap from the mob's brightness. It then binds
 * TileMap2.rootKey, draws with scrollBy and pops the matrix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemFrameRenderer2 implements RenderLayer
{
    /**
     * Computed once at class load from Bootstrap3.create(...).scale(...); renderCreatureItem
     * derives a local value from it.
     */
    private static final long         seed = Bootstrap3.create(0xabcfcef38be7ae25L ^ 0x8de085923d7f2645L, 0xba2410a18b39e1b6L ^ 0xc49b61ed7e287e5eL, MethodHandles.lookup().lookupClass()).scale(0x9fabaffe4dfbde95L ^ 0x9fab873db497242aL);
    private final MinecartRenderer            renderer;
    
    public ItemFrameRenderer2(final MinecartRenderer renderer)
    {
        this.renderer = renderer;
    }
    
    public void renderCreatureItem(final TargetingMob targetingMob,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        final long n = ItemFrameRenderer2.seed ^ (0xc3d532d50e0731a6L ^ 0xc3d57cbe9a8594a0L);
        final Table mainHandItem = targetingMob.getMainHandItem();
        // With lenientDefault, nothing is drawn and no GL state is changed.
        if (mainHandItem.getFactory().getModifier() != Modifier.lenientDefault)
        {
            final BlockDispatcher dispatcher = GameClient.getInstance().getDispatcher();
            GlStateManager.pushMatrix();
            GlStateManager.enableRescale();
            GlStateManager.translate(0.0f, 0.6875f, -0.75f);
            GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
            GlStateManager.translate(0.25f, 0.1875f, 0.25f);
            final float n2 = 0.5f;
            // The negative X and Y factors mirror those axes while halving the size.
            GlStateManager.scale(-n2, -n2, n2);
            final int brightness = targetingMob.getBrightnessForRender(partialTicks);
            // Brightness packs U in its low 16 bits and V above them; 15728880 gives 15728880 %
            // 65536 = 240 and 15728880 / 65536 = 240.
            final int lightU = brightness % 65536;
            final int lightV = brightness / 65536;
            TextureBinder.setLightmapCoords(TextureBinder.LIGHTMAP_UNIT, lightU / 1.0f, lightV / 1.0f);
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            // Bound before scrollBy so that the dispatcher draws with this texture.
            this.renderer.bindTexture(TileMap2.rootKey);
            dispatcher.scrollBy(mainHandItem, 1.0f);
            GlStateManager.popMatrix();
            // Rescale is switched off after the pop, matching the enableRescale made inside the
            // pushed matrix.
            GlStateManager.disableRescale();
        }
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
        this.renderCreatureItem((TargetingMob) livingEntity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
    }
}
