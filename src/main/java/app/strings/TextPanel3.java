/*
 * A text panel that draws a list of localized lines stacked 10 pixels apart and centered
 * vertically on its area. Text is added with addLine, and calling show switches the lines from
 * left-aligned at x to centered on x + margin / 2. A framed box is drawn behind the text only when
 * drawShadow is true. draw does nothing while enabled is false.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

public class TextPanel3 extends DrawHelper {
   public int x;
   public int y;
   public int width;
   protected int height = 20;
   protected int margin = 200;
   private List lines;
   private FontRenderer3 font;
   private int padding;
   private int rowHeight;
   private int lineSpacing;
   private int offset;
   private int fontSize;
   private boolean drawShadow;
   public boolean enabled = true;
   private boolean visible;

   protected void drawBox(GameClient minecraft, int mouseX, int mouseY) {
      if (this.drawShadow) {
         // The box uses margin, not width, as its inner width, grown by offset on every side: with
         // margin 200, height 20 and offset 2, it is 204 by 24 starting at x - 2, y - 2.
         int boxWidth = this.margin + this.offset * 2;
         int boxHeight = this.height + this.offset * 2;
         int left = this.x - this.offset;
         int top = this.y - this.offset;
         drawRect(left, top, left + boxWidth, top + boxHeight, this.padding);
         this.drawHorizontalLine(left, left + boxWidth, top, this.rowHeight);
         this.drawHorizontalLine(left, left + boxWidth, top + boxHeight, this.lineSpacing);
         this.drawVerticalLine(left, top, top + boxHeight, this.rowHeight);
         this.drawVerticalLine(left + boxWidth, top, top + boxHeight, this.lineSpacing);
      }
   }

   public TextPanel3(FontRenderer3 font, int width, int x, int y, int margin, int height, int fontSize) {
      this.font = font;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.margin = margin;
      this.lines = Lists.newArrayList();
      this.visible = false;
      this.drawShadow = false;
      this.fontSize = fontSize;
      this.padding = -1;
      this.rowHeight = -1;
      this.lineSpacing = -1;
      this.offset = 0;
   }

   /**
    * Returns this so the call can be chained after construction.
    */
   public TextPanel3 show() {
      this.visible = true;
      return this;
   }

   public void draw(GameClient minecraft, int mouseX, int mouseY) {
      if (this.enabled) {
         GlStateManager.enableBlend();
         // Blending is turned on before the box and text are drawn, so they are drawn with
         // blending.
         GlStateManager.blendFuncSeparate(770, 771, 1, 0);
         this.drawBox(minecraft, mouseX, mouseY);
         // Centers the text block: with y 50, height 20, offset 0 and 3 lines, centerY is 60 and
         // top is 45, so the lines sit at 45, 55 and 65.
         int centerY = this.y + this.height / 2 + this.offset / 2;
         int top = centerY - this.lines.size() * 10 / 2;

         for (int index = 0; index < this.lines.size(); index++) {
            // The visible flag, set by show, only picks the alignment; lines are drawn in either
            // case.
            if (this.visible) {
               this.drawCenteredString(
                  this.font,
                  (String)this.lines.get(index),
                  (float)(this.x + this.margin / 2),
                  (float)(top + index * 10),
                  this.fontSize
               );
            } else {
               this.drawStringAt(this.font, (String)this.lines.get(index), this.x, top + index * 10, this.fontSize);
            }
         }
      }
   }

   public void addLine(String text) {
      // Text is localized when it is added, so later draws use the stored translated string.
      this.lines.add(LocalizationHub.format(text));
   }
}
