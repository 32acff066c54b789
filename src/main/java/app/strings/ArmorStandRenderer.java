/*
 * Takes the moved state from the tween tile entity and renders that block's model at its own world
 * position into the tessellator buffer, with blending on and face culling off, restoring both
 * afterwards.
 */
package app.strings;

/**
 * The block a piston is moving (TweenAnimation): drawn from the block atlas with the world's
 * light, shifted along the piston's facing by how far the move has come.
 */
public class ArmorStandRenderer extends AbstractRenderer {
    @Override
    public void render(TileEntity entity, double x, double y, double z, float partialTicks, int destroyStage) {
        TweenAnimation piston = (TweenAnimation) entity;
        Table state = piston.getMovedState();
        World world = piston.getWorld();
        BlockPos pos = piston.getPosition();
        // Nothing is drawn without a state, world or position, or when the moved block is air.
        if (state == null || world == null || pos == null || state.getBlock() == Blocks.AIR) {
            return;
        }
        Tessellator tessellator = Tessellator.getDefault();
        BufferBuilder data = tessellator.getData();
        this.bindTexture(TileMap2.rootKey);
        Lighting.disableStandardLighting();
        GlStateManager.blendFunc(770, 771);
        GlStateManager.enableBlend();
        GlStateManager.disableCull();
        data.beginDefault();
        data.setAttributes(StateRegistry.primary);
        // renderBlock emits world coordinates, so the offset cancels pos and adds the camera
        // offset and the tween's partial-tick shift.
        data.setOffset(x - pos.getX() + piston.getOffsetX(partialTicks), y - pos.getY() + piston.getOffsetY(partialTicks), z - pos.getZ() + piston.getOffsetZ(partialTicks));
        EventDispatcher dispatcher = GameClient.getInstance().getEventDispatcher();
        Resolver2 model = dispatcher.resolveRequest(state, world, null);
        dispatcher.getDispatcher().renderBlock(world, model, state, pos, data, false);
        // Cleared before drawing so later users of the buffer are not shifted.
        data.setOffset(0.0D, 0.0D, 0.0D);
        tessellator.process();
        GlStateManager.enableCull();
        GlStateManager.disableBlend();
        Lighting.enableStandardLighting();
    }
}
