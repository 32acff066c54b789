/*
 * Describes an animated part model in which the constructor places every part relative to a base
 * height of 16. setRotationAngles poses those parts from the entity's motion values, and render
 * always calls it before drawing. The draw path depends on Flags.get() and showModel: a non-zero
 * flag draws only the right arm. With showModel set, the head group is drawn at full size and the
 * body and limbs at reduced size. Otherwise every part is drawn with no extra transform.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelSpider extends ModelBase {
   public ModelPart frontLeftLeg;
   public static boolean assertionsDisabled;
   public ModelPart head;
   private static final long seedKey = Bootstrap3.forClass(0x9407950fde85fafeL ^ 0x4b33d83d251d82b7L,
         0x5ea7a46581f499e0L ^ 0xf778dc06288039afL, MethodHandles.lookup().lookupClass())
         .get(0x202e5d76824f3d6cL ^ 0x202efd338ebaba34L);
   public ModelPart leftArm;
   public ModelPart frontRightLeg;
   public ModelPart hat;
   public ModelPart headWear;
   public ModelPart rightArm;
   public ModelPart body;

   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      long key = seedKey ^ (0x2812db51d0b57a44L ^ 0x2812dd24a63f879cL);
      int mode = Flags.get();
      this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      // mode is checked before showModel, so a non-zero flag suppresses the normal draw even when
      // showModel is true.
      if(mode != 0) {
         // a non-zero mode draws only the right arm
         this.rightArm.renderPart(scale);
      } else if(this.showModel) {
         if(assertionsDisabled) {
            throw null;
         }

         float divisor = 2.0F;
         // head parts at full size, body and limbs scaled down
         GlState.pushMatrix();
         GlState.translate(0.0F, 5.0F * scale, 2.0F * scale);
         this.head.renderPart(scale);
         this.headWear.renderPart(scale);
         this.hat.renderPart(scale);
         GlState.popMatrix();
         GlState.pushMatrix();
         // With divisor 2 the body and limbs are drawn at half size; the 24*scale translate
         // afterwards runs inside the scaled space, so it moves them 12*scale in unscaled units.
         GlState.scale(1.0F / divisor, 1.0F / divisor, 1.0F / divisor);
         GlState.translate(0.0F, 24.0F * scale, 0.0F);
         this.body.renderPart(scale);
         this.frontLeftLeg.renderPart(scale);
         this.frontRightLeg.renderPart(scale);
         this.leftArm.renderPart(scale);
         this.rightArm.renderPart(scale);
         GlState.popMatrix();
      } else {
         this.head.renderPart(scale);
         this.headWear.renderPart(scale);
         this.hat.renderPart(scale);
         this.body.renderPart(scale);
         this.frontLeftLeg.renderPart(scale);
         this.frontRightLeg.renderPart(scale);
         this.leftArm.renderPart(scale);
         if(assertionsDisabled) {
            throw null;
         }

         this.rightArm.renderPart(scale);
      }

   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      // Dividing by 57.295776 (180/π) converts the degree inputs to radians; for example a pitch
      // of 90 gives about 1.5708.
      this.head.rotateAngleX = headPitch / 57.295776F;
      this.head.rotateAngleY = netHeadYaw / 57.295776F;
      // The head wear and hat copy the head's angles, so the three parts turn together as one
      // group.
      this.headWear.rotateAngleX = this.head.rotateAngleX;
      this.headWear.rotateAngleY = this.head.rotateAngleY;
      this.hat.rotateAngleX = this.head.rotateAngleX;
      this.hat.rotateAngleY = this.head.rotateAngleY;
      // 1.5707964 is π/2, which tips the body box a quarter turn about X.
      this.body.rotateAngleX = 1.5707964F;
      this.frontLeftLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
      // Adding π puts this leg half a cycle out of phase with the front left leg, so one swings
      // forward while the other swings back. The amplitude is 1.4 times limbSwingAmount, which
      // means a value of 0 holds both legs still.
      this.frontRightLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
      // The arms use ageInTicks directly as an angle with opposite signs, so they turn in mirror
      // image and keep turning as the value grows.
      this.leftArm.rotateAngleZ = ageInTicks;
      this.rightArm.rotateAngleZ = -ageInTicks;
   }

   public ModelSpider() {
      // Every pivot Y is offset from baseY: the head group sits at 15, the body at 16, the legs at
      // 19 and the arms at 13.
      int baseY = 16;
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-2.0F, -6.0F, -2.0F, 4, 6, 3, 0.0F);
      this.head.setRotationPoint(0.0F, -1 + baseY, -4.0F);
      this.headWear = new ModelPart(this, 14, 0);
      this.headWear.addBoxF(-2.0F, -4.0F, -4.0F, 4, 2, 2, 0.0F);
      this.headWear.setRotationPoint(0.0F, -1 + baseY, -4.0F);
      this.hat = new ModelPart(this, 14, 4);
      this.hat.addBoxF(-1.0F, -2.0F, -3.0F, 2, 2, 2, 0.0F);
      this.hat.setRotationPoint(0.0F, -1 + baseY, -4.0F);
      this.body = new ModelPart(this, 0, 9);
      this.body.addBoxF(-3.0F, -4.0F, -3.0F, 6, 8, 6, 0.0F);
      this.body.setRotationPoint(0.0F, baseY, 0.0F);
      this.frontLeftLeg = new ModelPart(this, 26, 0);
      this.frontLeftLeg.addBox(-1.0F, 0.0F, -3.0F, 3, 5, 3);
      this.frontLeftLeg.setRotationPoint(-2.0F, 3 + baseY, 1.0F);
      this.frontRightLeg = new ModelPart(this, 26, 0);
      this.frontRightLeg.addBox(-1.0F, 0.0F, -3.0F, 3, 5, 3);
      this.frontRightLeg.setRotationPoint(1.0F, 3 + baseY, 1.0F);
      this.leftArm = new ModelPart(this, 24, 13);
      this.leftArm.addBox(0.0F, 0.0F, -3.0F, 1, 4, 6);
      this.leftArm.setRotationPoint(-4.0F, -3 + baseY, 0.0F);
      this.rightArm = new ModelPart(this, 24, 13);
      this.rightArm.addBox(-1.0F, 0.0F, -3.0F, 1, 4, 6);
      this.rightArm.setRotationPoint(4.0F, -3 + baseY, 0.0F);
   }
}
