/*
 * Draws a green, camera-facing square textured with the arrow item's particle icon, scaled
 * uniformly by the size given at construction.
 */
package app.strings;

public class QuadRenderer extends Renderer2<BaseEntity> {
	private float size;
	
	public QuadRenderer(EntityRenderManager renderPipeline, float size) {
		super(renderPipeline);
		
		this.size = size;
	}
	
	@Override
	protected ResourceIdentifier getTexture(final BaseEntity entity) {
		return TileMap2.rootKey;
	}
	
	@Override
    public void render(BaseEntity entity, double x, double y, double z, float rotation, float partialTicks) {
        GlStateManager.pushMatrix();
        
        bindEntityTexture(entity);
        
        GlStateManager.translate((float)x, (float)y, (float)z);
        GlStateManager.enableRescaleNormal();
        // Dividing by 1.0 leaves size unchanged, so a size of 2 doubles the quad.
        GlStateManager.scale(size / 1.0f, size / 1.0f, size / 1.0f);
        
        TileLayer icon = GameClient.getInstance().getItemRenderer().getParticleIcon(Items.ARROW, 0);
        
        Tessellator mesh = Tessellator.getDefault();
        BufferBuilder data = mesh.getData();
        
        float u = icon.getLeft();
        float u2 = icon.getTop();
        float v = icon.getRight();
        float v2 = icon.getBottom();
        float width = 1.0f;
        float halfWidth = 0.5F;
        float quarterHeight = 0.25F;
        // Turning by 180 minus the viewer's yaw, then by the negated pitch, keeps the quad facing
        // the camera.
        GlStateManager.rotate(180.0F - this.renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(-this.renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
        
        data.beginDefault();
        data.setColor(0, 1, 0);
        // Corners run bottom-left, bottom-right, top-right, top-left over a one-unit square
        // spanning x -0.5..0.5 and y -0.25..0.75. Left corners take u, right ones u2, lower ones
        // v2 and upper ones v.
        data.addTexturedQuad((0.0F - halfWidth), (0.0F - quarterHeight), 0, u, v2);
        data.addTexturedQuad((width - halfWidth), (0.0F - quarterHeight), 0, u2, v2);
        data.addTexturedQuad((width - halfWidth), (1.0F - quarterHeight), 0, u2, v);
        data.addTexturedQuad((0.0F - halfWidth), (1.0F - quarterHeight), 0, u, v);

        mesh.process();
        
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
        
        super.render(entity, x, y, z, rotation, partialTicks);
    }
}
