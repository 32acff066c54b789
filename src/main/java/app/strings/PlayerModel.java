/*
 * Builds a humanoid model out of seven box parts and poses it each frame. render first sets joint
 * angles from the walk and look inputs, then draws six of the parts. The headwear part is built
 * here but render never draws it.
 */
package app.strings;

public class PlayerModel extends ModelBase {

   public ModelPart leftArm;
   public ModelPart rightArm;
   public ModelPart body;
   public ModelPart headwear;
   public ModelPart head;
   public ModelPart rightLeg;
   public ModelPart leftLeg;


   public PlayerModel() {
      // An expand of zero keeps every box at its listed size.
      this(0.0F);
   }

   public PlayerModel(float expand) {
      // Every pivot is pushed down by yOffset, so the legs and arms pivot at 12 + 6 = 18.
      int yOffset = 6;
      head = new ModelPart(this, 0, 0);
      head.addBoxF(-4.0F, -8.0F, -4.0F, 8, 8, 8, expand);
      head.setRotationPoint(0.0F, yOffset, 0.0F);
      headwear = new ModelPart(this, 32, 0);
      // Headwear uses the head's box grown by a further 0.5, so it sits just outside the head, and
      // it reads texture from offset 32,0.
      headwear.addBoxF(-4.0F, -8.0F, -4.0F, 8, 8, 8, expand + 0.5F);
      headwear.setRotationPoint(0.0F, yOffset, 0.0F);
      body = new ModelPart(this, 16, 16);
      body.addBoxF(-4.0F, 0.0F, -2.0F, 8, 12, 4, expand);
      body.setRotationPoint(0.0F, yOffset, 0.0F);
      rightLeg = new ModelPart(this, 0, 16);
      rightLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, expand);
      rightLeg.setRotationPoint(-2.0F, 12 + yOffset, 4.0F);
      leftLeg = new ModelPart(this, 0, 16);
      leftLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, expand);
      leftLeg.setRotationPoint(2.0F, 12 + yOffset, 4.0F);
      rightArm = new ModelPart(this, 0, 16);
      rightArm.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, expand);
      rightArm.setRotationPoint(-2.0F, 12 + yOffset, -4.0F);
      leftArm = new ModelPart(this, 0, 16);
      leftArm.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, expand);
      leftArm.setRotationPoint(2.0F, 12 + yOffset, -4.0F);
   }

   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // Angles are set before any part is drawn, so each part renders with this frame's pose.
      setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      head.renderPart(scale);
      body.renderPart(scale);
      rightLeg.renderPart(scale);
      leftLeg.renderPart(scale);
      rightArm.renderPart(scale);
      leftArm.renderPart(scale);
   }

   @Override
   public void setRotationAngles(
         float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      // Dividing by 57.295776 turns degrees into radians; a yaw of 90 gives about 1.5708.
      head.rotateAngleY = netHeadYaw / 57.295776F;
      head.rotateAngleX = headPitch / 57.295776F;
      // The right leg and left arm share a phase, and the left leg and right arm are offset by pi,
      // so opposite limbs swing apart with an amplitude of 1.4 times limbSwingAmount. If fastCos
      // behaves as a cosine, limbSwing 0 and amount 1 give the right leg 1.4 and the left leg
      // -1.4. An amount of 0 keeps all four limbs straight.
      rightLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
      leftLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
      rightArm.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
      leftArm.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
   }

}
