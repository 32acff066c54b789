/*
 * Builds a flat 24x12x2 plate from texture 0,0 and a 2x14x2 post from texture 0,14; renderParts
 * draws both at the fixed scale 0.0625.
 */
package app.strings;

public class SimpleModel extends ModelBase {
   public static boolean assertionsDisabled;
   public ModelPart head = new ModelPart(this, 0, 0);
   public ModelPart snout;

   public SimpleModel() {
      this.head.addBoxF(-12.0F, -14.0F, -1.0F, 24, 12, 2, 0.0F);
      this.snout = new ModelPart(this, 0, 14);
      this.snout.addBoxF(-1.0F, -2.0F, -1.0F, 2, 14, 2, 0.0F);
   }

   public void renderParts() {
      this.head.renderPart(0.0625F);
      this.snout.renderPart(0.0625F);
   }
}
