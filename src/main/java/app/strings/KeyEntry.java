/*
 * One row of the controls list, drawn and clicked through its owner list. draw places both buttons
 * each frame, so clicks are tested against the last drawn positions. Clicking the change button
 * makes this binding the screen's segment, which draw then shows with arrows around the key, and
 * reset puts the binding back to its id and calls KeyBinding.reindexAll.
 */
package app.strings;

/**
 * One row of the controls list: the binding's name, a button showing its key (click it, then press
 * the new key) and a reset button.
 */
public class KeyEntry implements TreeEntry {
   private final EntryList2 owner;
   private final KeyBinding binding;
   private final String name;
   private final Element changeButton;
   private final Element resetButton;

   public KeyEntry(EntryList2 owner, KeyBinding binding) {
      this.owner = owner;
      this.binding = binding;
      this.name = LocalizationHub.format(binding.getName());
      this.changeButton = new Element(0, 0, 0, 75, 20, this.name);
      this.resetButton = new Element(0, 0, 0, 50, 20, LocalizationHub.format("controls.reset"));
   }

   @Override
   public void draw(int slot, int x, int y, int width, int height, int mouseX, int mouseY, boolean selected) {
      GameClient game = EntryList2.getStyle(this.owner);
      CipherWriter screen = EntryList2.getOwner(this.owner);
      boolean listening = screen.segment == this.binding;
      // The name is centred vertically: for a row height of 20 and a font height of 9 it starts at
      // y + 10 - 4 = y + 6.
      game.fontRenderer.drawString(this.name, x + 90 - EntryList2.getMaxWidth(this.owner), y + height / 2 - game.fontRenderer.fontHeight / 2, 0xFFFFFF);
      this.resetButton.x = x + 190;
      this.resetButton.y = y;
      // Reset is enabled only while the current key, getIndex, differs from the binding's getId.
      this.resetButton.enabled = this.binding.getIndex() != this.binding.getId();
      this.resetButton.paint(game, mouseX, mouseY);
      this.changeButton.x = x + 105;
      this.changeButton.y = y;
      this.changeButton.text = InformationReport.getDisplayString(this.binding.getIndex());
      if (listening) {
         this.changeButton.text = "> " + this.changeButton.text + " <";
      }
      this.changeButton.paint(game, mouseX, mouseY);
   }

   @Override
   public boolean contains(int slot, int x, int y, int button, int dx, int dy) {
      GameClient game = EntryList2.getStyle(this.owner);
      // The change button is tested first, and a hit returns before the reset button is tried.
      if (this.changeButton.hitTest(game, x, y)) {
         EntryList2.getOwner(this.owner).segment = this.binding;
         return true;
      }
      if (this.resetButton.hitTest(game, x, y)) {
         this.binding.setIndex(this.binding.getId());
         KeyBinding.reindexAll();
         return true;
      }
      return false;
   }

   @Override
   public void layout(int slot, int mouseX, int mouseY, int button, int dx, int dy) {
      this.changeButton.onRelease(mouseX, mouseY);
      this.resetButton.onRelease(mouseX, mouseY);
   }

   @Override
   public void tick(int slot, int x, int y) {
   }
}
