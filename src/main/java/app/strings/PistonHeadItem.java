/*
 * Item form of a leaves block whose damage value picks the variant: the stored parent block turns
 * that damage into a state, a metadata value and a leaf type name for the item key.
 */
package app.strings;

public class PistonHeadItem extends BlockItem {
   private final LeavesBlock parent;

   public PistonHeadItem(LeavesBlock leafBlock) {
      super(leafBlock);
      this.parent = leafBlock;
      this.setMaxDamage(0);
      this.setHasSubtypes(true);
   }

   @Override
   public int getMaxStack(ItemStack stack, int damageValue) {
      return this.parent.getMetadata(this.parent.getStateFromMeta(stack.getDamage()));
   }

   @Override
   public int score(int meta) {
      // Sets bit 4 and keeps the other bits, so meta 1 gives 5 and meta 5 stays 5.
      return meta | 4;
   }

   @Override
   public String getUnlocalizedName(ItemStack stack) {
      return super.getDescription() + '.' + this.parent.getLeafType(stack.getDamage()).getName();
   }
}
