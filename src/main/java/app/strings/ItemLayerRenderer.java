/*
 * Extends the block step of LayerRenderer for Minion entities: the generic renderItem casts its
 * entity to Minion and delegates. The delegate draws the block through LayerRenderer and then,
 * only when the block state's factory is Blocks.CONTROLLER, renders the entity's controller item
 * stack at the entity's position.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemLayerRenderer extends LayerRenderer
{
    private static final long key = Bootstrap3.create(0xc7c0282cb2525033L ^ 0xaca96864a50fc19fL, 0xef39f21d24d0e56fL ^ 0xb31e7db19f1c37a0L, MethodHandles.lookup().lookupClass()).derive(0xd1242ea91d395cd7L ^ 0xd1248e106fbc409aL);
    public static boolean assertionsDisabled;

    public ItemLayerRenderer(EntityRenderManager renderManager){
        super(renderManager);
    }

    @Override
    protected void renderItem(Creature2 entity, float partialTicks, BlockState state) {
        this.renderItem((Minion) entity, partialTicks, state);
    }

    private static PayloadException unwrap(PayloadException failure) {
        return failure;
    }

    protected void renderItem(Minion entity, float partialTicks, BlockState state) {
        long seed = key ^ (0xf0bfdae445dab4d7L ^ 0xf0bfcbabb278a4d2L);

        try {
            // This calls LayerRenderer's Creature2 version, so the block is drawn before the
            // controller check.
            super.renderItem(entity, partialTicks, state);
            if(state.getFactory() != Blocks.CONTROLLER) {
                return;
            }
            HeldItemRenderer4.renderItemStack(entity.getController(), entity.posX, entity.posY, entity.posZ, partialTicks);
        } catch (PayloadException failure) {
            // unwrap returns its argument, so the PayloadException propagates unchanged.
            throw unwrap(failure);
        }

        if (assertionsDisabled) {
            throw null;
        }
    }
}
