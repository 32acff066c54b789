package app.strings;

/**
 * A fixed hash per block face, mixed with a block position so that each face of a block picks its
 * own random texture variant.
 */
public final class Hashing2 {
   private Hashing2() {
   }

   public static int hash(Direction side) {
      int hash = (side.ordinal() + 1) * 0x9E3779B9;
      return hash ^ hash >>> 16;
   }
}
