package app.strings;

/**
 * The volume group that a sound plays under, by the name that sound lists give it. MASTER scales
 * every group.
 */
public enum BlendMode {
   MASTER("master"),
   DEFAULT("default");

   private final String name;

   BlendMode(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   // The group with the name, or null when none has it.
   public static BlendMode fromName(String name) {
      for (BlendMode mode : values()) {
         if (mode.name.equals(name)) {
            return mode;
         }
      }
      return null;
   }
}
