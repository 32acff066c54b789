/*
 * Holds a fixed-size 3D byte grid addressed by world coordinates minus an offset, with -1 marking
 * unset cells. Reads and writes are paired: getValue finds a cell and caches its row and index,
 * and setValue then writes into that cached cell. A setValue call must therefore follow a getValue
 * for the coordinates being written.
 */
package app.strings;

public class ByteGrid {
   /**
    * These defaults of 18, 128 and 18 are always replaced by the constructor.
    */
   private int sizeX = 18;
   private int sizeY = 128;
   private int sizeZ = 18;
   private int offsetX;
   private int offsetY;
   private int offsetZ;
   private byte[][][] data;
   private byte[] row;
   private int index;

   public ByteGrid(int sizeX, int sizeY, int sizeZ) {
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      this.data = new byte[sizeX][sizeY][sizeZ];
      this.fill();
   }

   // Writes into the cell last looked up by getValue
   public void setValue(byte value) {
      try {
         // Before any getValue call, row is null; the exception is caught and printed, so nothing
         // is stored.
         this.row[this.index] = value;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setOffset(int offsetX, int offsetY, int offsetZ) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
      // Clearing is needed because stored values would otherwise map to different world
      // coordinates under the new offset.
      this.fill();
   }

   public byte getValue(int x, int y, int z) {
      try {
         // With offset (16, 0, 32), world (17, 5, 40) reads data[1][5][8].
         this.row = this.data[x - this.offsetX][y - this.offsetY];
         this.index = z - this.offsetZ;
         return this.row[this.index];
      } catch (ArrayIndexOutOfBoundsException e) {
         // Same -1 as an unset cell. The cached row is cleared, so a following setValue writes
         // nothing.
         this.row = null;
         e.printStackTrace();
         return -1;
      }
   }

   public void fill() {
      for (int x = 0; x < this.sizeX; ++x) {
         byte[][] plane = this.data[x];

         for (int y = 0; y < this.sizeY; ++y) {
            byte[] cells = plane[y];

            for (int z = 0; z < this.sizeZ; ++z) {
               cells[z] = -1;
            }
         }
      }
   }
}
