/*
 * Contract for one entity render layer: doRenderLayer passes its arguments unchanged to render,
 * and shouldCombineTextures defaults to whatever shouldRender returns.
 */
package app.strings;

public interface RenderLayer {

	boolean shouldRender();

	void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
			float netHeadYaw, float headPitch, float scale);

	default boolean shouldCombineTextures() {
		return this.shouldRender();
	}

	default void doRenderLayer(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks,
			float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		this.render(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
	}
}
