/*
 * Draws mushroom blocks on adult, visible chickens: two on the body and one that follows the head.
 * The generic render casts to EntityChicken and delegates to the typed overload, which binds the
 * texture through the owning renderer and isolates each block's transform with nested matrix
 * pushes.
 */
package app.strings;

public class ItemRenderLayer implements RenderLayer {

	private final ChickenRenderer renderer;

	public ItemRenderLayer(ChickenRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean shouldRender() {
		return true;
	}

	public void render(EntityChicken chicken, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, float scale, float partialTicks) {
		// This return comes before culling is enabled, so no GL state needs restoring.
		if (chicken.isChild() || chicken.isInvisible()) {
			return;
		}
		BlockDispatcher textureBinder = GameClient.getInstance().getBlockRenderer();
		this.renderer.bindTexture(TileMap2.rootKey);

		GlStateManager.enableCull();
		GlStateManager.pushMatrix();
		// This outer matrix is shared by both body blocks, and each block's own push and pop lets
		// the second start from here rather than from the first block's transform.
		GlStateManager.scale(1.0F, -1.0F, 1.0F);
		GlStateManager.translate(0.2F, 0.35F, 0.5F);
		GlStateManager.rotate(42.0F, 0.0F, 1.0F, 0.0F);
		GlStateManager.pushMatrix();
		GlStateManager.translate(-0.5F, -0.5F, 0.5F);
		textureBinder.renderBlockBrightness(Blocks.MUSHROOM.getDefaultState(), 1.0F);
		GlStateManager.popMatrix();
		GlStateManager.pushMatrix();
		GlStateManager.translate(0.1F, 0.0F, -0.6F);
		GlStateManager.rotate(42.0F, 0.0F, 1.0F, 0.0F);
		GlStateManager.translate(-0.5F, -0.5F, 0.5F);
		textureBinder.renderBlockBrightness(Blocks.MUSHROOM.getDefaultState(), 1.0F);
		GlStateManager.popMatrix();
		GlStateManager.popMatrix();
		// The outer matrix is popped first, so this block starts from the entity's transform and
		// applying the head part's transform makes it move with the head.
		GlStateManager.pushMatrix();
		((QuadrupedModel3) this.renderer.getRenderer()).head.renderTransformed(0.0625F);
		GlStateManager.scale(1.0F, -1.0F, 1.0F);
		GlStateManager.translate(0.0F, 0.7F, -0.2F);
		GlStateManager.rotate(12.0F, 0.0F, 1.0F, 0.0F);
		GlStateManager.translate(-0.5F, -0.5F, 0.5F);
		textureBinder.renderBlockBrightness(Blocks.MUSHROOM.getDefaultState(), 1.0F);
		GlStateManager.popMatrix();
		// This undoes the enableCull from the start of the method.
		GlStateManager.disableCull();
	}

	@Override
	public void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
					   float headPitch, float scale, float partialTicks) {
		this.render((EntityChicken) entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale,
				partialTicks);
	}
}
