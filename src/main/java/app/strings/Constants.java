/*
 * Exposes the index of each Direction constant as a public int, copied once from getIndex when the
 * class first initializes.
 */
package app.strings;

public final class Constants {
   public static final int up;
   public static final int north;
   public static final int south;
   public static final int west;
   public static final int down;
   public static final int east;

   static {
      down = Direction.DOWN.getIndex();
      up = Direction.UP.getIndex();
      north = Direction.NORTH.getIndex();
      south = Direction.SOUTH.getIndex();
      west = Direction.WEST.getIndex();
      east = Direction.EAST.getIndex();
   }
}
