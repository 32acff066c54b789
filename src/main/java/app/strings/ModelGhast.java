package app.strings;

/** The humanoid drawn for the giant (WitchRenderer scales it six times): both arms held out in front. */
public class ModelGhast extends RenderContext {
    public ModelGhast() {
        super(0.0F);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        float sway = MathHelper.sin(ageInTicks * 0.067F) * 0.05F;
        this.rightArm.rotateAngleX = -(float) Math.PI / 2.0F + sway;
        this.leftArm.rotateAngleX = -(float) Math.PI / 2.0F - sway;
        this.rightArm.rotateAngleY = -0.1F;
        this.leftArm.rotateAngleY = 0.1F;
    }
}
