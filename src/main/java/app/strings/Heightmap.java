package app.strings;

/** The two kinds of light a block position holds: from the sky and from blocks. */
public enum Heightmap {
   SIGNAL(15),
   LIGHT(0);

   /** Names some callers use: TOP for the sky light, SURFACE and MOTION_BLOCKING for the block light. */
   public static final Heightmap TOP = SIGNAL;
   public static final Heightmap SURFACE = LIGHT;
   public static final Heightmap MOTION_BLOCKING = LIGHT;

   /** Light of a position that no section holds. */
   public final int defaultValue;

   Heightmap(int defaultValue) {
      this.defaultValue = defaultValue;
   }
}
