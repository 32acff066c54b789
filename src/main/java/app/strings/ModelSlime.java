package app.strings;

/**
 * The small hopping animal with long ears: head, ears, body, four legs and a tail. The hind legs
 * kick back and the front legs reach forward through a jump (the entity's jump progress).
 */
public class ModelSlime extends ModelBase {
    public ModelPart head;
    public ModelPart rightEar;
    public ModelPart leftEar;
    public ModelPart body;
    public ModelPart rightHindLeg;
    public ModelPart leftHindLeg;
    public ModelPart rightFrontLeg;
    public ModelPart leftFrontLeg;
    public ModelPart tail;
    private float jump;

    public ModelSlime() {
        this.head = new ModelPart(this, 32, 0);
        this.head.addBox(-2.5F, -4.0F, -5.0F, 5, 4, 5);
        this.head.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.rightEar = new ModelPart(this, 52, 0);
        this.rightEar.addBox(-2.5F, -9.0F, -1.0F, 2, 5, 1);
        this.rightEar.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.leftEar = new ModelPart(this, 58, 0);
        this.leftEar.addBox(0.5F, -9.0F, -1.0F, 2, 5, 1);
        this.leftEar.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.body = new ModelPart(this, 0, 0);
        this.body.addBox(-3.0F, -2.0F, -10.0F, 6, 5, 10);
        this.body.setRotationPoint(0.0F, 19.0F, 8.0F);
        this.body.rotateAngleX = -0.34906584F;
        this.rightHindLeg = new ModelPart(this, 8, 15);
        this.rightHindLeg.addBox(-1.0F, 0.0F, -5.0F, 2, 1, 7);
        this.rightHindLeg.setRotationPoint(-3.0F, 23.0F, 4.0F);
        this.leftHindLeg = new ModelPart(this, 26, 15);
        this.leftHindLeg.addBox(-1.0F, 0.0F, -5.0F, 2, 1, 7);
        this.leftHindLeg.setRotationPoint(3.0F, 23.0F, 4.0F);
        this.rightFrontLeg = new ModelPart(this, 8, 24);
        this.rightFrontLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 7, 2);
        this.rightFrontLeg.setRotationPoint(-2.0F, 17.0F, -1.0F);
        this.leftFrontLeg = new ModelPart(this, 0, 24);
        this.leftFrontLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 7, 2);
        this.leftFrontLeg.setRotationPoint(2.0F, 17.0F, -1.0F);
        this.tail = new ModelPart(this, 52, 6);
        this.tail.addBox(-1.5F, -1.5F, 0.0F, 3, 3, 2);
        this.tail.setRotationPoint(0.0F, 20.0F, 7.0F);
        this.tail.rotateAngleX = -0.3490659F;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        if (this.isChild) {
            GlStateManager.pushMatrix();
            GlStateManager.scale(0.6F, 0.6F, 0.6F);
            GlStateManager.translate(0.0F, 16.0F * scale, 0.0F);
            this.head.renderPart(scale);
            this.rightEar.renderPart(scale);
            this.leftEar.renderPart(scale);
            GlStateManager.popMatrix();
            GlStateManager.pushMatrix();
            GlStateManager.scale(0.4F, 0.4F, 0.4F);
            GlStateManager.translate(0.0F, 36.0F * scale, 0.0F);
        } else {
            this.head.renderPart(scale);
            this.rightEar.renderPart(scale);
            this.leftEar.renderPart(scale);
            GlStateManager.pushMatrix();
        }
        this.body.renderPart(scale);
        this.rightHindLeg.renderPart(scale);
        this.leftHindLeg.renderPart(scale);
        this.rightFrontLeg.renderPart(scale);
        this.leftFrontLeg.renderPart(scale);
        this.tail.renderPart(scale);
        GlStateManager.popMatrix();
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        float yaw = netHeadYaw / 57.295776F;
        float pitch = headPitch / 57.295776F;
        this.head.rotateAngleX = pitch;
        this.head.rotateAngleY = yaw;
        this.rightEar.rotateAngleX = pitch;
        this.rightEar.rotateAngleY = yaw - 0.2617994F;
        this.leftEar.rotateAngleX = pitch;
        this.leftEar.rotateAngleY = yaw + 0.2617994F;
        float kick = MathHelper.sin(this.jump * (float) Math.PI);
        this.rightHindLeg.rotateAngleX = kick * 50.0F / 57.295776F;
        this.leftHindLeg.rotateAngleX = kick * 50.0F / 57.295776F;
        this.rightFrontLeg.rotateAngleX = (kick * -40.0F - 11.0F) / 57.295776F;
        this.leftFrontLeg.rotateAngleX = (kick * -40.0F - 11.0F) / 57.295776F;
    }

    @Override
    public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        this.jump = ((Cat) entity).getProgress(partialTicks);
    }
}
