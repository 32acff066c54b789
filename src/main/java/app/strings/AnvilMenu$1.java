/*
 * An input container that reports each tick to its owning anvil menu as a contents change.
 */
package app.strings;

class AnvilMenu$1 extends ChunkArray {

   final AnvilMenu menu;

   AnvilMenu$1(AnvilMenu menu, String title, boolean customName, int size) {
      super(title, customName, size);
      this.menu = menu;
   }

   @Override
   public void tick() {
      super.tick();
      this.menu.onContentsChanged(this);
   }
}
