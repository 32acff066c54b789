/*
 * Draws a single 8-unit cube pivoted at the origin that turns to follow head yaw and pitch; render
 * applies those angles through setRotationAngles before drawing the cube.
 */
package app.strings;

public class ModelSegment extends ModelBase {
	public ModelPart body;

	@Override

	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		body.renderPart(scale);
	}

	public ModelSegment(int u, int v, int x, int y) {
		// x and y go into the model's texture offset fields, while u and v place the body's own
		// texture region.
		textureOffsetX = x;
		textureOffsetY = y;

		body = new ModelPart(this, u, v);
		body.addBoxF(-4.0F, -8.0F, -4.0F, 889394626 ^ 889394634, -295211951 ^ -295211943, -1887331991 ^ -1887331999, 0.0F);
		body.setRotationPoint(0.0F, 0.0F, 0.0F);
	}

	public ModelSegment() {
		this(122746270 ^ 122746270, 900115386 ^ 900115353, -1993751426 ^ -1993751490, 947330359 ^ 947330423);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
		super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		// Dividing by 57.295776, which is 180/π, converts the incoming degrees to radians.
		body.rotateAngleY = netHeadYaw / 57.295776f;
		body.rotateAngleX = headPitch / 57.295776f;
	}
}
