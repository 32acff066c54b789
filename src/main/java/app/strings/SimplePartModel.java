/*
 * Builds one textured box, 6 by 8 by 6 units, and draws it turned by the entity's head angles.
 * render sets the angles before drawing, so the box always follows the latest yaw and pitch passed
 * in.
 */
package app.strings;

/** One small box: the knot of a leash tied to a fence, turned with the entity. */
public class SimplePartModel extends ModelBase {
    public ModelPart knot;

    public SimplePartModel() {
        this(0, 0, 32, 32);
    }

    public SimplePartModel(int textureX, int textureY, int textureWidth, int textureHeight) {
        this.knot = new ModelPart(this, textureX, textureY);
        this.knot.setTextureSize(textureWidth, textureHeight);
        // The box spans -3 to 3 on x and z and -6 to 2 on y, so it sits mostly above its pivot at
        // the origin.
        this.knot.addCube(-3.0F, -6.0F, -3.0F, 6, 8, 6, 0.0F);
        this.knot.setRotationPoint(0.0F, 0.0F, 0.0F);
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.knot.renderPart(scale);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        // Dividing by about 57.3 turns degrees into radians: a yaw of 90 gives about 1.571.
        this.knot.rotateAngleY = netHeadYaw / 57.295776F;
        this.knot.rotateAngleX = headPitch / 57.295776F;
    }
}
