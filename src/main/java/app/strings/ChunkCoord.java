package app.strings;

/** The x and z of a chunk, usable as a key of sets and maps. */
public class ChunkCoord {
   public final int x;
   public final int z;

   public ChunkCoord(int x, int z) {
      this.x = x;
      this.z = z;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ChunkCoord)) {
         return false;
      }
      ChunkCoord coord = (ChunkCoord) other;
      return this.x == coord.x && this.z == coord.z;
   }

   @Override
   public int hashCode() {
      return 1664525 * this.x + 1013904223 ^ (1664525 * (this.z ^ -559038737) + 1013904223);
   }

   @Override
   public String toString() {
      return "[" + this.x + ", " + this.z + "]";
   }
}
