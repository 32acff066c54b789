/*
 * An effect item whose use runs the parent TimedChanceEffect logic and then hands back a bowl in
 * place of the used stack.
 */
package app.strings;

public class DefaultHandler extends TimedChanceEffect {
   public static boolean assertionsDisabled;

   public DefaultHandler(int amount) {
      // The second argument is (0 != 0), which is false.
      super(amount, (int)(-1823374228L ^ -1823374228L) != 0);
      this.setMaxStackSize((int)(-861877225L ^ -861877226L));
   }

   @Override
   public ItemStack process(ItemStack stack, World flags, Player player) {
      super.process(stack, flags, player);
      // The parent's result is discarded; the caller always gets a fresh single bowl.
      return new ItemStack(Items.bowl);
   }
}
