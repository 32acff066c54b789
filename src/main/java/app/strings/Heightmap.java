package app.strings;

/** The two kinds of light a block position holds: from the sky and from blocks. */
public enum Heightmap {
   SIGNAL(15),
   LIGHT(0);

   /** Light of a position that no section holds. */
   public final int defaultValue;

   Heightmap(int defaultValue) {
      this.defaultValue = defaultValue;
   }
}
