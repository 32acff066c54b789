/*
 * Builds the flat row list for a key-binding screen by cloning and sorting the game's bindings,
 * then emitting a NameEntry header row before each run of bindings that share a label, followed by
 * one KeyEntry per binding. While building, it records the widest localized binding name. Rows are
 * served by index through getEntry and getSlotCount. The static accessors let the entry classes
 * read this list's private style, owner and width.
 */
package app.strings;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class EntryList2 extends AbstractTreeNode {
   private final TreeEntry[] entries;
   private final CipherWriter owner;
   private final GameClient style;
   private int maxWidth;

   public EntryList2(CipherWriter settings, GameClient style) {
      super(style, settings.width, settings.height, 63, settings.height - 32, 20);
      this.maxWidth = 0;
      this.owner = settings;
      this.style = style;
      KeyBinding[] bindings = (KeyBinding[])ArrayUtils.clone(style.gameSettings.mods);
      this.entries = new TreeEntry[bindings.length + KeyBinding.getNames().size()];
      Arrays.sort(bindings);
      int count = 0;
      String lastLabel = null;

      // A header is added only when the label differs from the previous binding's, so the sort
      // must put equal labels next to each other; for example, labels A, A, B give rows header A,
      // key, key, header B, key.
      for (KeyBinding binding : bindings) {
         String label = binding.getLabel();
         if (!label.equals(lastLabel)) {
            lastLabel = label;
            this.entries[count++] = new NameEntry(this, label);
         }

         // The width is measured on the localized name, the same text the rows display, so
         // maxWidth is the widest name the entries will draw.
         int width = style.fontRenderer.getStringWidth(LocalizationHub.format(binding.getName()));
         if (width > this.maxWidth) {
            this.maxWidth = width;
         }

         this.entries[count++] = new KeyEntry(this, binding);
      }
   }

   @Override
   public int getScrollBarWidth() {
      return super.getScrollBarWidth() + 32;
   }

   @Override
   protected int getHalfWidth() {
      return super.getHalfWidth() + 15;
   }

   @Override
   public TreeEntry getEntry(int index) {
      return this.entries[index];
   }

   @Override
   protected int getSlotCount() {
      return this.entries.length;
   }

   /**
    * Static accessors give the entry classes in this package read access to the private fields.
    */
   static GameClient getStyle(EntryList2 list) {
      return list.style;
   }

   static CipherWriter getOwner(EntryList2 list) {
      return list.owner;
   }

   static int getMaxWidth(EntryList2 list) {
      return list.maxWidth;
   }
}
