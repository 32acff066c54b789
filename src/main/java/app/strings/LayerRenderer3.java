/*
 * Builds the layer for a sheep as an item stack of this renderer's model, count one, carrying the
 * sheep's stage.
 */
package app.strings;

public class LayerRenderer3 extends RotatingLayerRenderer {
   public static boolean halted;

   public ItemStack createLayer(Sheep sheep) {
      return new ItemStack(this.model, 1, sheep.getStage());
   }

   @Override
   public ItemStack createRenderState(Entity2 entity) {
      // The cast throws for any entity that is not a Sheep.
      return this.createLayer((Sheep) entity);
   }

   public LayerRenderer3(EntityRenderManager manager, LayerPipeline pipeline) {
      super(manager, Items.defaultItem, pipeline);
   }
}
