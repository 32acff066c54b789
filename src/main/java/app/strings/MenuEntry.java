/*
 * Holds one list row: the item and meta used for its icon, its displayed label, and the command
 * text it puts into the search box.
 */
package app.strings;

class MenuEntry {
   public Item target;
   public int iconId;
   public String label;
   public String command;

   public MenuEntry(Item target, int iconId, String label, String command) {
      this.target = target;
      this.iconId = iconId;
      this.label = label;
      this.command = command;
   }
}
