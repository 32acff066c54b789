/*
 * Draws a fused entity through the superclass renderer, first swelling it in the last ticks before
 * the fuse runs out and then, in alternating five-tick spans, overlaying a translucent fire block.
 * A fuse of -1 or lower skips both effects; the partial tick n smooths the countdown between game
 * ticks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class BubbleRenderer extends LayerRenderer
{
    private static final long PULSE_SEED;
    public static boolean checksDisabled;

    static {
        PULSE_SEED = Bootstrap3.create(0xc6c7ca3de7aaf605L, 0x3937dc756d54bcc8L, MethodHandles.lookup().lookupClass()).scale(0xb1df2634fb9aL);
    }
    
    public BubbleRenderer(final EntityRenderManager renderManager) {
        super(renderManager);
    }

    @Override
    protected void renderItem(final Creature2 vehicleEntity, final float n, final BlockState blockState) {
        this.renderLayer((Boat2)vehicleEntity, n, blockState);
    }
    
    protected void renderLayer(final Boat2 boat2, final float n, final BlockState blockState) {
        final long key = BubbleRenderer.PULSE_SEED ^ 0x58737c3e969fL;
        final int fuse = boat2.getFuse();
        int n3 = fuse;
        int n4 = -1;
        if (n3 > n4) {
            if (BubbleRenderer.checksDisabled) {
                throw null;
            }
            // remaining is fuse - n + 1 ticks; with fuse 4 and n 0.5 it is 4.5.
            final float remaining = fuse - n + 1.0f;
            if (BubbleRenderer.checksDisabled) {
                throw null;
            }
            if (remaining < 10.0f) {
                if (BubbleRenderer.checksDisabled) {
                    throw null;
                }
                // For remaining 4.5 the clamp gives 0.55, its fourth power about 0.0915 and the
                // scale about 1.027; the scale rises toward 1.3 as remaining reaches 0.
                final float clamped = MathHelper.clampFloat(1.0f - (fuse - n + 1.0f) / 10.0f, 0.0f, 1.0f);
                final float squared = clamped * clamped;
                final float scale = 1.0f + squared * squared * 0.3f;
                // The scale goes onto the current matrix before super.renderItem, so the entity
                // itself is drawn enlarged.
                GlStateManager.scale(scale, scale, scale);
            }
        }
        super.renderItem(boat2, n, blockState);
        n3 = fuse;
        n4 = -1;
        if (n3 <= n4) {
            return;
        }
        if (BubbleRenderer.checksDisabled) {
            throw null;
        }
        n3 = fuse / 5;
        n4 = 2;
        if (BubbleRenderer.checksDisabled) {
            throw null;
        }
        // fuse / 5 % 2 is 0 for fuses 0 to 4, 10 to 14 and so on, so the overlay blinks in
        // five-tick blocks.
        if (n3 % n4 == 0) {
            final BlockDispatcher textureBinder = GameClient.getRenderEngine().getBlockRenderer();
            GlStateManager.enableBlend();
            GlStateManager.defaultBlendFunc();
            GlStateManager.disableLighting();
            GlStateManager.setBlendFactors(770, 772);
            // Alpha fades with the countdown as 0.8 * (1 - remaining / 100), about 0.764 for
            // remaining 4.5.
            GlStateManager.setColor(1.0f, 1.0f, 1.0f, 0.8f * (1.0f - (fuse - n + 1.0f) / 100.0f));
            GlStateManager.pushMatrix();
            textureBinder.renderBlockBrightness(Blocks.FIRE.getDefaultState(), 1.0f);
            GlStateManager.popMatrix();
            // Colour, lighting and blending are reset so later draws are not tinted or blended.
            GlStateManager.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GlStateManager.enableLighting();
            GlStateManager.disableBlend();
            GlStateManager.restoreAlpha();
        }
    }
}
