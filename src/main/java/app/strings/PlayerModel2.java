/*
 * Turns the humanoid pose produced by the parent class into a shorter, lower stance. The
 * constructor builds body, neck, two arms and two legs, each pivoted relative to a baseY of -14,
 * with par1 as the box inflation. setRotationAngles first runs the parent pose, then halves arm
 * and leg swing and clamps it to ±0.4. It then applies a crouch override and pins the pivots.
 * Finally it makes the body copy the head's position and rotation and optionally lifts the head.
 * crouching and raised are read only inside setRotationAngles.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PlayerModel2 extends RenderContext {
   public static boolean assertionsDisabled2;
   private static final long cipherKey;
   /**
    * When true, setRotationAngles replaces the clamped arm pitch with -0.5 and tilts the arms
    * outward by ±0.05 about Z.
    */
   public boolean crouching;
   /**
    * When true, the head pivot is lifted 5 units after the body has already copied it.
    */
   public boolean raised;

   @Override
   public void setRotationAngles(final float par1, final float par2, final float par3, final float par4, final float par5, final float par6, final Entity2 entity) {
      final long key = PlayerModel2.cipherKey ^ (0xe1cc74162b2a2129L ^ 0xe1cc2d0fcf1c5481L);
      // Everything below edits the angles the parent just wrote, so this call has to come first.
      super.setRotationAngles(par1, par2, par3, par4, par5, par6, entity);
      this.head.showModel = ((-2037531523 ^ -2037531524) != 0);
      // Must match the baseY used in the constructor, because the pivot assignments further down
      // rebuild positions relative to it.
      final float baseY = -14.0f;
      this.neck.rotateAngleX = 0.0f;
      this.neck.rotationPointY = baseY;
      this.neck.rotationPointZ = -0.0f;
      final ModelPart leftLeg = this.leftLeg;
      leftLeg.rotateAngleX -= 0.0f;
      final ModelPart rightLeg = this.rightLeg;
      rightLeg.rotateAngleX -= 0.0f;
      final ModelPart leftArm = this.leftArm;
      // Halving comes before clamping: a parent angle of 1.0 becomes 0.5, which the clamp below
      // then cuts to 0.4.
      leftArm.rotateAngleX *= (float)0.5;
      final ModelPart rightArm = this.rightArm;
      rightArm.rotateAngleX *= (float)0.5;
      final ModelPart leftLeg2 = this.leftLeg;
      leftLeg2.rotateAngleX *= (float)0.5;
      final ModelPart rightLeg2 = this.rightLeg;
      rightLeg2.rotateAngleX *= (float)0.5;
      // limb swing is clamped to the range -0.4..0.4
      float n = this.leftArm.rotateAngleX;
      // n2 is a three-way compare, 1 above the bound, 0 equal, -1 below; only 1 triggers the
      // clamp, so a value of exactly 0.4 is left alone.
      int n2 = ((n > 0.4f) ? 1 : ((n == 0.4f) ? 0 : -1));
      try {
         if (n2 > 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.leftArm.rotateAngleX = 0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.rightArm.rotateAngleX;
         n2 = ((n > 0.4f) ? 1 : ((n == 0.4f) ? 0 : -1));
         if (n2 > 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.rightArm.rotateAngleX = 0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.leftArm.rotateAngleX;
         // For the lower bound the compare is inverted: -1 means below -0.4. For example, -0.7
         // becomes -0.4, while -0.3 is kept.
         n2 = ((n < -0.4f) ? -1 : ((n == -0.4f) ? 0 : 1));
         if (n2 < 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.leftArm.rotateAngleX = -0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.rightArm.rotateAngleX;
         n2 = ((n < -0.4f) ? -1 : ((n == -0.4f) ? 0 : 1));
         if (n2 < 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.rightArm.rotateAngleX = -0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.leftLeg.rotateAngleX;
         n2 = ((n > 0.4f) ? 1 : ((n == 0.4f) ? 0 : -1));
         if (n2 > 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.leftLeg.rotateAngleX = 0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.rightLeg.rotateAngleX;
         n2 = ((n > 0.4f) ? 1 : ((n == 0.4f) ? 0 : -1));
         if (n2 > 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.rightLeg.rotateAngleX = 0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.leftLeg.rotateAngleX;
         n2 = ((n < -0.4f) ? -1 : ((n == -0.4f) ? 0 : 1));
         if (n2 < 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.leftLeg.rotateAngleX = -0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         n = this.rightLeg.rotateAngleX;
         n2 = ((n < -0.4f) ? -1 : ((n == -0.4f) ? 0 : 1));
         if (n2 < 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.rightLeg.rotateAngleX = -0.4f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
         // Crouching is handled after clamping, so its -0.5 pitch survives even though it lies
         // outside the ±0.4 range.
         n2 = (this.crouching ? 1 : 0);
         if (n2 != 0) {
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
            this.leftArm.rotateAngleX = -0.5f;
            this.rightArm.rotateAngleX = -0.5f;
            this.leftArm.rotateAngleZ = 0.05f;
            this.rightArm.rotateAngleZ = -0.05f;
            if (PlayerModel2.assertionsDisabled2) {
               throw null;
            }
         }
      }
      catch (PayloadException e) {
         throw rethrow13(e);
      }
      // Zeroes any forward or back pivot offset the parent may have set on the limbs.
      this.leftArm.rotationPointZ = 0.0f;
      this.rightArm.rotationPointZ = 0.0f;
      this.leftLeg.rotationPointZ = 0.0f;
      this.rightLeg.rotationPointZ = 0.0f;
      // 9 + (-14) = -5, which moves the legs from the -2 (12 + baseY) set in the constructor to -5
      // once this method has run.
      this.leftLeg.rotationPointY = 9.0f + baseY;
      this.rightLeg.rotationPointY = 9.0f + baseY;
      this.head.rotationPointZ = -0.0f;
      // -14 + 1 = -13.
      this.head.rotationPointY = baseY + 1.0f;
      // The body takes the head's pivot and all three angles, so head and body turn as one piece.
      this.body.rotationPointX = this.head.rotationPointX;
      this.body.rotationPointY = this.head.rotationPointY;
      this.body.rotationPointZ = this.head.rotationPointZ;
      this.body.rotateAngleX = this.head.rotateAngleX;
      this.body.rotateAngleY = this.head.rotateAngleY;
      this.body.rotateAngleZ = this.head.rotateAngleZ;
      n2 = (this.raised ? 1 : 0);
      if (n2 != 0) {
         final ModelPart head = this.head;
         // -13 - 5 = -18. The body copied the head earlier, so it stays at -13 and only the head
         // rises.
         head.rotationPointY -= 1.0f * 5.0f;
      }
   }

   /**
    * Returns the exception unchanged so the catch above can throw it.
    */
   private static PayloadException rethrow13(PayloadException e) {
      return e;
   }

   public PlayerModel2(final float par1) {
      super(0.0f, -14.0f, 161517823 ^ 161517759, -1639948520 ^ -1639948488);
      final float baseY = -14.0f;
      (this.body = new ModelPart(this, 438524612 ^ 438524612, 495750533 ^ 495750549)).addBoxF(-4.0f, -8.0f, -4.0f, 1611677206 ^ 1611677214, 125682171 ^ 125682163, -291608837 ^ -291608845, par1 - 0.5f);
      this.body.setRotationPoint(0.0f, 0.0f + baseY, 0.0f);
      (this.neck = new ModelPart(this, 1357732425 ^ 1357732457, 765809494 ^ 765809478)).addBoxF(-4.0f, 0.0f, -2.0f, 924482509 ^ 924482501, -1840928320 ^ -1840928308, 1244062952 ^ 1244062956, par1);
      this.neck.setRotationPoint(0.0f, 0.0f + baseY, 0.0f);
      (this.leftArm = new ModelPart(this, -617402801 ^ -617402761, 1896251697 ^ 1896251697)).addBoxF(-1.0f, -2.0f, -1.0f, 1264446473 ^ 1264446475, -945487021 ^ -945487027, 1738295411 ^ 1738295409, par1);
      // The arm pivots sit 2 units below baseY, at -12, and are placed asymmetrically at x = -3
      // and x = 5.
      this.leftArm.setRotationPoint(-3.0f, 2.0f + baseY, 0.0f);
      (this.rightArm = new ModelPart(this, 1506549213 ^ 1506549221, -1574929570 ^ -1574929570)).mirror = ((122235503 ^ 122235502) != 0);
      this.rightArm.addBoxF(-1.0f, -2.0f, -1.0f, 82908249 ^ 82908251, 1032050111 ^ 1032050081, 651016819 ^ 651016817, par1);
      this.rightArm.setRotationPoint(5.0f, 2.0f + baseY, 0.0f);
      (this.leftLeg = new ModelPart(this, -449514473 ^ -449514449, 1669503491 ^ 1669503491)).addBoxF(-1.0f, 0.0f, -1.0f, 2032506959 ^ 2032506957, -1988843116 ^ -1988843126, 1691884099 ^ 1691884097, par1);
      // 12 + (-14) = -2. This is only the starting value, because setRotationAngles resets the leg
      // pivots to -5.
      this.leftLeg.setRotationPoint(-2.0f, 12.0f + baseY, 0.0f);
      (this.rightLeg = new ModelPart(this, 1374947709 ^ 1374947653, -1180480074 ^ -1180480074)).mirror = ((-1138244031 ^ -1138244032) != 0);
      this.rightLeg.addBoxF(-1.0f, 0.0f, -1.0f, 627902541 ^ 627902543, -1793203301 ^ -1793203323, 1077517175 ^ 1077517173, par1);
      this.rightLeg.setRotationPoint(2.0f, 12.0f + baseY, 0.0f);
   }

   static {
      cipherKey = Bootstrap3.create(0x4a708e689211a20aL ^ 0x3e7c790adbfac175L, 0x2555e80c398c1cd9L ^ 0x795f862d23f28952L, MethodHandles.lookup().lookupClass()).scale(0x6cc70f20659cfa35L ^ 0x6cc760f62e95308bL);
   }
}
