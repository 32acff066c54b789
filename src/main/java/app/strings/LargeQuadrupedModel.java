package app.strings;

/**
 * Quadruped with a smaller, raised head. Its head pitch is driven by the entity, not by look
 * angle.
 */
public class LargeQuadrupedModel extends QuadrupedModel3 {
   public static boolean assertionsSkipped;
   private float animationProgress;

   @Override
   public void setRotationAngles(float var1, float var2, float var3, float var4, float var5, float var6, Entity2 var7) {
      super.setRotationAngles(var1, var2, var3, var4, var5, var6, var7);
      // Replaces the look pitch set by super with the value saved in renderExtra. renderExtra must
      // therefore run first in a frame, otherwise the previous frame's value is used.
      this.head.rotateAngleX = this.animationProgress;
   }

   @Override
   public void renderExtra(LivingEntity var1, float var2, float var3, float var4) {
      super.renderExtra(var1, var2, var3, var4);
      // Head pivot Y is 6 + offset * 9, for example an offset of 1 gives 15. The entity must be an
      // Animal or the cast throws.
      this.head.rotationPointY = 6.0F + ((Animal)var1).getSwingOffset(var4) * 9.0F;
      this.animationProgress = ((Animal)var1).getWalkAngle(var4);
   }

   public LargeQuadrupedModel() {
      // Every part built by super is replaced below. The legs here are 6 tall with pivots at 12.
      super(12, 0.0F);
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-3.0F, -4.0F, -4.0F, 6, 6, 6, 0.6F);
      this.head.setRotationPoint(0.0F, 6.0F, -8.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-4.0F, -10.0F, -7.0F, 8, 16, 6, 1.75F);
      this.neck.setRotationPoint(0.0F, 5.0F, 2.0F);
      float var1 = 0.5F;
      this.leftHindLeg = new ModelPart(this, 0, 16);
      this.leftHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, var1);
      this.leftHindLeg.setRotationPoint(-3.0F, 12.0F, 7.0F);
      this.rightHindLeg = new ModelPart(this, 0, 16);
      this.rightHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, var1);
      this.rightHindLeg.setRotationPoint(3.0F, 12.0F, 7.0F);
      this.leftFrontLeg = new ModelPart(this, 0, 16);
      this.leftFrontLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, var1);
      this.leftFrontLeg.setRotationPoint(-3.0F, 12.0F, -5.0F);
      this.tail = new ModelPart(this, 0, 16);
      this.tail.addBoxF(-2.0F, 0.0F, -2.0F, 4, 6, 4, var1);
      this.tail.setRotationPoint(3.0F, 12.0F, -5.0F);
   }
}
