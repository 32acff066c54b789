/*
 * Armor layer renderer that holds two RenderContext models, one built with 0.5F and one with 1.0F,
 * and decides which parts of a model are drawn for an armor slot. renderModel takes a ModelBase,
 * casts it to RenderContext and applies that slot's visibility. Visibility is reset on every call,
 * so each draw depends only on the slot it is given.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArmorLayerRenderer extends ModelRenderer3 {
   private static final long seed = Bootstrap3.create(0x6A82B63C9582904EL ^ 0x1B5A18062D4AE75FL, 0x8176319962FF8759L ^ 0xC0DEBDB491AD1490L, MethodHandles.lookup().lookupClass()).scale(0x4C0CB8EB47B7A556L ^ 0x4C0C50F80C820CD8L);
   public static boolean assertionsDisabled;

   public ArmorLayerRenderer(LivingEntityRenderer renderer) {
      super(renderer);
   }

   @Override
   protected void initModels() {
      this.altModel = new RenderContext(0.5F);
      this.normalModel = new RenderContext(1.0F);
   }

   protected void hideParts(RenderContext model) {
      model.setVisible(false);
   }

   /**
    * Resets visibility through hideParts first so parts turned on for an earlier slot do not carry
    * over, then turns on only this slot's parts. Any slot other than 1 to 4 leaves the model as
    * hideParts left it.
    */
   protected void setSlotVisibility(RenderContext model, int slot) {
      long key = seed ^ (0xCE143D3CC88E182L ^ 0xCE1023645DDB108L);
      this.hideParts(model);
      switch(slot) {
         case 1:
            model.rightLeg.showModel = true;
            model.leftLeg.showModel = true;
            return;
         case 2:
            // Slot 2 differs from slot 1 only in also showing the neck.
            model.neck.showModel = true;
            model.rightLeg.showModel = true;
            model.leftLeg.showModel = true;
            return;
         case 3:
            model.neck.showModel = true;
            model.rightArm.showModel = true;
            model.leftArm.showModel = true;
            return;
         case 4:
            model.head.showModel = true;
            model.body.showModel = true;
            return;
         default:
            return;
      }
   }

   @Override
   protected void renderModel(ModelBase model, int slot) {
      // The cast throws ClassCastException if the model passed in is not a RenderContext.
      this.setSlotVisibility((RenderContext)model, slot);
   }
}
