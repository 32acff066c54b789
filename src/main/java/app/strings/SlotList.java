/*
 * Draws and drives a vertically scrolling list of fixed-height slots inside a rectangle bounded by
 * top, bottom, left and width. Subclasses supply the slot count, the selection test, the header
 * and per-slot drawing. drawScreen records the cursor, clamps the scroll, paints the slots with a
 * selection box and then a scroll bar. handleMouse turns presses, drags and wheel steps into slot
 * clicks and scroll changes, using the mouseX and mouseY stored by the latest drawScreen call.
 * Layout and hit testing share scrollAmount, headerPadding and a centred column getScrollBarWidth
 * pixels wide.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import org.lwjgl.input.Mouse;

public abstract class SlotList {
   private static final long cipherKey = Bootstrap3.create(0x119ea9a882f72e7cL ^ 0xfa78be0d3cb102d1L, 0xd175dc42512f1eeeL ^ 0x87fc1af2f28bf8c8L, MethodHandles.lookup().lookupClass()).scale(0xd70109771a9453feL ^ 0xd70135d50692bae6L);
   protected final GameClient parent;
   protected int width;
   protected int height;
   protected int top;
   protected int bottom;
   /**
    * Used as a divisor in getSlotAt and handleMouse, so a slotHeight of zero would throw
    * ArithmeticException there.
    */
   protected final int slotHeight;
   /**
    * boundsX and boundsY hold the layer values that onScrollbarMoved compares with region.layer;
    * setPadding sets them.
    */
   private int boundsX;
   private int boundsY;
   protected int left;
   protected int right;
   protected int mouseX;
   protected int mouseY;
   /**
    * Pixels scrolled down from the top of the content; drawScreen subtracts it from the content y,
    * and the hit tests add it back.
    */
   protected float scrollAmount;
   protected boolean allowNegativeScroll = (47L & 176L ^ 141L ^ 217L) != 0;
   /**
    * Stays -1 until handleMouse records a clicked slot; it is then compared with the next clicked
    * slot to detect a double click.
    */
   protected int selectedIndex = -1;
   protected long lastClickTime;
   protected boolean showHeader;
   protected int headerPadding;
   protected boolean visible = (28 & 44 ^ 58) != 0;
   protected boolean highlightEnabled = (113 & 62 ^ 65) != 0;
   private boolean enabled = (19 & 74 ^ 77 ^ 116) != 0;
   /**
    * Multiplies the drag distance: 1 when the press began on the list, a negative scaled value
    * when it began on the scroll bar.
    */
   protected float scrollFactor;
   /**
    * Starting at -2 means no drag can begin until handleMouse has seen the button released, which
    * sets -1.
    */
   protected float lastDragY = -2.0F;

   /**
    * left starts at 0 and right at width; call setLeft to move the list sideways.
    */
   public SlotList(GameClient parent, int width, int height, int top, int bottom, int slotHeight) {
      this.parent = parent;
      this.width = width;
      this.height = height;
      this.top = top;
      this.bottom = bottom;
      this.slotHeight = slotHeight;
      this.left = 0;
      this.right = width;
   }

   public void setLeft(int left) {
      this.left = left;
      // right keeps tracking left + width so isSlotVisible sees the moved rectangle.
      this.right = left + this.width;
   }

   protected abstract int getSlotCount();

   protected abstract boolean isSlotSelected(int index);

   /**
    * For example, 10 slots of 36 px with a header padding of 20 give 380.
    */
   protected int getContentHeight() {
      return this.getSlotCount() * this.slotHeight + this.headerPadding;
   }

   /**
    * Tiles the menu background between topY and bottomY across the list width; v is y / 32, so the
    * texture repeats every 32 px and stays aligned to screen rows, while each edge gets its own
    * alpha. A width of 220 gives u from 0 to 6.875.
    */
   protected void drawBackground(int topY, int bottomY, int topAlpha, int bottomAlpha) {
      ChunkRenderer2 renderer = ChunkRenderer2.getDefault();
      VertexBatch batch = renderer.getData();
      this.parent.getTextureManager().bindTexture(DrawHelper.menuBackground);
      RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
      float textureScale = 32.0F;
      batch.beginDefault();
      batch.setRgbaPacked(4210752, bottomAlpha);
      batch.addTexturedQuad((double)this.left, (double)bottomY, 0.0D, 0.0D, (double)((float)bottomY / textureScale));
      batch.addTexturedQuad((double)(this.left + this.width), (double)bottomY, 0.0D, (double)((float)this.width / textureScale), (double)((float)bottomY / textureScale));
      batch.setRgbaPacked(4210752, topAlpha);
      batch.addTexturedQuad((double)(this.left + this.width), (double)topY, 0.0D, (double)((float)this.width / textureScale), (double)((float)topY / textureScale));
      batch.addTexturedQuad((double)this.left, (double)topY, 0.0D, 0.0D, (double)((float)topY / textureScale));
      renderer.process();
   }

   protected abstract void drawHeader();

   /**
    * The bounds are inclusive; y is checked against top..bottom, but the horizontal test uses the
    * stored mouseX rather than a parameter.
    */
   public boolean isSlotVisible(int y) {
      if (y < this.top) {
         return false;
      } else if (y > this.bottom) {
         return false;
      } else if (this.mouseX < this.left) {
         return false;
      } else {
         return this.mouseX <= this.right;
      }
   }

   /**
    * Regions that are not visible are ignored; a step is two thirds of a slot in integer math, so
    * slotHeight 20 gives 13 px. Setting lastDragY to -2 stops any drag until the button is
    * released.
    */
   public void onScrollbarMoved(Element region) {
      if (region.visible) {
         if (region.layer == this.boundsX) {
            this.scrollAmount -= (float)(this.slotHeight * 2 / 3);
            this.lastDragY = -2.0F;
            this.clampScroll();
         } else if (region.layer == this.boundsY) {
            this.scrollAmount += (float)(this.slotHeight * 2 / 3);
            this.lastDragY = -2.0F;
            this.clampScroll();
         }
      }

   }

   protected void drawOverlay(int x, int y, ChunkRenderer2 renderer) {
   }

   /**
    * Keeps scrollAmount within 0..getMaxScroll(); with a max of 184, a scroll of 250 becomes 184.
    */
   protected void clampScroll() {
      int maxScroll = this.getMaxScroll();
      if (maxScroll < 0) {
         maxScroll /= 2;
      }

      if (!this.allowNegativeScroll && maxScroll < 0) {
         maxScroll = 0;
      }

      this.scrollAmount = MathUtil.clampFloat(this.scrollAmount, 0.0F, (float)maxScroll);
   }

   public int getMaxScroll() {
      // The visible height loses a 4 px margin: content 380 in a 200 px area gives 380 - 196 =
      // 184, and content that fits gives 0.
      return Math.max(0, this.getContentHeight() - (this.bottom - this.top - 4));
   }

   public int getScrollAmount() {
      return (int)this.scrollAmount;
   }

   public void setHighlightEnabled(boolean highlightEnabled) {
      this.highlightEnabled = highlightEnabled;
   }

   /**
    * Returns -1 unless x lies in the centred column and left of the scroll bar. With top 32, no
    * header, no scroll and slotHeight 36, y = 100 gives offset 64 and slot 1. The offset >= 0 test
    * is needed because division truncates toward zero, so an offset of -10 would also give slot 0.
    */
   public int getSlotAt(int x, int y) {
      long key = cipherKey ^ (0x64a707274ef30f33L ^ 0x64a75b04435dbbd3L);
      int minX = this.left + this.width / 2 - this.getScrollBarWidth() / 2;
      int maxX = this.left + this.width / 2 + this.getScrollBarWidth() / 2;
      int offset = y - this.top - this.headerPadding + (int)this.scrollAmount - 4;
      int slot = offset / this.slotHeight;
      return x < this.getHalfWidth() && x >= minX && x <= maxX && slot >= 0 && offset >= 0 && slot < this.getSlotCount() ? slot : -1;
   }

   /**
    * y is the already scrolled content top; each slot top is y + index * slotHeight +
    * headerPadding.
    */
   protected void drawSlots(int x, int y, int cursorX, int cursorY) {
      long key = cipherKey ^ (0x4f925b9bd683138eL ^ 0x4f922e62980b5852L);
      int count = this.getSlotCount();
      ChunkRenderer2 renderer = ChunkRenderer2.getDefault();
      VertexBatch batch = renderer.getData();

      for(int index = 0; index < count; ++index) {
         int slotTop = y + index * this.slotHeight + this.headerPadding;
         // innerHeight is the slot height less a fixed gap; it is passed to drawSlotContent and
         // sizes the selection box.
         int innerHeight = this.slotHeight - (29 ^ 19 ^ 10);
         // slots outside the visible area are only notified, not skipped
         if (slotTop > this.bottom || slotTop + innerHeight < this.top) {
            this.onSlotBound(index, x, slotTop);
         }

         if (this.highlightEnabled && this.isSlotSelected(index)) {
            // The box spans the same centred column that getSlotAt and handleMouse hit-test.
            int boxLeft = this.left + (this.width / 2 - this.getScrollBarWidth() / 2);
            int boxRight = this.left + this.width / 2 + this.getScrollBarWidth() / 2;
            RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
            RenderState.disableTexture();
            batch.beginDefault();
            batch.setPackedColor(8421504);
            batch.addTexturedQuad((double)boxLeft, (double)(slotTop + innerHeight + 2), 0.0D, 0.0D, 1.0D);
            batch.addTexturedQuad((double)boxRight, (double)(slotTop + innerHeight + 2), 0.0D, 1.0D, 1.0D);
            batch.addTexturedQuad((double)boxRight, (double)(slotTop - 2), 0.0D, 1.0D, 0.0D);
            batch.addTexturedQuad((double)boxLeft, (double)(slotTop - 2), 0.0D, 0.0D, 0.0D);
            // The black quad, inset 1 px and drawn over the grey one, leaves a 1 px outline 2 px
            // outside the slot content.
            batch.setPackedColor(0);
            batch.addTexturedQuad((double)(boxLeft + 1), (double)(slotTop + innerHeight + 1), 0.0D, 0.0D, 1.0D);
            batch.addTexturedQuad((double)(boxRight - 1), (double)(slotTop + innerHeight + 1), 0.0D, 1.0D, 1.0D);
            batch.addTexturedQuad((double)(boxRight - 1), (double)(slotTop - 1), 0.0D, 1.0D, 0.0D);
            batch.addTexturedQuad((double)(boxLeft + 1), (double)(slotTop - 1), 0.0D, 0.0D, 0.0D);
            renderer.process();
            RenderState.enableTexture();
         }

         this.drawSlotContent(index, x, slotTop, innerHeight, cursorX, cursorY);
      }

   }

   protected void onSlotBound(int index, int x, int y) {
   }

   protected abstract void drawSlotContent(int index, int x, int y, int innerHeight, int cursorX, int cursorY);

   protected abstract void drawSlot(int index, boolean doubleClick, int cursorX, int cursorY);

   /**
    * Does nothing while not visible. The cursor is stored first because handleMouse and
    * isSlotVisible read it, and the scroll is clamped before contentY is derived from it.
    */
   public void drawScreen(int cursorX, int cursorY, float partialTicks) {
      long key = cipherKey ^ (0x9b953b951cf73cbdL ^ 0x9b95658b32cd96b6L);
      if (this.visible) {
         this.mouseX = cursorX;
         this.mouseY = cursorY;
         this.drawHeader();
         // The scroll bar is 6 px wide, starting at getHalfWidth.
         int scrollBarEnd = this.getHalfWidth() + 6;
         this.clampScroll();
         RenderState.disableLighting();
         RenderState.disableFog();
         ChunkRenderer2 renderer = ChunkRenderer2.getDefault();
         VertexBatch batch = renderer.getData();
         // The content starts 2 px inside the centred column and 4 px below top, shifted up by the
         // scroll.
         int contentX = this.left + this.width / 2 - this.getScrollBarWidth() / 2 + 2;
         int contentY = this.top + 4 - (int)this.scrollAmount;
         if (this.showHeader) {
            this.drawOverlay(contentX, contentY, renderer);
         }

         this.drawSlots(contentX, contentY, cursorX, cursorY);
         RenderState.disableDepth();
         int maxScroll = this.getMaxScroll();
         if (maxScroll > 0) {
            int barHeight = this.bottom - this.top;
            // The bar height is proportional to the visible share: a 200 px area with 380 px of
            // content gives 40000 / 380 = 105, within 32..192. Content height is positive here
            // because maxScroll > 0.
            barHeight = barHeight * barHeight / this.getContentHeight();
            barHeight = MathUtil.clamp(barHeight, 32, this.bottom - this.top - 8);
            // With scroll 92 and maxScroll 184 the bar sits (92 * 95) / 184 = 47 px below top; the
            // cast drops any fractional scroll first.
            int barTop = (int)this.scrollAmount * (this.bottom - this.top - barHeight) / maxScroll + this.top;
            if (barTop < this.top) {
               barTop = this.top;
            }

            int scrollBarX = this.getHalfWidth();
            RenderState.disableTexture();
            batch.beginDefault();
            batch.setPackedColor(0);
            batch.addTexturedQuad((double)scrollBarX, (double)this.bottom, 0.0D, 0.0D, 1.0D);
            batch.addTexturedQuad((double)scrollBarEnd, (double)this.bottom, 0.0D, 1.0D, 1.0D);
            batch.addTexturedQuad((double)scrollBarEnd, (double)this.top, 0.0D, 1.0D, 0.0D);
            batch.addTexturedQuad((double)scrollBarX, (double)this.top, 0.0D, 0.0D, 0.0D);
            batch.setPackedColor(8421504);
            batch.addTexturedQuad((double)scrollBarX, (double)(barTop + barHeight), 0.0D, 0.0D, 1.0D);
            batch.addTexturedQuad((double)scrollBarEnd, (double)(barTop + barHeight), 0.0D, 1.0D, 1.0D);
            batch.addTexturedQuad((double)scrollBarEnd, (double)barTop, 0.0D, 1.0D, 0.0D);
            batch.addTexturedQuad((double)scrollBarX, (double)barTop, 0.0D, 0.0D, 0.0D);
            renderer.process();
            RenderState.enableTexture();
         }

         // Called once for each drawn frame, after the scroll bar, whether or not a button was
         // pressed.
         this.onMouseClick(cursorX, cursorY);
      }

   }

   protected void onMouseClick(int cursorX, int cursorY) {
   }

   /**
    * The padding is forced to 0 when the header is hidden, so slot positions and content height
    * then ignore it.
    */
   protected void setHeader(boolean showHeader, int headerPadding) {
      long key = cipherKey ^ (0x9b97d001acf64e4dL ^ 0x9b97a0de17f5ca30L);
      this.showHeader = showHeader;
      this.headerPadding = headerPadding;
      if (!showHeader) {
         this.headerPadding = 0;
      }

   }

   /**
    * left is reset to 0, so call setLeft afterwards if the list is offset.
    */
   public void setBounds(int width, int height, int top, int bottom) {
      this.width = width;
      this.height = height;
      this.top = top;
      this.bottom = bottom;
      this.left = 0;
      this.right = width;
   }

   /**
    * Unlike wheel and drag scrolling, this clamps at once, and it also cancels any drag in
    * progress.
    */
   public void scrollBy(int amount) {
      this.scrollAmount += (float)amount;
      this.clampScroll();
      this.lastDragY = -2.0F;
   }

   public void setPadding(int boundsX, int boundsY) {
      this.boundsX = boundsX;
      this.boundsY = boundsY;
   }

   /**
    * The column width used by layout and hit testing; subclasses may override it.
    */
   public int getScrollBarWidth() {
      return 220;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getSlotHeight() {
      return this.slotHeight;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   protected void onEmptyClick(int relativeX, int relativeY) {
   }

   /**
    * Works only while the stored cursor is inside the list. A new press either clicks a slot,
    * clicks above the first slot, or starts a drag, and holding the button then scrolls by the
    * cursor movement. Wheel steps are applied afterwards.
    */
   public void handleMouse() {
      long key = cipherKey ^ (0x5fbe4543af461c1bL ^ 0x5fbe6030a9a1f910L);
      if (!this.isSlotVisible(this.mouseY)) {
         return;
      }

      if (Mouse.isButtonDown(0) && this.isEnabled()) {
         // -1 means a new press, -2 means the press is ignored, >= 0 is the last drag position
         if (this.lastDragY == -1.0F) {
            boolean startDrag = true;
            if (this.mouseY >= this.top && this.mouseY <= this.bottom) {
               // Measured from left, as in drawSlots and getSlotAt.
               int minX = this.left + this.width / 2 - this.getScrollBarWidth() / 2;
               int maxX = this.left + this.width / 2 + this.getScrollBarWidth() / 2;
               int offset = this.mouseY - this.top - this.headerPadding + (int)this.scrollAmount - 4;
               int slot = offset / this.slotHeight;
               if (this.mouseX >= minX && this.mouseX <= maxX && slot >= 0 && offset >= 0 && slot < this.getSlotCount()) {
                  // a second click on the same slot within 250 ms counts as a double click
                  boolean doubleClick = slot == this.selectedIndex && GameClient.getSystemTime() - this.lastClickTime < 250L;
                  // selectedIndex still holds the previous selection during this call.
                  this.drawSlot(slot, doubleClick, this.mouseX, this.mouseY);
                  this.selectedIndex = slot;
                  this.lastClickTime = GameClient.getSystemTime();
               } else if (this.mouseX >= minX && this.mouseX <= maxX && offset < 0) {
                  // x is measured from the column's left edge and y from the scrolled content top,
                  // without subtracting headerPadding, so a press in the header area gives y in
                  // 0..headerPadding-1.
                  this.onEmptyClick(this.mouseX - minX, this.mouseY - this.top + (int)this.scrollAmount - 4);
                  startDrag = false;
               }

               int scrollBarX = this.getHalfWidth();
               int scrollBarEnd = scrollBarX + 6;
               // On the scroll bar, the factor maps bar movement to content scroll. With maxScroll
               // 184, a 200 px track and a 105 px bar it is -1 / (95 / 184), about -1.94, so
               // moving the cursor down 10 px scrolls down about 19 px. Raising maxScroll to at
               // least 1 keeps the ratio's divisor from being zero.
               if (this.mouseX >= scrollBarX && this.mouseX <= scrollBarEnd) {
                  this.scrollFactor = -1.0F;
                  int maxScroll = this.getMaxScroll();
                  if (maxScroll < 1) {
                     maxScroll = 1;
                  }

                  int barHeight = MathUtil.clamp((int)((float)((this.bottom - this.top) * (this.bottom - this.top)) / (float)this.getContentHeight()), 32, this.bottom - this.top - 8);
                  this.scrollFactor /= (float)(this.bottom - this.top - barHeight) / (float)maxScroll;
               } else {
                  this.scrollFactor = 1.0F;
               }

               if (startDrag) {
                  this.lastDragY = (float)this.mouseY;
               } else {
                  this.lastDragY = -2.0F;
               }
            } else {
               this.lastDragY = -2.0F;
            }
         } else if (this.lastDragY >= 0.0F) {
            // With factor 1 the content follows the cursor: moving down 10 px lowers scrollAmount
            // by 10. It is not clamped here; drawScreen clamps it on the next frame.
            this.scrollAmount -= ((float)this.mouseY - this.lastDragY) * this.scrollFactor;
            this.lastDragY = (float)this.mouseY;
         }
      } else {
         this.lastDragY = -1.0F;
      }

      // Each wheel event moves half a slot whatever its size, upward for positive deltas; the
      // integer division truncates, so slotHeight 35 gives 17 px.
      int wheel = Mouse.getEventDWheel();
      if (wheel != 0) {
         if (wheel > 0) {
            wheel = -1;
         } else if (wheel < 0) {
            wheel = 1;
         }

         this.scrollAmount += (float)(wheel * this.slotHeight / 2);
      }

   }

   protected int getHalfWidth() {
      // The scroll bar's x: width 400 gives 324, 124 px right of the middle of width, with left
      // not added.
      return this.width / 2 + 124;
   }
}
