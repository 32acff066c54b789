/*
 * Draws a fire block at the entity's position, swelling it during the first ten ticks of the
 * entity's age and, in alternating five-tick spans, adding a blended translucent fire pass before
 * handing off to the superclass render. All transforms lie between one pushMatrix and popMatrix,
 * so none of them carries into super.render; the partial tick n5 smooths the age between game
 * ticks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class HurtPulseRenderer extends Renderer2
{
    public static boolean checksDisabled;
    private static final long ANIM_SEED;

    static {
        ANIM_SEED = Bootstrap3.create(0x55d251fd2d62605eL, 0x679764ebef410789L, MethodHandles.lookup().lookupClass()).scale(0x752218bdc87cL);
    }

    @Override
    public void render(final Entity2 entity2, final double n, final double n2, final double n3, final float n4, final float n5) {
        this.renderPulse((DroppedItemEntity)entity2, n, n2, n3, n4, n5);
    }
    
    public HurtPulseRenderer(final EntityRenderManager renderManager) {
        super(renderManager);
        this.shadowSize = 0.5f;
    }
    
    protected ResourceIdentifier getTexture(final DroppedItemEntity fireballState) {
        return TileMap2.rootKey;
    }
    
    public void renderPulse(final DroppedItemEntity fireballState, final double n, final double n2, final double n3, final float n4, final float n5) {
        final long key = HurtPulseRenderer.ANIM_SEED ^ 0x7b0559158c7aL;
        GlStateManager.pushMatrix();
        // Lifts the drawing origin half a block above the entity position.
        GlStateManager.translate((float)n, (float)n2 + 0.5f, (float)n3);
        float n8 = fireballState.age - n5 + 1.0f;
        float n9 = 10.0f;
        if (n8 < n9) {
            if (HurtPulseRenderer.checksDisabled) {
                throw null;
            }
            // With age 0 and n5 0.5 the value is 0.5, the clamp gives 0.95, its fourth power about
            // 0.815 and the scale about 1.244; from age 10 on no scaling happens.
            final float clamped = MathHelper.clampFloat(1.0f - (fireballState.age - n5 + 1.0f) / 10.0f, 0.0f, 1.0f);
            final float n11 = clamped * clamped;
            final float n10 = 1.0f + n11 * n11 * 0.3f;
            GlStateManager.scale(n10, n10, n10);
        }
        // Overlay alpha is 0.8 * (1 - (age - n5 + 1) / 100), about 0.796 for age 0 and n5 0.5.
        n8 = 1.0f - (fireballState.age - n5 + 1.0f) / 100.0f;
        n9 = 0.8f;
        final float n12 = n8 * n9;
        this.bindEntityTexture(fireballState);
        GlStateManager.translate(-0.5f, -0.5f, 0.5f);
        final BlockDispatcher textureBinder = GameClient.getRenderEngine().getBlockRenderer();
        // The first pass uses the entity's own brightness at this partial tick.
        textureBinder.renderBlockBrightness(Blocks.FIRE.getDefaultState(), fireballState.getBrightness(n5));
        GlStateManager.translate(0.0f, 0.0f, 1.0f);
        // age / 5 % 2 is 0 for ages 0 to 4, 10 to 14 and so on, so the overlay blinks in five-tick
        // blocks.
        if (fireballState.age / 5 % 2 == 0) {
            if (HurtPulseRenderer.checksDisabled) {
                throw null;
            }
            GlStateManager.enableBlend();
            GlStateManager.defaultBlendFunc();
            GlStateManager.disableLighting();
            GlStateManager.setBlendFactors(770, 772);
            GlStateManager.setColor(1.0f, 1.0f, 1.0f, n12);
            // A negative polygon offset biases the overlay's depth toward the viewer; it is reset
            // and disabled right after so later geometry is not shifted.
            GlStateManager.polygonOffset(-3.0f, -3.0f);
            GlStateManager.enablePolygonOffset();
            textureBinder.renderBlockBrightness(Blocks.FIRE.getDefaultState(), 1.0f);
            GlStateManager.polygonOffset(0.0f, 0.0f);
            GlStateManager.disablePolygonOffset();
            GlStateManager.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GlStateManager.enableLighting();
            GlStateManager.disableBlend();
            GlStateManager.restoreAlpha();
            if (HurtPulseRenderer.checksDisabled) {
                throw null;
            }
        }
        // Pops before super.render so the superclass draws with the caller's matrix.
        GlStateManager.popMatrix();
        super.render(fireballState, n, n2, n3, n4, n5);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        return this.getTexture((DroppedItemEntity)entity2);
    }
}
