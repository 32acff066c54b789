package app.strings;

/**
 * The sixteen colours that wool, stained blocks and dyes come in. A colour has a block meta (0 for
 * white up to 15 for black), a dye damage (the reverse order), a name and a map colour.
 */
public enum BitMasks {
   WHITE(0, "white", 8),
   ORANGE(1, "orange", 15),
   MAGENTA(2, "magenta", 16),
   LIGHT_BLUE(3, "lightBlue", 17),
   YELLOW(4, "yellow", 18),
   LIME(5, "lime", 19),
   PINK(6, "pink", 20),
   GRAY(7, "gray", 21),
   SILVER(8, "silver", 22),
   CYAN(9, "cyan", 23),
   PURPLE(10, "purple", 24),
   BLUE(11, "blue", 25),
   BROWN(12, "brown", 26),
   GREEN(13, "green", 27),
   RED(14, "red", 28),
   BLACK(15, "black", 29);

   // The colour that a coloured block starts with.
   public static final BitMasks DEFAULT = WHITE;
   // Ink, the dye a squid drops.
   public static final BitMasks INK = BLACK;
   public static final BitMasks black = BLACK;
   // The dye that cocoa pods give.
   public static final BitMasks POD_COLOR = BROWN;
   // The wool of a lamp post's head.
   public static final BitMasks PRIMARY = BLACK;
   private static final BitMasks[] BY_META = values();

   private final int meta;
   private final String name;
   private final int mapColor;

   BitMasks(int meta, String name, int mapColor) {
      this.meta = meta;
      this.name = name;
      this.mapColor = mapColor;
   }

   public int getMeta() {
      return this.meta;
   }

   public int value() {
      return this.meta;
   }

   public int getId() {
      return this.meta;
   }

   public int getIndex() {
      return this.meta;
   }

   public int getDyeDamage() {
      return 15 - this.meta;
   }

   public int dyeDamage() {
      return this.getDyeDamage();
   }

   public int getItemMeta() {
      return this.getDyeDamage();
   }

   public int getMetadata() {
      return this.getDyeDamage();
   }

   public String getName() {
      return this.name;
   }

   public Category2 getCategory() {
      return Category2.byIndex[this.mapColor];
   }

   public static BitMasks byMeta(int meta) {
      return BY_META[meta < 0 || meta >= BY_META.length ? 0 : meta];
   }

   public static BitMasks fromMeta(int meta) {
      return byMeta(meta);
   }

   public static BitMasks forIndex(int meta) {
      return byMeta(meta);
   }

   // The colour of a dye of the given damage.
   public static BitMasks toBits(int dyeDamage) {
      return byMeta(15 - dyeDamage);
   }
}
