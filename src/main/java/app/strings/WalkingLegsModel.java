/*
 * Builds a RenderContext model that adds no parts of its own and uses the same forward-raised,
 * swaying arm pose as HeadAndBodyModel. The boolean constructor picks the parent's last argument.
 * The no-arg constructor passes scale 0 and false. The protected constructor forwards all four
 * values unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class WalkingLegsModel extends RenderContext {
    private static final long cipherKey = Bootstrap3.create(0x3afd3f7ad34c28bcL ^ 0xbea035a0ef6f2a8cL, 0xda092379d6a5640eL ^ 0x60abea3e1ea9b06bL, MethodHandles.lookup().lookupClass()).derive(0xe2630aeaf75b6387L ^ 0xe263831ce87806adL);
   public static boolean assertionsDisabled;

   public WalkingLegsModel(float scale, boolean sleeveless) {
      // sleeveless chooses between two constants for the final parent argument; scale passes
      // through unchanged, with 0 as the second value.
      super(scale, 0.0F, (int)((long)-763266222 ^ -763266286L), sleeveless ? (assertionsDisabled ? ((Object)null).hashCode() : (int)((long)-1074491491 ^ -1074491459L)) : (int)((long)-174411544 ^ -174411608L));
      long key = cipherKey ^ (0x8c2549de9d4b121eL ^ 0x8c250d6e7f692a24L);
   }

   public WalkingLegsModel() {
      // x ^ x is zero, so this passes false.
      this(0.0F, (int)((long)-1278416283 ^ -1278416283L) != 0);
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      // At scaleFactor 0 both f and f1 are 0, leaving the arms at X −π/2 and Y ±0.1 plus idle
      // sway; at scaleFactor 1 both return to about 0 again.
      float f = MathHelper.fastSin(this.scaleFactor * (float) Math.PI);
      float f1 = MathHelper.fastSin((1.0F - (1.0F - this.scaleFactor) * (1.0F - this.scaleFactor)) * (float) Math.PI);
      this.leftArm.rotateAngleZ = 0.0F;
      this.rightArm.rotateAngleZ = 0.0F;
      this.leftArm.rotateAngleY = -(0.1F - f * 0.6F);
      this.rightArm.rotateAngleY = 0.1F - f * 0.6F;
      this.leftArm.rotateAngleX = -((float)Math.PI / 2F);
      this.rightArm.rotateAngleX = -((float)Math.PI / 2F);
      this.leftArm.rotateAngleX -= f * 1.2F - f1 * 0.4F;
      this.rightArm.rotateAngleX -= f * 1.2F - f1 * 0.4F;
      // The Z sway is added to the left arm and subtracted from the right, so the arms move as
      // mirror images.
      this.leftArm.rotateAngleZ = this.leftArm.rotateAngleZ + (MathHelper.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F);
      this.rightArm.rotateAngleZ = this.rightArm.rotateAngleZ - (MathHelper.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F);
      this.leftArm.rotateAngleX = this.leftArm.rotateAngleX + MathHelper.fastSin(ageInTicks * 0.067F) * 0.05F;
      this.rightArm.rotateAngleX = this.rightArm.rotateAngleX - MathHelper.fastSin(ageInTicks * 0.067F) * 0.05F;
   }

   /**
    * Lets subclasses set the second parent value and both ints directly.
    */
   protected WalkingLegsModel(float scale, float mirror, int width, int height) {
      super(scale, mirror, width, height);
   }
}
