/*
 * Reuses the 12-tall base legs and tail, and swaps in a smaller 6x6x8 head and an 8x16x6 neck,
 * none of them inflated. renderExtra stores the Animal's walk angle and moves the head pivot.
 * setRotationAngles then uses that stored angle for the head pitch.
 */
package app.strings;

public class SmallQuadrupedModel extends QuadrupedModel3 {
   private float entityHeadPitch;
   public static boolean assertionsSkipped;

   @Override
   public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
      super.renderExtra(entity, limbSwing, limbSwingAmount, partialTicks);
      // Example: a swing offset of 0.5 gives a head pivot Y of 6 + 4.5 = 10.5.
      this.head.rotationPointY = 6.0F + ((Animal)entity).getSwingOffset(partialTicks) * 9.0F;
      this.entityHeadPitch = ((Animal)entity).getWalkAngle(partialTicks);
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      // The head pitch stored from the entity replaces the look pitch, so renderExtra must run
      // before this in each frame.
      this.head.rotateAngleX = this.entityHeadPitch;
   }

   public SmallQuadrupedModel() {
      // The superclass builds every part first; head and neck are then replaced, while the legs
      // and tail keep their 12-tall boxes.
      super(12, 0.0F);
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-3.0F, -4.0F, -6.0F, 6, 6, 8, 0.0F);
      this.head.setRotationPoint(0.0F, 6.0F, -8.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-4.0F, -10.0F, -7.0F, 8, 16, 6, 0.0F);
      this.neck.setRotationPoint(0.0F, 5.0F, 2.0F);
   }
}
