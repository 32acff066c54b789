package app.strings;

/**
 * The standing two-legged body that players, armour and humanoid mobs share: head with its outer
 * layer, body, two arms and two legs, laid out on the usual 64 by 32 skin. It walks, looks where
 * the head turns, crouches, rides, holds items out and swings its right arm.
 */
public class QuadrupedModel extends ModelBase {
   public ModelPart head;
   public ModelPart headwear;
   public ModelPart body;
   public ModelPart rightArm;
   public ModelPart leftArm;
   public ModelPart rightLeg;
   public ModelPart leftLeg;
   public boolean crouching;
   public boolean aiming;
   /** 0: empty hand; 1: holds an item; 3: blocks with it. */
   public int heldItemPose;
   public int offhandPose;

   public QuadrupedModel() {
      this(0.0F);
   }

   public QuadrupedModel(float inflate) {
      this(inflate, 0.0F, 64, 32);
   }

   public QuadrupedModel(float inflate, float offsetY, int textureWidth, int textureHeight) {
      // ModelPart takes its texture size from these two fields of its owner.
      this.textureOffsetX = textureWidth;
      this.textureOffsetY = textureHeight;
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-4.0F, -8.0F, -4.0F, 8, 8, 8, inflate);
      this.head.setRotationPoint(0.0F, offsetY, 0.0F);
      this.headwear = new ModelPart(this, 32, 0);
      this.headwear.addBoxF(-4.0F, -8.0F, -4.0F, 8, 8, 8, inflate + 0.5F);
      this.headwear.setRotationPoint(0.0F, offsetY, 0.0F);
      this.body = new ModelPart(this, 16, 16);
      this.body.addBoxF(-4.0F, 0.0F, -2.0F, 8, 12, 4, inflate);
      this.body.setRotationPoint(0.0F, offsetY, 0.0F);
      this.rightArm = new ModelPart(this, 40, 16);
      this.rightArm.addBoxF(-3.0F, -2.0F, -2.0F, 4, 12, 4, inflate);
      this.rightArm.setRotationPoint(-5.0F, 2.0F + offsetY, 0.0F);
      this.leftArm = new ModelPart(this, 40, 16);
      this.leftArm.mirror = true;
      this.leftArm.addBoxF(-1.0F, -2.0F, -2.0F, 4, 12, 4, inflate);
      this.leftArm.setRotationPoint(5.0F, 2.0F + offsetY, 0.0F);
      this.rightLeg = new ModelPart(this, 0, 16);
      this.rightLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate);
      this.rightLeg.setRotationPoint(-1.9F, 12.0F + offsetY, 0.0F);
      this.leftLeg = new ModelPart(this, 0, 16);
      this.leftLeg.mirror = true;
      this.leftLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate);
      this.leftLeg.setRotationPoint(1.9F, 12.0F + offsetY, 0.0F);
   }

   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      GlStateManager.pushMatrix();
      // A child (showModel) has a larger head on a half-size body.
      if (this.showModel) {
         GlStateManager.scale(0.75F, 0.75F, 0.75F);
         GlStateManager.translate(0.0F, 16.0F * scale, 0.0F);
         this.head.renderPart(scale);
         this.headwear.renderPart(scale);
         GlStateManager.popMatrix();
         GlStateManager.pushMatrix();
         GlStateManager.scale(0.5F, 0.5F, 0.5F);
         GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
      } else {
         if (entity != null && entity.isSneaking()) {
            GlStateManager.translate(0.0F, 0.2F, 0.0F);
         }
         this.head.renderPart(scale);
         this.headwear.renderPart(scale);
      }
      this.body.renderPart(scale);
      this.rightArm.renderPart(scale);
      this.leftArm.renderPart(scale);
      this.rightLeg.renderPart(scale);
      this.leftLeg.renderPart(scale);
      GlStateManager.popMatrix();
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      float swing = limbSwing * 0.6662F;
      this.head.rotateAngleY = netHeadYaw / 57.295776F;
      this.head.rotateAngleX = headPitch / 57.295776F;
      this.rightArm.rotateAngleX = (float)Math.cos(swing + (float)Math.PI) * limbSwingAmount;
      this.leftArm.rotateAngleX = (float)Math.cos(swing) * limbSwingAmount;
      this.rightArm.rotateAngleY = 0.0F;
      this.leftArm.rotateAngleY = 0.0F;
      this.rightArm.rotateAngleZ = 0.0F;
      this.leftArm.rotateAngleZ = 0.0F;
      this.rightLeg.rotateAngleX = (float)Math.cos(swing) * 1.4F * limbSwingAmount;
      this.leftLeg.rotateAngleX = (float)Math.cos(swing + (float)Math.PI) * 1.4F * limbSwingAmount;
      this.rightLeg.rotateAngleY = 0.0F;
      this.leftLeg.rotateAngleY = 0.0F;

      // isChild is set while the entity rides: legs forward, arms a little raised.
      if (this.isChild) {
         this.rightArm.rotateAngleX -= (float)Math.PI / 5.0F;
         this.leftArm.rotateAngleX -= (float)Math.PI / 5.0F;
         this.rightLeg.rotateAngleX = -(float)Math.PI * 2.0F / 5.0F;
         this.leftLeg.rotateAngleX = -(float)Math.PI * 2.0F / 5.0F;
         this.rightLeg.rotateAngleY = (float)Math.PI / 10.0F;
         this.leftLeg.rotateAngleY = -(float)Math.PI / 10.0F;
      }

      // A held item lifts the arm halfway; blocking turns it in across the body.
      if (this.heldItemPose != 0) {
         this.rightArm.rotateAngleX = this.rightArm.rotateAngleX * 0.5F - (float)Math.PI / 10.0F * (float)this.heldItemPose;
      }
      if (this.offhandPose != 0) {
         this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - (float)Math.PI / 10.0F * (float)this.offhandPose;
      }

      // scaleFactor is the attack swing, from 0 to 1: the body twists and the right arm strikes down.
      this.body.rotateAngleY = 0.0F;
      if (this.scaleFactor > 0.0F) {
         float twist = (float)Math.sin((float)Math.sqrt(this.scaleFactor) * (float)Math.PI * 2.0F) * 0.2F;
         this.body.rotateAngleY = twist;
         this.rightArm.rotateAngleY += twist;
         this.leftArm.rotateAngleY += twist;
         float strike = (float)Math.sin(this.scaleFactor * (float)Math.PI);
         this.rightArm.rotateAngleX -= strike * 1.2F + this.head.rotateAngleX * 0.5F;
         this.rightArm.rotateAngleZ += strike * 0.4F;
      }

      if (this.crouching) {
         this.body.rotateAngleX = 0.5F;
         this.rightArm.rotateAngleX += 0.4F;
         this.leftArm.rotateAngleX += 0.4F;
         this.rightLeg.rotationPointZ = 4.0F;
         this.leftLeg.rotationPointZ = 4.0F;
         this.rightLeg.rotationPointY = 9.0F;
         this.leftLeg.rotationPointY = 9.0F;
         this.head.rotationPointY = 1.0F;
      } else {
         this.body.rotateAngleX = 0.0F;
         this.rightLeg.rotationPointZ = 0.1F;
         this.leftLeg.rotationPointZ = 0.1F;
         this.rightLeg.rotationPointY = 12.0F;
         this.leftLeg.rotationPointY = 12.0F;
         this.head.rotationPointY = 0.0F;
      }

      // The arms sway a little while standing.
      this.rightArm.rotateAngleZ += (float)Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
      this.leftArm.rotateAngleZ -= (float)Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;

      // Aiming holds both arms out along the line of sight.
      if (this.aiming) {
         this.rightArm.rotateAngleY = -0.1F + this.head.rotateAngleY;
         this.leftArm.rotateAngleY = 0.1F + this.head.rotateAngleY + 0.4F;
         this.rightArm.rotateAngleX = -(float)Math.PI / 2.0F + this.head.rotateAngleX;
         this.leftArm.rotateAngleX = -(float)Math.PI / 2.0F + this.head.rotateAngleX;
      }

      ModelBase.copyAngles(this.head, this.headwear);
   }

   /** Moves the matrix to the right hand, for drawing what it holds. */
   public void updateSwing(float scale) {
      this.rightArm.renderTransformed(scale);
   }

   public void setVisible(boolean visible) {
      this.head.showModel = visible;
      this.headwear.showModel = visible;
      this.body.showModel = visible;
      this.rightArm.showModel = visible;
      this.leftArm.showModel = visible;
      this.rightLeg.showModel = visible;
      this.leftLeg.showModel = visible;
   }
}
