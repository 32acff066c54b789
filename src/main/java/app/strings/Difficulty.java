package app.strings;

/** How hard the world is; the id is what packets and saves carry. */
public enum Difficulty {
   PEACEFUL,
   EASY,
   NORMAL,
   HARD;

   public int getId() {
      return this.ordinal();
   }

   /** The difficulty of the id, wrapping ids past HARD round to the start. */
   public static Difficulty byId(int id) {
      Difficulty[] values = values();
      return values[Math.floorMod(id, values.length)];
   }

   public String getTranslationKey() {
      return "difficulty." + this.name().toLowerCase(java.util.Locale.ROOT);
   }
}
