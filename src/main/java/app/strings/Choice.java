package app.strings;

/** The kinds of flower; each belongs to the yellow or the red flower block, whose metadata picks it. */
public enum Choice implements Named {
   DANDELION(Mode.YELLOW, 0, "dandelion"),
   POPPY(Mode.RED, 0, "poppy"),
   BLUE_ORCHID(Mode.RED, 1, "blue_orchid"),
   ALLIUM(Mode.RED, 2, "allium"),
   HOUSTONIA(Mode.RED, 3, "houstonia"),
   RED_TULIP(Mode.RED, 4, "red_tulip"),
   ORANGE_TULIP(Mode.RED, 5, "orange_tulip"),
   WHITE_TULIP(Mode.RED, 6, "white_tulip"),
   PINK_TULIP(Mode.RED, 7, "pink_tulip"),
   OXEYE_DAISY(Mode.RED, 8, "oxeye_daisy");

   /** The two flower blocks: a flower's color names the block that holds it. */
   public enum Mode {
      YELLOW,
      RED;

      /** The flower block of this color. */
      public EnumOptionBase resolve() {
         return (EnumOptionBase) (this == YELLOW ? Blocks.YELLOW_FLOWER : Blocks.RED_FLOWER);
      }
   }

   private final Mode color;
   private final int meta;
   private final String name;

   Choice(Mode color, int meta, String name) {
      this.color = color;
      this.meta = meta;
      this.name = name;
   }

   public Mode getColor() {
      return this.color;
   }

   public int getMeta() {
      return this.meta;
   }

   /** The flower of the color's block with the metadata; the block's first flower when none has it. */
   public static Choice byColorAndMeta(Mode color, int meta) {
      Choice first = null;
      for (Choice choice : values()) {
         if (choice.color == color) {
            if (choice.meta == meta) {
               return choice;
            }
            if (first == null) {
               first = choice;
            }
         }
      }
      return first;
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
