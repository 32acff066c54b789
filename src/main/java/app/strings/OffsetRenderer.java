/*
 * Applies an offset to the entity's bounding box, using the gap between the render position and
 * the last tick position, inside a pushed matrix. It then defers to the base renderer and supplies
 * no texture.
 */
package app.strings;

public class OffsetRenderer extends Renderer2 {
	public OffsetRenderer(EntityRenderManager renderPipeline) {
		super(renderPipeline);
	}

	@Override
	public void render(Entity2 entity, double x, double y, double z, float partialTicks, float partialTicks2) {
		GlStateManager.pushMatrix();

		applyOffset(entity.getBoundingBox(), x - entity.lastTickPosX, y - entity.lastTickPosY, z - entity.lastTickPosZ);

		GlStateManager.popMatrix();

		super.render(entity, x, y, z, partialTicks, partialTicks2);
	}

	@Override
	protected ResourceIdentifier getTexture(Entity2 entity) {
		return null;
	}
}
