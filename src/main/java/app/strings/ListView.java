/*
 * Scrolling list for a config screen where each row shows an item icon on an 18x18 sprite with a
 * label beside it. Rows are MenuEntry objects read from the owning ConfigScreen. A click stores
 * the index, tells the owner about the change, and copies the chosen entry's command into the
 * owner's search box.
 */
package app.strings;

class ListView extends SlotList {
   final ConfigScreen owner;
   /**
    * Starts at -1, so no row is highlighted until one is clicked.
    */
   public int selectedIndex4 = -1;

   @Override
   protected void drawSlot(int index, boolean selected, int x, int y) {
      // The index is stored before the owner is notified and before the entry is looked up through
      // the owner's scroll list.
      this.selectedIndex4 = index;
      this.owner.onSelectionChanged();
      MenuEntry entry = (MenuEntry)this.owner.getEntries().get(ConfigScreen.getScrollList(this.owner).selectedIndex4);
      ConfigScreen.getSearchBox(this.owner).setText(entry.command);
   }

   // Draws an 18x18 sprite from the widget texture at the given texture offset.
   private void drawSlotSprite(int x, int y, int u, int v) {
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      this.parent.getTextureManager().bindTexture(ChatBase.widgetTexture);
      // Texture coordinates are pixel offsets times 1/128, so an 18-pixel sprite at u = 0 spans 0
      // to 0.140625.
      float uScale = 0.0078125F;
      float vScale = 0.0078125F;
      int spriteWidth = 18;
      int spriteHeight = 18;
      Tessellator tessellator = Tessellator.getInstance();
      BufferBuilder buffer = tessellator.getBuffer();
      buffer.beginDefault();
      buffer.addTexturedQuad(
         (double)(x + 0), (double)(y + spriteHeight), (double)this.owner.zLevel, (double)((float)(u + 0) * uScale), (double)((float)(v + spriteHeight) * vScale)
      );
      buffer.addTexturedQuad(
         (double)(x + spriteWidth), (double)(y + spriteHeight), (double)this.owner.zLevel, (double)((float)(u + spriteWidth) * uScale), (double)((float)(v + spriteHeight) * vScale)
      );
      buffer.addTexturedQuad(
         (double)(x + spriteWidth), (double)(y + 0), (double)this.owner.zLevel, (double)((float)(u + spriteWidth) * uScale), (double)((float)(v + 0) * vScale)
      );
      buffer.addTexturedQuad((double)(x + 0), (double)(y + 0), (double)this.owner.zLevel, (double)((float)(u + 0) * uScale), (double)((float)(v + 0) * vScale));
      tessellator.draw();
   }

   @Override
   protected int getSlotCount() {
      // The row count comes from the static ConfigScreen.getEntries(), while the row contents come
      // from owner.getEntries().
      return ConfigScreen.getEntries().size();
   }

   @Override
   protected boolean isSlotSelected(int index) {
      return index == this.selectedIndex4;
   }

   @Override
   protected void drawHeader() {
   }

   private void drawBackground(int x, int y) {
      this.drawSlotSprite(x, y, 0, 0);
   }

   public ListView(ConfigScreen owner) {
      super(owner.minecraft, owner.width, owner.height, 80, owner.height - 37, 24);
      this.owner = owner;
   }

   private void drawEntry(int x, int y, Item item, int meta) {
      // The sprite is drawn one pixel in and the item two pixels in, so the item sits inside the
      // sprite frame; push and pop keep the lighting state change local to this item.
      this.drawBackground(x + 1, y + 1);
      GlStateManager.pushMatrix();
      RenderState.renderLit();
      this.owner.itemRenderer.renderEntity(new ItemStack(item, 1, meta), x + 2, y + 2);
      RenderState.resetLighting();
      GlStateManager.popMatrix();
   }

   @Override
   protected void drawSlotContent(int index, int x, int y, int height, int mouseX, int mouseY) {
      MenuEntry entry = (MenuEntry)this.owner.getEntries().get(index);
      this.drawEntry(x, y, entry.target, entry.iconId);
      // The label starts 23 pixels right of the row: past the 18-pixel sprite plus a 5-pixel gap.
      this.owner.fontRenderer.drawStringUnicode(entry.label, x + 18 + 5, y + 6, 16777215);
   }
}
