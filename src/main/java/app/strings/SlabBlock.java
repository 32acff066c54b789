package app.strings;

/**
 * Makes this ColoredBlock subtype full height and uses its color property as the variant property.
 */
public class SlabBlock extends ColoredBlock {
   @Override
   public boolean isFullHeight() {
      return true;
   }

   @Override
   public Property3 getVariantProperty() {
      return COLOR_PROPERTY;
   }
}
