/*
 * Poses and draws a player-shaped model with a second layer of overlay parts, each grown 0.25
 * beyond inflate. setRotationAngles lets the superclass pose the base parts and then copies their
 * angles onto the overlays, so the overlays follow the current pose. render lets the superclass
 * draw the base parts, then draws the five overlays inside one pushed matrix, picking the
 * transform from Flags.drawFlag(), showModel and sneaking. head3 and neck2 are drawn only by
 * animateHead and renderNeck, and the arm pairs only by the fixed-scale helpers.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class BossModel extends RenderContext {
   /**
    * Overlay parts, each matched to a base part in setRotationAngles; for example rightLeg's
    * angles go to rightBackLeg and leftArm's to leftFrontLeg.
    */
   public ModelPart leftFrontLeg;
   public ModelPart rightFrontLeg;
   public ModelPart leftBackLeg;
   public ModelPart rightBackLeg;
   public ModelPart rearPart;
   /**
    * Fixed at construction; it chooses the arm boxes and the 1-unit shift in updateSwing.
    */
   private boolean slimArms;
   /**
    * Private and drawn only by animateHead, which resets its pivot before each draw.
    */
   private ModelPart head3;
   /**
    * Private and drawn only by renderNeck; nothing in this class sets its angles.
    */
   private ModelPart neck2;
   public static boolean assertionsSkipped;

   private static PayloadException rethrowUnchecked(PayloadException e) {
      return e;
   }

   /**
    * With slimArms, leftArm is drawn 1 unit further along X. The offset is undone straight
    * after drawing, so the stored pivot is unchanged for later frames.
    */
   @Override
   public void updateSwing(float scale) {
      try {
         if(this.slimArms) {
            this.leftArm.rotationPointX += 1.0F;
            this.leftArm.renderTransformed(scale);
            this.leftArm.rotationPointX -= 1.0F;
            if(assertionsSkipped) {
               throw null;
            }

            return;
         }
      } catch (PayloadException e) {
         throw rethrowUnchecked(e);
      }

      // Without slimArms, leftArm is drawn at its stored pivot with no shift.
      this.leftArm.renderTransformed(scale);
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      // The superclass must pose the base parts first, because the copies below read those angles;
      // if the order were swapped, the overlays would lag one frame behind.
      super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      copyAngles(this.rightLeg, this.rightBackLeg);
      copyAngles(this.leftLeg, this.rightFrontLeg);
      copyAngles(this.rightArm, this.leftBackLeg);
      copyAngles(this.leftArm, this.leftFrontLeg);
      copyAngles(this.neck, this.rearPart);
   }

   /** The right arm with its sleeve, drawn alone for the first-person view. */
   public void renderFirstArm() {
      this.rightArm.renderPart(0.0625F);
      this.leftBackLeg.renderPart(0.0625F);
   }

   /**
    * Left-side counterpart of renderFirstArm: leftArm and its overlay leftFrontLeg, drawn at the
    * fixed scale 0.0625 (1/16).
    */
   public void renderSecondArm() {
      this.leftArm.renderPart(0.0625F);
      this.leftFrontLeg.renderPart(0.0625F);
   }

   /**
    * Draws neck2 at the caller's scale, with whatever angles it was built with.
    */
   public void renderNeck(float scale) {
      this.neck2.renderPart(scale);
   }

   @Override
   public void setVisible(boolean visible) {
      // Besides the superclass parts, all seven parts declared here are switched together, so a
      // hidden model leaves no overlay behind.
      super.setVisible(visible);
      this.leftBackLeg.showModel = visible;
      this.leftFrontLeg.showModel = visible;
      this.rightBackLeg.showModel = visible;
      this.rightFrontLeg.showModel = visible;
      this.rearPart.showModel = visible;
      this.neck2.showModel = visible;
      this.head3.showModel = visible;
   }

   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      int flag = Flags.drawFlag();
      super.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);

      try {
         // Paired with popMatrix at the end, so the scale or shift applied here does not carry
         // over into later drawing.
         GlStateManager.pushMatrix();
         boolean offsetBody = this.showModel;
         // With flag 0 and the model shown, the overlays are drawn at half size and moved down by
         // 24 * scale. With scale = 0.0625 that is 1.5 units, the same transform QuadrupedModel3
         // uses for its body.
         if(flag == 0 && offsetBody) {
            if(assertionsSkipped) {
               throw null;
            }

            GlStateManager.scale(0.5F, 0.5F, 0.5F);
            GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
            this.rightBackLeg.renderPart(scale);
            this.rightFrontLeg.renderPart(scale);
            this.leftBackLeg.renderPart(scale);
            this.leftFrontLeg.renderPart(scale);
            this.rearPart.renderPart(scale);
         } else {
            // With flag 0 and the model hidden, sneaking alone decides the 0.2 shift; with any
            // other flag, showModel decides it. For example, flag 1 with showModel true shifts by
            // 0.2, while flag 0 with showModel false and no sneaking draws unshifted.
            if(flag == 0) {
               offsetBody = entity.isSneaking();
               if(assertionsSkipped) {
                  throw null;
               }
            }

            if(offsetBody) {
               GlStateManager.translate(0.0F, 0.2F, 0.0F);
               if(assertionsSkipped) {
                  throw null;
               }
            }

            this.rightBackLeg.renderPart(scale);
            this.rightFrontLeg.renderPart(scale);
            this.leftBackLeg.renderPart(scale);
            this.leftFrontLeg.renderPart(scale);
            this.rearPart.renderPart(scale);
         }
      } catch (PayloadException e) {
         throw rethrowUnchecked(e);
      }

      GlStateManager.popMatrix();
   }

   public BossModel(float inflate, boolean slimArms) {
      // inflate grows every box. The texture is 64x64, except neck2, which sets its own 64x32
      // size.
      super(inflate, 0.0F, 64, 64);
      // slimArms picks the 3-wide arm boxes with pivots at Y 2.5. Without it the arms are 4 wide
      // with pivots at Y 2.0.
      this.slimArms = slimArms;
      // head3 is a 6x6x1 plate spanning Y -6 to 0 above its pivot, read from texture 24,0 and
      // grown by inflate only.
      this.head3 = new ModelPart(this, 24, 0);
      this.head3.addBoxF(-3.0F, -6.0F, -1.0F, 6, 6, 1, inflate);
      // neck2 is a 10x16x1 panel spanning Y 0 to 16; its 64x32 texture size changes how its
      // texture coordinates map compared with the other parts.
      this.neck2 = new ModelPart(this, 0, 0);
      this.neck2.setTextureSize(64, 32);
      this.neck2.addBoxF(-5.0F, 0.0F, -1.0F, 10, 16, 1, inflate);
      if(slimArms) {
         if(assertionsSkipped) {
            throw null;
         }

         // Slim arms are 3 wide: rightArm spans X -1 to 2 and leftArm X -2 to 1, around pivots at
         // X 5 and -5. Each overlay repeats its arm's box, grown by a further 0.25.
         this.rightArm = new ModelPart(this, 32, 48);
         this.rightArm.addBoxF(-1.0F, -2.0F, -2.0F, 3, 12, 4, inflate);
         this.rightArm.setRotationPoint(5.0F, 2.5F, 0.0F);
         this.leftArm = new ModelPart(this, 40, 16);
         this.leftArm.addBoxF(-2.0F, -2.0F, -2.0F, 3, 12, 4, inflate);
         this.leftArm.setRotationPoint(-5.0F, 2.5F, 0.0F);
         this.leftBackLeg = new ModelPart(this, 48, 48);
         this.leftBackLeg.addBoxF(-1.0F, -2.0F, -2.0F, 3, 12, 4, inflate + 0.25F);
         this.leftBackLeg.setRotationPoint(5.0F, 2.5F, 0.0F);
         this.leftFrontLeg = new ModelPart(this, 40, 32);
         this.leftFrontLeg.addBoxF(-2.0F, -2.0F, -2.0F, 3, 12, 4, inflate + 0.25F);
         this.leftFrontLeg.setRotationPoint(-5.0F, 2.5F, 10.0F);
      } else {
         // Wide arms are 4 wide. leftArm is not assigned in this branch, and the overlay
         // leftFrontLeg spans X -3 to 1.
         this.rightArm = new ModelPart(this, 32, 48);
         this.rightArm.addBoxF(-1.0F, -2.0F, -2.0F, 4, 12, 4, inflate);
         this.rightArm.setRotationPoint(5.0F, 2.0F, 0.0F);
         this.leftBackLeg = new ModelPart(this, 48, 48);
         this.leftBackLeg.addBoxF(-1.0F, -2.0F, -2.0F, 4, 12, 4, inflate + 0.25F);
         this.leftBackLeg.setRotationPoint(5.0F, 2.0F, 0.0F);
         this.leftFrontLeg = new ModelPart(this, 40, 32);
         this.leftFrontLeg.addBoxF(-3.0F, -2.0F, -2.0F, 4, 12, 4, inflate + 0.25F);
         if(assertionsSkipped) {
            throw null;
         }

         this.leftFrontLeg.setRotationPoint(-5.0F, 2.0F, 10.0F);
      }

      // The legs do not depend on slimArms. rightBackLeg shares rightLeg's box and its pivot at X
      // 1.9, while rightFrontLeg sits on the mirror side at X -1.9.
      this.rightLeg = new ModelPart(this, 16, 48);
      this.rightLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate);
      this.rightLeg.setRotationPoint(1.9F, 12.0F, 0.0F);
      this.rightBackLeg = new ModelPart(this, 0, 48);
      this.rightBackLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate + 0.25F);
      this.rightBackLeg.setRotationPoint(1.9F, 12.0F, 0.0F);
      this.rightFrontLeg = new ModelPart(this, 0, 32);
      this.rightFrontLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate + 0.25F);
      this.rightFrontLeg.setRotationPoint(-1.9F, 12.0F, 0.0F);
      // rearPart is an 8x12x4 torso-sized box at the origin, grown by 0.25, that takes the neck's
      // angles in setRotationAngles.
      this.rearPart = new ModelPart(this, 16, 32);
      this.rearPart.addBoxF(-4.0F, 0.0F, -2.0F, 8, 12, 4, inflate + 0.25F);
      this.rearPart.setRotationPoint(0.0F, 0.0F, 0.0F);
   }

   /**
    * Copies head's angles onto head3, then sets its pivot X and Y to 0 so it turns about the
    * origin on those axes; the pivot Z is left as it is.
    */
   public void animateHead(float scale) {
      this.copyAngles(this.head, this.head3);
      this.head3.rotationPointX = 0.0F;
      this.head3.rotationPointY = 0.0F;
      this.head3.renderPart(scale);
   }

   /**
    * Draws the same pair as renderFirstArm, rightArm with overlay leftBackLeg, at the fixed scale
    * 0.0625 regardless of any model scale.
    */
   public void renderRearLegs() {
      this.rightArm.renderPart(0.0625F);
      this.leftBackLeg.renderPart(0.0625F);
   }

   /**
    * Draws the same pair as renderSecondArm, leftArm with overlay leftFrontLeg, at the fixed scale
    * 0.0625.
    */
   public void renderFrontLegs() {
      this.leftArm.renderPart(0.0625F);
      this.leftFrontLeg.renderPart(0.0625F);
   }

   private static final long lookupKey = Bootstrap3.create(0x7656a3ac911013eaL, 0xda8b3f2cca1c7640L, MethodHandles.lookup().lookupClass()).scale(0xa77a8ae2a8caL);
}
