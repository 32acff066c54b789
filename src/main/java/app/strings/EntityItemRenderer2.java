/*
 * Draws the item a SpawnerMob holds, anchored to the leftLeg part of the renderer's model and then
 * handed to the client's item renderer with the THIRD_PERSON display transform. render casts the
 * entity and delegates to renderFallingItem, which reads Flags.getRenderFlags() once and lets that
 * value decide which setup runs. At zero, the method checks for a held item, resets the colour,
 * pushes a matrix and picks one transform by item kind. Otherwise those steps are skipped and the
 * generic branch is taken. Every call that gets past the first block ends with the same two
 * rotations, the draw and popMatrix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EntityItemRenderer2 implements RenderLayer
{
    /**
     * Supplies the model used as the anchor, and is also told onRenderComplete during the generic
     * item transform.
     */
    private final LivingEntityRenderer renderer;
    /**
     * Computed once at class load from Bootstrap3.create(...).scale(...) with this class as the
     * lookup class; renderFallingItem derives a local value from it.
     */
    private static final long  seed     = Bootstrap3.create(0xda42b662d155f376L ^ 0x8f6e00b7c72d28f3L, 0xf1d22d614cc82fe4L ^ 0xfa0ff3daadc77ae0L, MethodHandles.lookup().lookupClass()).scale(0xae9d014fc430565L ^ 0xae91f48bdd0aafbL);
    
    public EntityItemRenderer2(final LivingEntityRenderer renderer)
    {
        this.renderer = renderer;
    }
    
    @Override
    public boolean shouldRender()
    {
        // Returns false for every instance.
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
        // Throws ClassCastException if this layer is given an entity that is not a SpawnerMob.
        this.renderFallingItem((SpawnerMob) livingEntity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
    }
    
    public void renderFallingItem(final SpawnerMob spawnerMob,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        final long n = EntityItemRenderer2.seed ^ (0x17f5b3f168acd0baL ^ 0x17f5eb01c0da687fL);
        // Read once so that every branch below tests the same value within this call.
        final int renderFlags = Flags.getRenderFlags();
        final ItemStack itemStack = spawnerMob.getHeldItem();
        // The null check, colour reset and pushMatrix happen only when the flags are zero; the
        // popMatrix at the end runs whichever way this test goes.
        if (renderFlags == 0)
        {
            if (itemStack == null)
            {
                return;
            }
            GlStateManager.color(1.0f, 1.0f, 1.0f);
            GlStateManager.pushMatrix();
            GlStateManager.enableRescale();
        }
        ModelBase model = this.renderer.getRenderer();
        if (renderFlags == 0)
        {
            // When showModel is set, the item is first raised by 0.625, tilted 20 degrees about X
            // and halved in size.
            if (model.showModel)
            {
                GlStateManager.translate(0.0f, 0.625f, 0.0f);
                GlStateManager.rotate(-20.0f, -1.0f, 0.0f, 0.0f);
                final float n2 = 0.5f;
                GlStateManager.scale(n2, n2, n2);
            }
            model = this.renderer.getRenderer();
        }
        ((TorsoModel) model).leftLeg.postRender(0.0625f);
        // In sixteenths this is an offset of -1, 8.5 and 3.5.
        GlStateManager.translate(-0.0625f, 0.53125f, 0.21875f);
        final Item item = itemStack.getItem();
        final GameClient instance = GameClient.getInstance();
        // Only with zero flags: a block item whose block the dispatcher reports as passable for
        // this metadata is turned 45 degrees and drawn at 0.375 scale, with Y flipped.
        if (renderFlags == 0 && item instanceof BlockItem
                && instance.getDispatcher().isPassable(Block.getBlockFromItem(item), itemStack.getMetadata()))
        {
            GlStateManager.translate(0.0f, 0.1875f, -0.3125f);
            GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
            final float n3 = 0.375f;
            GlStateManager.scale(n3, -n3, n3);
        }
        else if (renderFlags == 0 && item == Items.FALLBACK)
        {
            GlStateManager.translate(0.0f, 0.125f, 0.3125f);
            GlStateManager.rotate(-20.0f, 0.0f, 1.0f, 0.0f);
            final float n4 = 0.625f;
            GlStateManager.scale(n4, -n4, n4);
            GlStateManager.rotate(-100.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
        }
        else
        {
            // With zero flags, done alone picks the pose: true runs only the first block below and
            // false only the second.
            final boolean done = item.isDone2();
            // With the render flag set both transforms below are applied
            if (renderFlags != 0 || done)
            {
                // With zero flags, the 180-degree flip depends on isFullBlock; with flags set, it
                // depends on done instead.
                if (renderFlags != 0 ? done : item.isFullBlock())
                {
                    GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
                    GlStateManager.translate(0.0f, -0.125f, 0.0f);
                }
                this.renderer.onRenderComplete();
                final float n5 = 0.625f;
                GlStateManager.scale(n5, -n5, n5);
                GlStateManager.rotate(-100.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
            }
            if (renderFlags != 0 || !done)
            {
                GlStateManager.translate(0.25f, 0.1875f, -0.1875f);
                final float n6 = 0.375f;
                GlStateManager.scale(n6, n6, n6);
                GlStateManager.rotate(60.0f, 0.0f, 0.0f, 1.0f);
                GlStateManager.rotate(-90.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(20.0f, 0.0f, 0.0f, 1.0f);
            }
        }
        // These rotations are applied after whichever pose was chosen, so they compose on top of
        // it.
        GlStateManager.rotate(-15.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(40.0f, 0.0f, 0.0f, 1.0f);
        instance.getItemRenderer().renderItem(itemStack, spawnerMob, ItemTransforms.DisplayTransform.THIRD_PERSON);
        // Pops the matrix pushed in the zero-flag setup.
        GlStateManager.popMatrix();
    }
}
