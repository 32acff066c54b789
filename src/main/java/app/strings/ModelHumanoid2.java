/*
 * Builds seven flat or thin parts: head, body, wing, two arms and two legs. render first sets
 * rotation angles from its arguments and then draws every part. setRotationAngles gets one shared
 * angle from time and openness, then uses it for the Y rotations of all parts except the wing and
 * for the pivot X of the arms and legs.
 */
package app.strings;

public class ModelHumanoid2 extends ModelBase {
    public ModelPart wing;
    public ModelPart rightArm;
    public ModelPart leftLeg;
    public ModelPart leftArm;
    public static boolean assertionsDisabled;
    public ModelPart head = new ModelPart(this).setTextureOffset(0, 0).addBox(-6.0F, -5.0F, 0.0F, 6, 10, 0);
    public ModelPart body = new ModelPart(this).setTextureOffset(16, 0).addBox(0.0F, -5.0F, 0.0F, 6, 10, 0);
    public ModelPart rightLeg;

    public ModelHumanoid2() {
        this.head.setRotationPoint(0.0F, 0.0F, -1.0F);
        this.body.setRotationPoint(0.0F, 0.0F, 1.0F);
        // Both arm boxes are one unit deep. The left arm spans z -0.99 to 0.01 and the right arm z
        // -0.01 to 0.99.
        this.leftArm = new ModelPart(this).setTextureOffset(0, 10).addBox(0.0F, -4.0F, -0.99F, 5, 8, 1);
        this.rightArm = new ModelPart(this).setTextureOffset(12, 10).addBox(0.0F, -4.0F, -0.01F, 5, 8, 1);
        this.leftLeg = new ModelPart(this).setTextureOffset(24, 10).addBox(0.0F, -4.0F, 0.0F, 5, 8, 0);
        this.rightLeg = new ModelPart(this).setTextureOffset(24, 10).addBox(0.0F, -4.0F, 0.0F, 5, 8, 0);
        this.wing = new ModelPart(this).setTextureOffset(12, 0).addBox(-1.0F, -5.0F, 0.0F, 2, 10, 0);
        // The wing is turned a quarter turn (pi/2) about Y. setRotationAngles never changes it.
        this.wing.rotateAngleY = 1.5707964F;

    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Arguments are passed in order, so limbSwing becomes time, limbSwingAmount leftFlip,
        // ageInTicks rightFlip and netHeadYaw openness.
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.head.renderPart(scale);
        this.body.renderPart(scale);
        this.wing.renderPart(scale);
        this.leftArm.renderPart(scale);
        this.rightArm.renderPart(scale);
        this.leftLeg.renderPart(scale);
        this.rightLeg.renderPart(scale);

    }

    @Override
    public void setRotationAngles(float time, float leftFlip, float rightFlip, float openness, float headPitch, float scale, Entity2 entity) {
        // For example, openness 1 with a sine of 0 gives an angle of 1.25. The head then sits at
        // pi + 1.25 and the body at -1.25.
        float angle = (MathHelper.fastSin(time * 0.02F) * 0.1F + 1.25F) * openness;
        this.head.rotateAngleY = 3.1415927F + angle;
        this.body.rotateAngleY = -angle;
        this.leftArm.rotateAngleY = angle;
        this.rightArm.rotateAngleY = -angle;
        // A flip of 0 gives +angle, 1 gives -angle and 0.5 gives 0.
        this.leftLeg.rotateAngleY = angle - angle * 2.0F * leftFlip;
        this.rightLeg.rotateAngleY = angle - angle * 2.0F * rightFlip;
        this.leftArm.rotationPointX = MathHelper.fastSin(angle);
        this.rightArm.rotationPointX = MathHelper.fastSin(angle);
        this.leftLeg.rotationPointX = MathHelper.fastSin(angle);
        this.rightLeg.rotationPointX = MathHelper.fastSin(angle);
    }

}
