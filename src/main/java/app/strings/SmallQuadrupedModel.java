package app.strings;

public class SmallQuadrupedModel extends QuadrupedModel3 {
   private float tailSwing;
   public static boolean assertionsSkipped;

   @Override
   public void renderExtra(LivingEntity var1, float var2, float var3, float var4) {
      super.renderExtra(var1, var2, var3, var4);
      // The pivot follows the same 6 + offset * 9 rule as LargeQuadrupedModel. The entity must be
      // an Animal.
      this.head.rotationPointY = 6.0F + ((Animal)var1).getSwingOffset(var4) * 9.0F;
      this.tailSwing = ((Animal)var1).getWalkAngle(var4);
   }

   @Override
   public void setRotationAngles(float var1, float var2, float var3, float var4, float var5, float var6, Entity2 var7) {
      super.setRotationAngles(var1, var2, var3, var4, var5, var6, var7);
      // The stored walk angle replaces the look pitch, so renderExtra must run before this in each
      // frame.
      this.head.rotateAngleX = this.tailSwing;
   }

   public SmallQuadrupedModel() {
      // Only head and neck are replaced. The legs and tail keep the 12-tall boxes built by super.
      super(12, 0.0F);
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-3.0F, -4.0F, -6.0F, 6, 6, 8, 0.0F);
      this.head.setRotationPoint(0.0F, 6.0F, -8.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-4.0F, -10.0F, -7.0F, 8, 16, 6, 0.0F);
      this.neck.setRotationPoint(0.0F, 5.0F, 2.0F);
   }
}
