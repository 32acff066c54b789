package app.strings;

public interface RenderLayer {

	boolean shouldRender();

	void render(Entity3 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch, float scale, float partialTicks);

}
