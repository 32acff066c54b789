package app.strings;

/**
 * The name some files give to {@link Blocks}, the block instances. Others read the dye colours
 * ({@link BitMasks}) under this name; those stand here as aliases.
 */
public class BlockTypes extends Blocks {
   public static final BitMasks WHITE = BitMasks.WHITE;
   public static final BitMasks ORANGE = BitMasks.ORANGE;
   public static final BitMasks MAGENTA = BitMasks.MAGENTA;
   public static final BitMasks LIGHT_BLUE = BitMasks.LIGHT_BLUE;
   public static final BitMasks YELLOW = BitMasks.YELLOW;
   public static final BitMasks LIME = BitMasks.LIME;
   public static final BitMasks PINK = BitMasks.PINK;
   public static final BitMasks GRAY = BitMasks.GRAY;
   public static final BitMasks LIGHT_GRAY = BitMasks.SILVER;
   public static final BitMasks CYAN = BitMasks.CYAN;
   public static final BitMasks PURPLE = BitMasks.PURPLE;
   public static final BitMasks BLUE = BitMasks.BLUE;
   public static final BitMasks GREEN = BitMasks.GREEN;
   public static final BitMasks RED = BitMasks.RED;
   public static final BitMasks BLACK = BitMasks.BLACK;
   // Bone meal is the white dye, cocoa beans the brown one.
   public static final BitMasks FERTILIZER = BitMasks.WHITE;
   public static final BitMasks PLANTABLE = BitMasks.POD_COLOR;
   // The coloured clay bands of the layered terrain.
   public static final BitMasks DEFAULT_BAND = BitMasks.ORANGE;
   public static final BitMasks SECOND_LAYER = BitMasks.YELLOW;
   public static final BitMasks THIRD_LAYER = BitMasks.BROWN;
   public static final BitMasks FOURTH_LAYER = BitMasks.RED;
   public static final BitMasks STRIPE = BitMasks.WHITE;
   public static final BitMasks STRIPE_EDGE = BitMasks.SILVER;

   public static BitMasks[] values() {
      return BitMasks.values();
   }

   // By block meta.
   public static BitMasks fromIndex(int meta) {
      return BitMasks.byMeta(meta);
   }

   // By dye damage, the item's metadata.
   public static BitMasks byIndex(int dyeDamage) {
      return BitMasks.toBits(dyeDamage);
   }

   public static BitMasks fromId(int dyeDamage) {
      return BitMasks.toBits(dyeDamage);
   }

   public static BitMasks fromMetadata(int dyeDamage) {
      return BitMasks.toBits(dyeDamage);
   }

   public static BitMasks fromMask(int dyeDamage) {
      return BitMasks.toBits(dyeDamage);
   }

   public static BitMasks byId(int dyeDamage) {
      return BitMasks.toBits(dyeDamage);
   }
}
