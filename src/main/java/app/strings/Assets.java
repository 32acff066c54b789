package app.strings;

/** The unit that a module's number setting is shown in, beside its value. */
public enum Assets {
   /** Milliseconds, the unit of the modules' delays. */
   DEFAULT("ms");

   private final String displayName;

   Assets(String displayName) {
      this.displayName = displayName;
   }

   public String getDisplayName() {
      return this.displayName;
   }
}
