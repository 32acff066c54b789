package app.strings;

class MenuEntry {
   public LinkedStrings target;
   public int iconId;
   public String label;
   public String command;

   public MenuEntry(LinkedStrings target, int iconId, String label, String command) {
      this.target = target;
      this.iconId = iconId;
      this.label = label;
      this.command = command;
   }
}
