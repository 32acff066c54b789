package app.strings;

public class LayerRenderer extends RotatingLayerRenderer {
   public static boolean halted;

   public ItemStack createLayer(Sheep sheep) {
      return new ItemStack(this.model, 1, sheep.getStage());
   }

   @Override
   public ItemStack createItem(BaseEntity entity) {
      return this.createLayer((Sheep) entity);
   }

   public LayerRenderer(EntityRenderManager manager, LayerPipeline pipeline) {
      super(manager, Items.defaultItem, pipeline);
   }
}
