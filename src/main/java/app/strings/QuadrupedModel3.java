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

   private static PayloadException rethrowUnchecked(PayloadException var0) {
      return var0;
   }

   @Override
   public void render(Entity2 var1, float var2, float var3, float var4, float var5, float var6, float var7) {
      int flag = Flags.drawFlag();
      // Angles are set before any part is drawn, so every part uses this frame's pose.
      this.setRotationAngles(var2, var3, var4, var5, var6, var7, var1);
      try {
         // Only flag 0 draws head, neck and three legs. With any other flag, only tail is drawn.
         if(flag == 0) {
            if(this.showModel) {
               if(assertionsDisabled) {
                  throw null;
               }

               GlStateManager.pushMatrix();
               // The head is drawn alone, shifted by bodyDepth and bodyHeight times var7. With the
               // defaults 8 and 4 and var7 = 0.0625, that is 0.5 down and 0.25 forward.
               GlStateManager.translate(0.0F, this.bodyDepth * var7, this.bodyHeight * var7);
               this.head.renderPart(var7);
               GlStateManager.popMatrix();
               GlStateManager.pushMatrix();
               // The body is drawn at half size and moved down 24 * var7 to rest on the same
               // ground line.
               GlStateManager.scale(0.5F, 0.5F, 0.5F);
               GlStateManager.translate(0.0F, 24.0F * var7, 0.0F);
               this.neck.renderPart(var7);
               this.leftHindLeg.renderPart(var7);
               this.rightHindLeg.renderPart(var7);
               this.leftFrontLeg.renderPart(var7);
               this.tail.renderPart(var7);
               GlStateManager.popMatrix();
               return;
            }

            this.head.renderPart(var7);
            this.neck.renderPart(var7);
            this.leftHindLeg.renderPart(var7);
            this.rightHindLeg.renderPart(var7);
            this.leftFrontLeg.renderPart(var7);
            if(assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException var10) {
         throw rethrowUnchecked(var10);
      }

      this.tail.renderPart(var7);
   }

   /**
    * var1 is the leg height. Leg pivots at 24 - var1 keep the foot at 24, for example var1 = 12
    * gives a pivot at 12 and a box from 12 to 24. Head and neck are raised by the same amount.
    */
   public QuadrupedModel3(int var1, float var2) {
      this.head.addBoxF(-4.0F, -4.0F, -8.0F, 8, 8, 8, var2);
      this.head.setRotationPoint(0.0F, 18 - var1, -6.0F);
      this.neck = new ModelPart(this, 28, 8);
      this.neck.addBoxF(-5.0F, -10.0F, -7.0F, 10, 16, 8, var2);
      this.neck.setRotationPoint(0.0F, 17 - var1, 2.0F);
      this.leftHindLeg = new ModelPart(this, 0, 16);
      this.leftHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, var1, 4, var2);
      this.leftHindLeg.setRotationPoint(-3.0F, 24 - var1, 7.0F);
      this.rightHindLeg = new ModelPart(this, 0, 16);
      this.rightHindLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, var1, 4, var2);
      this.rightHindLeg.setRotationPoint(3.0F, 24 - var1, 7.0F);
      this.leftFrontLeg = new ModelPart(this, 0, 16);
      this.leftFrontLeg.addBoxF(-2.0F, 0.0F, -2.0F, 4, var1, 4, var2);
      this.leftFrontLeg.setRotationPoint(-3.0F, 24 - var1, -5.0F);
      this.tail = new ModelPart(this, 0, 16);
      this.tail.addBoxF(-2.0F, 0.0F, -2.0F, 4, var1, 4, var2);
      this.tail.setRotationPoint(3.0F, 24 - var1, -5.0F);
   }

   @Override
   public void setRotationAngles(float var1, float var2, float var3, float var4, float var5, float var6, Entity2 var7) {
      // Degrees to radians. 57.295776 is 180/π.
      this.head.rotateAngleX = var5 / 57.295776F;
      this.head.rotateAngleY = var4 / 57.295776F;
      // A fixed quarter turn lays the neck box on its side.
      this.neck.rotateAngleX = 1.5707964F;
      // Legs swing as a cosine of var1 with amplitude 1.4 * var2 radians. The π offset puts
      // rightHindLeg and leftFrontLeg in opposite phase to leftHindLeg and tail.
      this.leftHindLeg.rotateAngleX = MathHelper.fastCos(var1 * 0.6662F) * 1.4F * var2;
      this.rightHindLeg.rotateAngleX = MathHelper.fastCos(var1 * 0.6662F + 3.1415927F) * 1.4F * var2;
      this.leftFrontLeg.rotateAngleX = MathHelper.fastCos(var1 * 0.6662F + 3.1415927F) * 1.4F * var2;
      this.tail.rotateAngleX = MathHelper.fastCos(var1 * 0.6662F) * 1.4F * var2;
   }

   private static final long lookupKey = Bootstrap3.create(0xbe961388af773441L, 0xefecea25eea2d624L, MethodHandles.lookup().lookupClass()).scale(0xeff53cd34285L);
}
