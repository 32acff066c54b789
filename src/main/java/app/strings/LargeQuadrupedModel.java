/*
 * Builds a quadruped on the 12-tall base layout, then rebuilds the head, neck and the four lower
 * parts with inflated boxes, the legs cut to 6 tall. renderExtra reads swing offset and walk angle
 * from the entity, which must be an Animal or the cast fails. The later setRotationAngles call
 * uses that stored angle as the head pitch.
 */
package app.strings;

public class LargeQuadrupedModel extends QuadrupedModel3 {
   public static boolean assertionsSkipped;
   /**
    * Set in renderExtra and read in setRotationAngles, so renderExtra has to run first in each
    * frame.
    */
   private float entityHeadPitch;

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      this.head.rotateAngleX = this.entityHeadPitch;
   }

   @Override
   public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
      super.renderExtra(entity, limbSwing, limbSwingAmount, partialTicks);
      // Example: a swing offset of 1 puts the head pivot at 6 + 9 = 15, and 0 leaves it at 6.
      this.head.rotationPointY = 6.0F + ((Animal)entity).getSwingOffset(partialTicks) * 9.0F;
      this.entityHeadPitch = ((Animal)entity).getWalkAngle(partialTicks);
   }

   public LargeQuadrupedModel() {
      super(12, 0.0F);
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-3.0F, -4.0F, -4.0F, 6, 6, 6, 0.6F);
      this.head.setRotationPoint(0.0F, 6.0F, -8.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-4.0F, -10.0F, -7.0F, 8, 16, 6, 1.75F);
      this.neck.setRotationPoint(0.0F, 5.0F, 2.0F);
      // Legs are 6 tall from a pivot at Y 12, so they reach only Y 18 instead of the base 24, each
      // grown by 0.5.
      float legInflate = 0.5F;
      this.leftHindLeg = new ModelPart(this, 0, 16);
      this.leftHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, legInflate);
      this.leftHindLeg.setRotationPoint(-3.0F, 12.0F, 7.0F);
      this.rightHindLeg = new ModelPart(this, 0, 16);
      this.rightHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, legInflate);
      this.rightHindLeg.setRotationPoint(3.0F, 12.0F, 7.0F);
      this.leftFrontLeg = new ModelPart(this, 0, 16);
      this.leftFrontLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, legInflate);
      this.leftFrontLeg.setRotationPoint(-3.0F, 12.0F, -5.0F);
      // The part named tail is rebuilt as a fourth leg at X 3, Z -5, the front right position.
      this.tail = new ModelPart(this, 0, 16);
      this.tail.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, legInflate);
      this.tail.setRotationPoint(3.0F, 12.0F, -5.0F);
   }
}
