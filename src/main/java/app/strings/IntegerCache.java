package app.strings;

/**
 * Boxed integers for the ids that light tracking looks up every tick, made once and shared.
 */
public class IntegerCache {
   private static final Integer[] cache = new Integer[4096];

   static {
      for (int i = 0; i < cache.length; ++i) {
         cache[i] = i;
      }
   }

   public static Integer valueOf(int value) {
      return value >= 0 && value < cache.length ? cache[value] : Integer.valueOf(value);
   }
}
