/*
 * Builds a sheep-shaped model on the quadruped base by assigning new head and neck parts with
 * extra small boxes, then shifting the inherited leg and tail pivots and raising bodyHeight by 2.
 */
package app.strings;

public class ModelSheep extends QuadrupedModel3 {
   public static boolean assertionsDisabled;

   public ModelSheep() {
      super(12, 0.0F);
      this.head = new ModelPart(this, 0, 0);
      this.head.addBoxF(-4.0F, -4.0F, -6.0F, 8, 8, 6, 0.0F);
      this.head.setRotationPoint(0.0F, 4.0F, -8.0F);
      // The two 1x3x1 boxes share texture offset 22,0 and sit at x -5 and 4, so each spans one
      // unit just outside the 8-wide head box (-4 to 4).
      this.head.setTextureOffset(22, 0).addBoxF(-5.0F, -5.0F, -4.0F, 1, 3, 1, 0.0F);
      this.head.setTextureOffset(22, 0).addBoxF(4.0F, -5.0F, -4.0F, 1, 3, 1, 0.0F);
      this.neck = new ModelPart(this, 18, 4);
      this.neck.addBoxF(-6.0F, -10.0F, -7.0F, 12, 18, 10, 0.0F);
      this.neck.setRotationPoint(0.0F, 5.0F, 2.0F);
      this.neck.setTextureOffset(52, 0).addBox(-2.0F, 2.0F, -8.0F, 4, 6, 1);
      this.leftHindLeg.rotationPointX -= 1.0F;
      this.rightHindLeg.rotationPointX += 1.0F;
      this.leftHindLeg.rotationPointZ += 0.0F;
      this.rightHindLeg.rotationPointZ += 0.0F;
      this.leftFrontLeg.rotationPointX -= 1.0F;
      this.tail.rotationPointX += 1.0F;
      this.leftFrontLeg.rotationPointZ -= 1.0F;
      this.tail.rotationPointZ -= 1.0F;
      this.bodyHeight += 2.0F;
   }
}
