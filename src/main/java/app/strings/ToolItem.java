package app.strings;

/**
 * A player's ender chest: 27 slots of the player's own, which every ender chest block opens. The
 * block being looked into is its listener, so the lid opens and closes with the viewers.
 */
public class ToolItem extends ChunkArray {
   private TimedSwitchEntity listener;

   public ToolItem() {
      super("container.enderchest", false, 27);
   }

   /** The ender chest block that the player opens these slots through. */
   public void setListener(TimedSwitchEntity chest) {
      this.listener = chest;
   }

   @Override
   public boolean isViewer(Player player) {
      return (this.listener == null || this.listener.isUsableBy(player)) && super.isViewer(player);
   }

   @Override
   public void addViewer(Player player) {
      if (this.listener != null) {
         this.listener.increaseDelay();
      }
      super.addViewer(player);
   }

   @Override
   public void removeViewer(Player player) {
      if (this.listener != null) {
         this.listener.decreaseDelay();
      }
      super.removeViewer(player);
      this.listener = null;
   }
}
