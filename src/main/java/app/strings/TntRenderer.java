package app.strings;

/** A block of TNT about to blow: drawn from the block atlas, flashing white every few ticks. */
public class TntRenderer extends Renderer2 {
    public TntRenderer(EntityRenderManager manager) {
        super(manager);
        this.shadowSize = 0.5F;
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        BlockDispatcher blocks = GameClient.getInstance().getDispatcher();
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) x, (float) y + 0.5F, (float) z);
        this.bindEntityTexture(entity);
        GlStateManager.translate(-0.5F, -0.5F, 0.5F);
        blocks.renderBlockBrightness(Blocks.TNT.getDefaultState(), entity.getBrightness(partialTicks));
        GlStateManager.translate(0.0F, 0.0F, 1.0F);
        if (entity.ticksExisted / 5 % 2 == 0) {
            GlStateManager.disableTexture2D();
            GlStateManager.disableLighting();
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(770, 772);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 0.5F);
            GlStateManager.setTextureOffset(-3.0F, -3.0F);
            GlStateManager.enableLightmapTexture();
            blocks.renderBlockBrightness(Blocks.TNT.getDefaultState(), 1.0F);
            GlStateManager.setTextureOffset(0.0F, 0.0F);
            GlStateManager.disableLightmapTexture();
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.disableBlend();
            GlStateManager.enableLighting();
            GlStateManager.enableTexture2D();
        }
        GlStateManager.popMatrix();
        super.render(entity, x, y, z, yaw, partialTicks);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return TileMap2.rootKey;
    }
}
