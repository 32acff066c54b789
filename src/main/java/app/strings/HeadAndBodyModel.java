/*
 * Builds a RenderContext model whose constructor adds a head and a small front box, and whose
 * animation raises both arms forward. The arm swing is driven by scaleFactor, and a slow idle sway
 * comes from ageInTicks. Which head gets built depends on the legacy flag and on Flags.getMode().
 * setRotationAngles always calls the parent first and then overwrites the arm angles.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class HeadAndBodyModel extends RenderContext {
    private static final long cipherKey = Bootstrap3.create(0x7f63d9df431230e5L ^ 0x4cbfb613654e4511L, 0x99402a3a45a09670L ^ 0x4d058ea9f7872936L, MethodHandles.lookup().lookupClass()).derive(0x5811f51d3f7119c1L ^ 0x58115a80f47476cfL);
   public static boolean assertionsDisabled;

   /**
    * Returns its argument unchanged, so every catch below rethrows the same PayloadException to
    * the caller.
    */
   private static PayloadException unwrap(PayloadException ex) {
      return ex;
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      // f peaks at scaleFactor 0.5, while f1 peaks earlier, because its argument 1-(1-s)^2 reaches
      // 0.5 at s≈0.29; at s=0.5, f is about 1 and f1 is about sin(0.75π)≈0.71.
      float f = MathHelper.fastSin(this.scaleFactor * (float) Math.PI);
      float f1 = MathHelper.fastSin((1.0F - (1.0F - this.scaleFactor) * (1.0F - this.scaleFactor)) * (float) Math.PI);
      // Z is zeroed so that the sway added further down replaces, rather than adds to, whatever
      // the parent set.
      this.leftArm.rotateAngleZ = 0.0F;
      this.rightArm.rotateAngleZ = 0.0F;
      this.leftArm.rotateAngleY = -(0.1F - f * 0.6F);
      this.rightArm.rotateAngleY = 0.1F - f * 0.6F;
      this.leftArm.rotateAngleX = -((float)Math.PI / 2F);
      this.rightArm.rotateAngleX = -((float)Math.PI / 2F);
      // With s=0.5 this lowers X by 1.2−0.4·0.71≈0.92, so the arms move from straight ahead (−π/2)
      // to about −2.49.
      this.leftArm.rotateAngleX -= f * 1.2F - f1 * 0.4F;
      this.rightArm.rotateAngleX -= f * 1.2F - f1 * 0.4F;
      // The cos term keeps the Z sway between 0 and 0.1, mirrored between the arms; the X sway
      // below uses a different period, so the two motions drift out of step.
      this.leftArm.rotateAngleZ = this.leftArm.rotateAngleZ + (MathHelper.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F);
      this.rightArm.rotateAngleZ = this.rightArm.rotateAngleZ - (MathHelper.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F);
      this.leftArm.rotateAngleX = this.leftArm.rotateAngleX + MathHelper.fastSin(ageInTicks * 0.067F) * 0.05F;
      this.rightArm.rotateAngleX = this.rightArm.rotateAngleX - MathHelper.fastSin(ageInTicks * 0.067F) * 0.05F;
   }

   public HeadAndBodyModel() {
      this(0.0F, 0.0F, (int)((long)-162333940 ^ -162333940L) != 0);
   }

   public HeadAndBodyModel(float headScale, float yOffset, boolean legacy) {
      // legacy selects which of two constants is passed as the parent's last argument.
      super(headScale, 0.0F, (int)((long)-1191614464 ^ -1191614400L), legacy ? (assertionsDisabled ? ((Object)null).hashCode() : (int)((long)1722623414 ^ 1722623382L)) : (int)((long)1631055051 ^ 1631054987L));
      long key = cipherKey ^ (0x1729dedf76f2402aL ^ 0x1729fda3f8b6c8fcL);
      // Mode zero replaces the head; on the legacy path the constructor then returns before the
      // nose box, so a legacy head in mode zero has only one box.
      int state = Flags.getMode();

    // with a non-zero state only the nose box is added to the existing head
    if (state == 0) {
    PayloadException ex;
    try {
        if (legacy) {
            // The legacy head uses the two-int ModelPart constructor instead of setTextureOffset,
            // and yOffset moves its rotation point down.
            this.head = new ModelPart(this, (int)((long)-1335121024 ^ -1335121024L), (int)((long)846689743 ^ 846689743L));
            this.head.addBoxF(-4.0F, -10.0F, -4.0F, (int)((long)-1549173187 ^ -1549173195L), (int)((long)1327084273 ^ 1327084281L), (int)((long)-374559645 ^ -374559637L), headScale);
            this.head.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
      
            // Inside the enclosing state == 0 block this check always holds, so the legacy path
            // ends the constructor here.
            if (state == 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
    
        // The non-legacy path uses the same head box position and scale, placed via
        // setTextureOffset, then falls through to the nose box.
        this.head = new ModelPart(this);
        this.head.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
        this.head.setTextureOffset((int)((long)-406245657 ^ -406245657L), (int)((long)1794036502 ^ 1794036534L)).addBoxF(-4.0F, -10.0F, -4.0F, (int)((long)1624896711 ^ 1624896719L), (int)((long)266380369 ^ 266380379L), (int)((long)-745946331 ^ -745946323L), headScale);
        if (assertionsDisabled) {
            throw null;
        }
    } catch (PayloadException ex1) {
        ex = ex1;
        try {
            throw unwrap(ex);
        } catch (PayloadException ex2) {
            ex = ex2;
        }
    
        throw unwrap(ex);
    }
    }
    
      // The box starts at z −6, two units in front of the head's −4 face. It is reached by the
      // non-legacy path in mode zero, or by any nonzero mode using the parent's head.
      this.head.setTextureOffset((int)((long)2028070423 ^ 2028070415L), (int)((long)-10498184 ^ -10498216L)).addBoxF(-1.0F, -3.0F, -6.0F, (int)((long)86263551 ^ 86263549L), (int)((long)-1506693171 ^ -1506693175L), (int)((long)-24053762 ^ -24053764L), headScale);
   }
}
