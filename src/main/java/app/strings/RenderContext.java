/*
 * Builds a seven-part jointed figure, poses its parts each frame and draws them. render first
 * calls setRotationAngles, which takes walk phase and amount, age, and head yaw and pitch, and
 * layers its changes in a fixed order: walk swing, riding, pose, animationPhase, a swing driven by
 * the inherited scaleFactor, crouch, idle sway, then sitting. Later steps add to or overwrite
 * angles set by earlier ones. The four state fields (sitting, animationPhase, angry, pose) are set
 * from outside, and copyFrom carries them between instances.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class RenderContext extends ModelBase {
   public static boolean assertionsDisabled;
   private static final long KEY = Bootstrap3.forClass(0xb9456b2cbe3a4a02L ^ 0x8450c8c7f73647a3L,
         0x6b891a7a087aef6L ^ 0xb21196ceaf6a6c11L, MethodHandles.lookup().lookupClass())
         .deriveKey(0x7251bd672dd50e4bL ^ 0x7251bf2b05f68348L);
   /**
    * These four flags and counters are only read in setRotationAngles, and copyFrom copies them.
    */
   public boolean sitting;
   public int animationPhase;
   public boolean angry;
   public int pose;
   public ModelPart neck;
   public ModelPart head;
   public ModelPart body;
   public ModelPart rightArm;
   public ModelPart leftArm;
   public ModelPart rightLeg;
   public ModelPart leftLeg;

   /**
    * Delegates with a scale of 0 and the default texture offsets.
    */
   public RenderContext() {
      this(0.0F);
   }

   public RenderContext(float scalefactor) {
      // Passes yOffset 0 and 64 and 32 as the two texture offsets.
      this(scalefactor, 0.0F, 64, 32);
   }

   /**
    * Returns its argument unchanged so that the catch in render can throw it again.
    */
   private static SingleByteStringDecoder rethrow(SingleByteStringDecoder exception) {
      return exception;
   }

   /**
    * Each part takes its texture coordinates from the second and third ModelPart arguments, and
    * every rotation point adds yOffset to its Y. setRotationAngles later sets the head and leg Y
    * points to fixed values.
    */
   public RenderContext(float scalefactor, float yOffset, int textureOffsetX, int textureOffsetY) {
      this.textureOffsetX = textureOffsetX;
      this.textureOffsetY = textureOffsetY;
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-4.0f, -8.0f, -4.0f, 8, 8, 8, scalefactor);
      this.head.setRotationPoint(0.0f, 0.0f + yOffset, 0.0f);
      this.body = new ModelPart(this, 32, 0);
      // This box has the same size and position as the head but is grown by an extra 0.5 scale.
      this.body.addBoxF(-4.0f, -8.0f, -4.0f, 8, 8, 8, scalefactor + 0.5f);
      this.body.setRotationPoint(0.0f, 0.0f + yOffset, 0.0f);
      this.neck = new ModelPart(this, 16, 16);
      this.neck.addBoxF(-4.0f, 0.0f, -2.0f, 8, 12, 4, scalefactor);
      this.neck.setRotationPoint(0.0f, 0.0f + yOffset, 0.0f);
      this.leftArm = new ModelPart(this, 40, 16);
      this.leftArm.addBoxF(-3.0f, -2.0f, -2.0f, 4, 12, 4, scalefactor);
      this.leftArm.setRotationPoint(-5.0f, 2.0f + yOffset, 0.0f);
      this.rightArm = new ModelPart(this, 40, 16);
      // With mirror set, this arm uses the same texture coordinates (40, 16) as the left arm; the
      // right leg does the same with (0, 16).
      this.rightArm.mirror = true;
      this.rightArm.addBoxF(-1.0f, -2.0f, -2.0f, 4, 12, 4, scalefactor);
      this.rightArm.setRotationPoint(5.0f, 2.0f + yOffset, 0.0f);
      this.leftLeg = new ModelPart(this, 0, 16);
      this.leftLeg.addBoxF(-2.0f, 0.0f, -2.0f, 4, 12, 4, scalefactor);
      this.leftLeg.setRotationPoint(-1.9f, 12.0f + yOffset, 0.0f);
      this.rightLeg = new ModelPart(this, 0, 16);
      this.rightLeg.mirror = true;
      this.rightLeg.addBoxF(-2.0f, 0.0f, -2.0f, 4, 12, 4, scalefactor);
      this.rightLeg.setRotationPoint(1.9f, 12.0f + yOffset, 0.0f);
   }

   /**
    * Passes the call only to the left arm.
    */
   public void updateSwing(float partialTicks) {
      this.leftArm.renderTransformed(partialTicks);
   }

   @Override
   public void setRotationAngles(float f0, float f1, float f2, float f3, float f4, float f5, Entity2 ent) {
      // Dividing by 57.295776 (degrees per radian) turns the incoming degree values into radians.
      this.head.rotateAngleY = f3 / 57.295776F;
      this.head.rotateAngleX = f4 / 57.295776F;
      // The arms are offset by π from each other and so swing in opposite phase; each leg is in
      // opposite phase to the arm on its own side.
      this.leftArm.rotateAngleX = MathHelper.fastCos(f0 * 0.6662F + 3.1415927F) * 2.0F * f1 * 0.5F;
      this.rightArm.rotateAngleX = MathHelper.fastCos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
      this.leftArm.rotateAngleZ = 0.0F;
      this.rightArm.rotateAngleZ = 0.0F;
      this.leftLeg.rotateAngleX = MathHelper.fastCos(f0 * 0.6662F) * 1.4F * f1;
      this.rightLeg.rotateAngleX = MathHelper.fastCos(f0 * 0.6662F + 3.1415927F) * 1.4F * f1;
      this.leftLeg.rotateAngleY = 0.0F;
      this.rightLeg.rotateAngleY = 0.0F;
      // Riding tilts both arms back by π/5 (≈0.628) and raises both legs to -2π/5, spreading them
      // by ±π/10.
      if (this.isRiding) {
         if (assertionsDisabled) {
            throw null;
         }

         this.leftArm.rotateAngleX += -0.62831855F;
         this.rightArm.rotateAngleX += -0.62831855F;
         this.leftLeg.rotateAngleX = -1.2566371F;
         this.rightLeg.rotateAngleX = -1.2566371F;
         this.leftLeg.rotateAngleY = 0.31415927F;
         this.rightLeg.rotateAngleY = -0.31415927F;
      }

      if (this.pose != 0) {
         if (assertionsDisabled) {
            throw null;
         }

         // This halves the right arm's pitch and subtracts π/10 per pose unit, so pose 1 gives
         // X·0.5 − 0.314.
         this.rightArm.rotateAngleX = this.rightArm.rotateAngleX * 0.5F - 0.31415927F * pose;
      }

      this.leftArm.rotateAngleY = 0.0F;
      this.leftArm.rotateAngleZ = 0.0F;
      if (assertionsDisabled) {
         throw null;
      }

      // Phases 1 and 3 use the same formula with the phase value as the multiplier. Phase 1
      // subtracts 0.314 and phase 3 subtracts 0.942, and phase 3 also turns the arm −π/6 in Y. Any
      // other phase leaves the arm's pitch alone.
      switch (this.animationPhase) {
         case 1:
            this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - 0.31415927F * animationPhase;
            break;
         case 2:
         default:
            break;
         case 3:
            this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - 0.31415927F * animationPhase;
            this.leftArm.rotateAngleY = -0.5235988F;
      }

      this.rightArm.rotateAngleY = 0.0F;
      boolean crouching;
      if (this.scaleFactor > -9990.0F) {
         if (assertionsDisabled) {
            throw null;
         }

         // The neck yaw follows sin(√scaleFactor·2π)·0.2, and the arms' rotation points are then
         // moved around a radius of 5 so they follow that yaw.
         this.neck.rotateAngleY = MathHelper.fastSin(MathHelper.sqrt(this.scaleFactor) * 3.1415927F * 2.0F) * 0.2F;
         this.leftArm.rotationPointZ = MathHelper.fastSin(this.neck.rotateAngleY) * 5.0F;
         this.leftArm.rotationPointX = -MathHelper.fastCos(this.neck.rotateAngleY) * 5.0F;
         this.rightArm.rotationPointZ = -MathHelper.fastSin(this.neck.rotateAngleY) * 5.0F;
         this.rightArm.rotationPointX = MathHelper.fastCos(this.neck.rotateAngleY) * 5.0F;
         this.leftArm.rotateAngleY += this.neck.rotateAngleY;
         this.rightArm.rotateAngleY += this.neck.rotateAngleY;
         this.rightArm.rotateAngleX += this.neck.rotateAngleY;
         // For scaleFactor 0.5 the progress value is 1 − 0.5⁴ = 0.9375, so lift ≈ sin(0.9375π) ≈
         // 0.195. That lift, times 1.2, is subtracted from the left arm's pitch.
         float progress = 1.0F - this.scaleFactor;
         progress *= progress;
         progress *= progress;
         progress = 1.0F - progress;
         float lift = MathHelper.fastSin(progress * 3.1415927F);
         // headTilt grows as the head pitches up from 0.7 rad and peaks at scaleFactor 0.5. It is
         // subtracted from the arm pitch together with the lift.
         float headTilt = MathHelper.fastSin(this.scaleFactor * 3.1415927F) * -(this.head.rotateAngleX - 0.7F) * 0.75F;
         this.leftArm.rotateAngleX = (float)((double)this.leftArm.rotateAngleX - ((double)lift * 1.2 + (double)headTilt));
         this.leftArm.rotateAngleY += this.neck.rotateAngleY * 2.0F;
         this.leftArm.rotateAngleZ += MathHelper.fastSin(this.scaleFactor * 3.1415927F) * -0.4F;
      }

      crouching = this.angry;

      if (assertionsDisabled) {
         throw null;
      }

      // Parts keep their values between frames, so the branch below must reset every field this
      // branch sets. If it did not, the legs and head would stay shifted after crouching ends.
      if (crouching) {
         this.neck.rotateAngleX = 0.5F;
         this.leftArm.rotateAngleX += 0.4F;
         this.rightArm.rotateAngleX += 0.4F;
         this.leftLeg.rotationPointZ = 4.0F;
         this.rightLeg.rotationPointZ = 4.0F;
         this.leftLeg.rotationPointY = 9.0F;
         this.rightLeg.rotationPointY = 9.0F;
         this.head.rotationPointY = 1.0F;
      }

      if (!crouching) {
         this.neck.rotateAngleX = 0.0F;
         this.leftLeg.rotationPointZ = 0.1f;
         this.rightLeg.rotationPointZ = 0.1f;
         this.leftLeg.rotationPointY = 12.0f;
         this.rightLeg.rotationPointY = 12.0f;
         this.head.rotationPointY = 0.0F;
      }

      // The idle sway from age f2 gives the Z roll a 0.05 bias plus a cosine term of up to ±0.05,
      // mirrored between the arms.
      this.leftArm.rotateAngleZ += MathHelper.fastCos(f2 * 0.09F) * 0.05F + 0.05F;
      this.rightArm.rotateAngleZ -= MathHelper.fastCos(f2 * 0.09F) * 0.05F + 0.05F;
      this.leftArm.rotateAngleX += MathHelper.fastSin(f2 * 0.067F) * 0.05F;
      this.rightArm.rotateAngleX -= MathHelper.fastSin(f2 * 0.067F) * 0.05F;
      float sitAmount = 0.0F;
      float squat = 0.0F;
      // Both amounts are 0, so the left arm's yaw is head yaw − 0.1, the right arm's is head yaw +
      // 0.5, and both pitch to head pitch − π/2. The sway is applied again because the Z and X
      // values it touched were just overwritten.
      if (this.sitting) {
         if (assertionsDisabled) {
            throw null;
         }

         this.leftArm.rotateAngleZ = 0.0F;
         this.rightArm.rotateAngleZ = 0.0F;
         this.leftArm.rotateAngleY = -(0.1F - sitAmount * 0.6F) + this.head.rotateAngleY;
         this.rightArm.rotateAngleY = 0.1F - sitAmount * 0.6F + this.head.rotateAngleY + 0.4F;
         this.leftArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;
         this.rightArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;
         this.leftArm.rotateAngleX -= sitAmount * 1.2F - squat * 0.4F;
         this.rightArm.rotateAngleX -= sitAmount * 1.2F - squat * 0.4F;
         this.leftArm.rotateAngleZ += MathHelper.fastCos(f2 * 0.09F) * 0.05F + 0.05F;
         this.rightArm.rotateAngleZ -= MathHelper.fastCos(f2 * 0.09F) * 0.05F + 0.05F;
         this.leftArm.rotateAngleX += MathHelper.fastSin(f2 * 0.067F) * 0.05F;
         this.rightArm.rotateAngleX -= MathHelper.fastSin(f2 * 0.067F) * 0.05F;
      }

      // Called last so that it sees the head's final angles.
      this.copyAngles(this.head, this.body);
   }

   @Override
   public void render(Entity2 entity, float f0, float f1, float f2, float f3, float f4, float f5) {
      this.setRotationAngles(f0, f1, f2, f3, f4, f5, entity);
      GlStateManager.pushMatrix();
      // For a child the head is drawn at 0.75 scale and the remaining six parts at 0.5, each under
      // its own matrix push. Each is translated down by 16 or 24 units scaled by f5.
      if (this.isChild) {
         float scale = 2.0F;
         GlStateManager.scale(1.5F / scale, 1.5F / scale, 1.5F / scale);
         GlStateManager.translate(0.0F, 16.0f * f5, 0.0F);
         this.head.renderPart(f5);
         GlStateManager.popMatrix();
         GlStateManager.pushMatrix();
         GlStateManager.scale(1.0F / scale, 1.0F / scale, 1.0F / scale);
         GlStateManager.translate(0.0F, 24.0f * f5, 0.0F);
         this.neck.renderPart(f5);
         this.leftArm.renderPart(f5);
         this.rightArm.renderPart(f5);
         this.leftLeg.renderPart(f5);
         this.rightLeg.renderPart(f5);
         this.body.renderPart(f5);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         label38: {
            try {
               if (!entity.isSneaking()) {
                  break label38;
               }

               // When sneaking, all seven parts are drawn 0.2 lower, because the translation comes
               // before any part is rendered.
               GlStateManager.translate(0.0F, 0.2F, 0.0F);
            } catch (SingleByteStringDecoder exception) {
               throw rethrow(exception);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         this.head.renderPart(f5);
         this.neck.renderPart(f5);
         this.leftArm.renderPart(f5);
         this.rightArm.renderPart(f5);
         this.leftLeg.renderPart(f5);
         this.rightLeg.renderPart(f5);
         this.body.renderPart(f5);
      }

      // This pop matches the push in the else path, or the second push in the child path.
      GlStateManager.popMatrix();
   }

   @Override
   public void copyFrom(ModelBase m) {
      super.copyFrom(m);
      // Any other ModelBase gets only the base-class copy, and the four fields here keep their
      // current values.
      if (m instanceof RenderContext) {
         RenderContext mb = (RenderContext)m;
         this.pose = mb.pose;
         this.animationPhase = mb.animationPhase;
         this.angry = mb.angry;
         this.sitting = mb.sitting;
      }
   }

   /**
    * Shows or hides all seven parts together.
    */
   public void setVisible(boolean b) {
      this.head.showModel = b;
      this.body.showModel = b;
      this.neck.showModel = b;
      this.leftArm.showModel = b;
      this.rightArm.showModel = b;
      this.leftLeg.showModel = b;
      this.rightLeg.showModel = b;
   }
}
