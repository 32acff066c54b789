/*
 * A header row in EntryList2 that shows a localized group label centered across the screen. The
 * text and its pixel width are worked out once in the constructor, and drawing reads the font and
 * screen through EntryList2.getStyle. It reports no hit for clicks, and its layout and tick do
 * nothing.
 */
package app.strings;

public class NameEntry implements TreeEntry {
   private final String text;
   final EntryList2 owner;
   private final int textWidth;

   public NameEntry(EntryList2 controls, String label) {
      this.owner = controls;
      this.text = LocalizationHub.format(label);
      this.textWidth = EntryList2.getStyle(controls).fontRenderer.getStringWidth(this.text);
   }

   @Override
   public void draw(
      int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean partialTicks
   ) {
      // X centers the text on the current screen, for example 320 / 2 - 40 / 2 = 140; y puts the
      // text's bottom one pixel above the row's bottom edge.
      EntryList2.getStyle(this.owner)
         .fontRenderer
         .drawStringUnicode(
            this.text,
            EntryList2.getStyle(this.owner).currentScreen.width / 2 - this.textWidth / 2,
            y + height - EntryList2.getStyle(this.owner).fontRenderer.fontHeight - 1,
            16777215
         );
   }

   @Override
   public boolean contains(int index, int x, int y, int width, int height, int mouseX) {
      // Always false, so header rows never report a hit.
      return false;
   }

   @Override
   public void layout(int index, int x, int y, int button, int relativeX, int relativeY) {
   }

   @Override
   public void tick(int x, int y, int index) {
   }
}
