package app.strings;

/** The kinds of tall grass: the block's metadata picks one. */
public enum Palette implements Named {
   DEAD_BUSH("dead_bush"),
   GRASS("tall_grass"),
   FERN("fern");

   private final String name;

   Palette(String name) {
      this.name = name;
   }

   public int getMetadata() {
      return this.ordinal();
   }

   /** The kind of the metadata; values out of range give dead bush. */
   public static Palette byMetadata(int meta) {
      Palette[] values = values();
      return meta >= 0 && meta < values.length ? values[meta] : DEAD_BUSH;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
