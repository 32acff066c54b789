/*
 * Builds the golem's six boxes once, then poses them each frame. setRotationAngles turns the head
 * toward the look angles and swings the legs opposite each other. renderExtra sets both arms from
 * the entity's attack counter or variant, else from the walk. The swing triangle wave drives every
 * one of these motions.
 */
package app.strings;

/**
 * The iron golem: head, body, two long arms and two legs. The arms swing back when it attacks
 * (the golem's counter) and the right one holds still while it offers its flower (its variant).
 */
public class FlyingModel extends ModelBase {
    public ModelPart head;
    public ModelPart body;
    public ModelPart rightWing;
    public ModelPart leftWing;
    public ModelPart rightLeg;
    public ModelPart leftLeg;

    public FlyingModel() {
        this(0.0F);
    }

    public FlyingModel(float inflate) {
        this.head = new ModelPart(this, 0, 0);
        this.head.addCube(-4.0F, -12.0F, -5.5F, 8, 10, 8, inflate);
        this.head.setRotationPoint(0.0F, -7.0F, -2.0F);
        this.body = new ModelPart(this, 0, 40);
        this.body.addCube(-9.0F, -2.0F, -6.0F, 18, 12, 11, inflate);
        this.body.setRotationPoint(0.0F, -7.0F, 0.0F);
        this.rightWing = new ModelPart(this, 60, 21);
        this.rightWing.addCube(-13.0F, -2.5F, -3.0F, 4, 30, 6, inflate);
        this.rightWing.setRotationPoint(0.0F, -7.0F, 0.0F);
        this.leftWing = new ModelPart(this, 60, 58);
        this.leftWing.addCube(9.0F, -2.5F, -3.0F, 4, 30, 6, inflate);
        this.leftWing.setRotationPoint(0.0F, -7.0F, 0.0F);
        this.rightLeg = new ModelPart(this, 37, 0);
        this.rightLeg.addCube(-3.5F, -3.0F, -3.0F, 6, 16, 5, inflate);
        this.rightLeg.setRotationPoint(-4.0F, 11.0F, 0.0F);
        this.leftLeg = new ModelPart(this, 60, 0);
        this.leftLeg.mirror = true;
        this.leftLeg.addCube(-3.5F, -3.0F, -3.0F, 6, 16, 5, inflate);
        this.leftLeg.setRotationPoint(5.0F, 11.0F, 0.0F);
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Head and legs are posed here before drawing, but the arms keep whatever angles
        // renderExtra last gave them.
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.head.renderPart(scale);
        this.body.renderPart(scale);
        this.leftLeg.renderPart(scale);
        this.rightLeg.renderPart(scale);
        this.rightWing.renderPart(scale);
        this.leftWing.renderPart(scale);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        // Dividing by 57.295776, which is 180/π, turns degrees into the radians the parts use.
        this.head.rotateAngleY = netHeadYaw / 57.295776F;
        this.head.rotateAngleX = headPitch / 57.295776F;
        // Both legs share one wave with opposite signs, so as one goes forward the other goes
        // back, scaled by how fast the entity walks.
        this.leftLeg.rotateAngleX = -1.5F * this.swing(limbSwing, 13.0F) * limbSwingAmount;
        this.rightLeg.rotateAngleX = 1.5F * this.swing(limbSwing, 13.0F) * limbSwingAmount;
        this.leftLeg.rotateAngleY = 0.0F;
        this.rightLeg.rotateAngleY = 0.0F;
    }

    @Override
    public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        EntityBat golem = (EntityBat) entity;
        int attack = golem.getCounter();
        if (attack > 0) {
            // Subtracting partialTicks lets the counter fall smoothly between ticks, so both arms
            // sweep together from raised toward rest.
            this.rightWing.rotateAngleX = -2.0F + 1.5F * this.swing(attack - partialTicks, 10.0F);
            this.leftWing.rotateAngleX = -2.0F + 1.5F * this.swing(attack - partialTicks, 10.0F);
        } else if (golem.getVariant() > 0) {
            // The left arm rests while the right one holds near -0.8 with a slow, barely visible
            // sway.
            this.rightWing.rotateAngleX = -0.8F + 0.025F * this.swing(golem.getVariant(), 70.0F);
            this.leftWing.rotateAngleX = 0.0F;
        } else {
            // Walking arms swing opposite each other around a slight -0.2 lean.
            this.rightWing.rotateAngleX = (-0.2F + 1.5F * this.swing(limbSwing, 13.0F)) * limbSwingAmount;
            this.leftWing.rotateAngleX = (-0.2F - 1.5F * this.swing(limbSwing, 13.0F)) * limbSwingAmount;
        }
    }

    // A triangle wave between -1 and 1 over the given period.
    private float swing(float time, float period) {
        // With period 10: time 0 gives (5-2.5)/2.5 = 1, time 2.5 gives 0, and time 5 gives
        // (0-2.5)/2.5 = -1.
        return (Math.abs(time % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
    }
}
