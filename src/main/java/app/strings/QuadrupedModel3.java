package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Four-legged model. Leg length and box inflation come from the constructor.
 */
public class QuadrupedModel3 extends ModelBase {
   public ModelPart head = new ModelPart(this, 0, 0);
   public static boolean assertionsDisabled;
   public ModelPart tail;
   public ModelPart leftHindLeg;
   public ModelPart neck;
   protected float bodyDepth = 8.0F;
   protected float bodyHeight = 4.0F;
   public ModelPart rightHindLeg;
   public ModelPart leftFrontLeg;

   private static PayloadException rethrowUnchecked(PayloadException e) {
      return e;
   }

   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      int flag = Flags.drawFlag();
      // Angles are set before any part is drawn, so every part uses this frame's pose.
      this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      try {
         // Only flag 0 draws head, neck and three legs. With any other flag, only tail is drawn.
         if(flag == 0) {
            if(this.showModel) {
               if(assertionsDisabled) {
                  throw null;
               }

               GlStateManager.pushMatrix();
               // The head is drawn alone, shifted by bodyDepth and bodyHeight times scale. With the
               // defaults 8 and 4 and scale = 0.0625, that is 0.5 down and 0.25 forward.
               GlStateManager.translate(0.0F, this.bodyDepth * scale, this.bodyHeight * scale);
               this.head.renderPart(scale);
               GlStateManager.popMatrix();
               GlStateManager.pushMatrix();
               // The body is drawn at half size and moved down 24 * scale to rest on the same
               // ground line.
               GlStateManager.scale(0.5F, 0.5F, 0.5F);
               GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
               this.neck.renderPart(scale);
               this.leftHindLeg.renderPart(scale);
               this.rightHindLeg.renderPart(scale);
               this.leftFrontLeg.renderPart(scale);
               this.tail.renderPart(scale);
               GlStateManager.popMatrix();
               return;
            }

            this.head.renderPart(scale);
            this.neck.renderPart(scale);
            this.leftHindLeg.renderPart(scale);
            this.rightHindLeg.renderPart(scale);
            this.leftFrontLeg.renderPart(scale);
            if(assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException e) {
         throw rethrowUnchecked(e);
      }

      this.tail.renderPart(scale);
   }

   /**
    * Leg pivots at 24 - legHeight keep the foot at 24, for example legHeight = 12 gives a pivot at
    * 12 and a box from 12 to 24. Head and neck are raised by the same amount.
    */
   public QuadrupedModel3(int legHeight, float inflate) {
      this.head.addBoxF(-4.0F, -4.0F, -8.0F, 8, 8, 8, inflate);
      this.head.setRotationPoint(0.0F, 18 - legHeight, -6.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-5.0F, -10.0F, -7.0F, 10, 16, 8, inflate);
      this.neck.setRotationPoint(0.0F, 17 - legHeight, 2.0F);
      this.leftHindLeg = new ModelPart(this, 0, 16);
      this.leftHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, legHeight, 4, inflate);
      this.leftHindLeg.setRotationPoint(-3.0F, 24 - legHeight, 7.0F);
      this.rightHindLeg = new ModelPart(this, 0, 16);
      this.rightHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, legHeight, 4, inflate);
      this.rightHindLeg.setRotationPoint(3.0F, 24 - legHeight, 7.0F);
      this.leftFrontLeg = new ModelPart(this, 0, 16);
      this.leftFrontLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, legHeight, 4, inflate);
      this.leftFrontLeg.setRotationPoint(-3.0F, 24 - legHeight, -5.0F);
      this.tail = new ModelPart(this, 0, 16);
      this.tail.addBoxF(-2.0F, 0.0F, -2.0F, 4, legHeight, 4, inflate);
      this.tail.setRotationPoint(3.0F, 24 - legHeight, -5.0F);
   }

   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      // Degrees to radians. 57.295776 is 180/π.
      this.head.rotateAngleX = headPitch / 57.295776F;
      this.head.rotateAngleY = netHeadYaw / 57.295776F;
      // A fixed quarter turn lays the neck box on its side.
      this.neck.rotateAngleX = 1.5707964F;
      // Legs swing as a cosine of limbSwing with amplitude 1.4 * limbSwingAmount radians. The π
      // offset puts rightHindLeg and leftFrontLeg in opposite phase to leftHindLeg and tail.
      this.leftHindLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
      this.rightHindLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
      this.leftFrontLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
      this.tail.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
   }

   private static final long lookupKey = Bootstrap3.create(0xbe961388af773441L, 0xefecea25eea2d624L, MethodHandles.lookup().lookupClass()).scale(0xeff53cd34285L);
}
