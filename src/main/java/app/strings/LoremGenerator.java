package app.strings;

import java.util.Random;

/**
 * The made-up words that the enchanting screen shows beside each offer. The screen seeds it with
 * the table's seed, so the same offers show the same words; each sentence is two to four words
 * built from a few syllables.
 */
public class LoremGenerator {
   private static final LoremGenerator INSTANCE = new LoremGenerator();
   private static final String[] SYLLABLES = {"ka", "lo", "mir", "tes", "vun", "dra", "sel", "qui", "or", "nam", "bel", "tor", "zi", "ul", "fen", "ash"};
   private final Random random = new Random();

   public static LoremGenerator getInstance() {
      return INSTANCE;
   }

   public void setSeed(long seed) {
      this.random.setSeed(seed);
   }

   public String sentence() {
      StringBuilder text = new StringBuilder();
      int words = this.random.nextInt(3) + 2;
      for (int i = 0; i < words; ++i) {
         if (i > 0) {
            text.append(' ');
         }
         int syllables = this.random.nextInt(3) + 1;
         for (int j = 0; j < syllables; ++j) {
            text.append(SYLLABLES[this.random.nextInt(SYLLABLES.length)]);
         }
      }
      return text.toString();
   }
}
