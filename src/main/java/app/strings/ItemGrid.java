package app.strings;

/**
 * The scroll list behind a ButtonWidget: the widget names the rows and draws and picks them, this
 * list lays them out, scrolls and takes the mouse, and asks its owner for each of those.
 */
public class ItemGrid extends ScrollList {
   private final ButtonWidget owner;

   public ItemGrid(ButtonWidget owner, int width, int height, int top, int bottom, int slotHeight) {
      super(GameClient.getInstance(), width, height, top, bottom, slotHeight);
      this.owner = owner;
   }

   @Override
   protected int getSlotCount() {
      return this.owner.getDepth();
   }

   @Override
   protected boolean isSlotSelected(int slot) {
      return this.owner.isHoverable(slot);
   }

   @Override
   protected void drawSlot(int slot, boolean doubleClick, int mouseX, int mouseY) {
      this.owner.handleDrag(slot, doubleClick, mouseX, mouseY);
   }

   @Override
   protected void drawSlotContent(int slot, int x, int y, int height, int mouseX, int mouseY) {
      this.owner.drawRect(slot, x, y, height, mouseX, mouseY);
   }

   @Override
   protected void drawHeader() {
      this.owner.onClick();
   }

   @Override
   protected int getContentHeight() {
      return this.owner.getMinHeight();
   }

   @Override
   protected int getScrollBarX() {
      return this.owner.getInnerHeight();
   }

   /** The width of the list. */
   public int getLeft() {
      return this.width;
   }

   /** The width of the list, from which the owner places the scroll bar. */
   public int getBottom() {
      return this.width;
   }

   /** The width of the rows. */
   public int getWidth() {
      return this.getHalfWidth() * 2;
   }

   public void reset() {
      this.scrollBy(-this.getScrollAmount());
   }

   public void setFocus(int amount) {
      this.scrollBy(amount);
   }

   public int getColorIndex() {
      return this.getScrollAmount();
   }

   public void setScale(int mouseX, int mouseY, float partialTicks) {
      this.draw(mouseX, mouseY, partialTicks);
   }
}
