/*
 * Keeps a fixed-size 3D int grid addressed by world coordinates minus an offset, with -1 meaning
 * unset. getValue caches the row and index it looked up, and setValue writes into that cached
 * cell, so each write needs a preceding read of the same coordinates.
 */
package app.strings;

public class IntGrid {
   private int sizeX = 18;
   private int sizeY = 128;
   private int sizeZ = 18;
   private int offsetX;
   private int offsetY;
   private int offsetZ;
   private int[][][] data;
   private int[] currentRow;
   private int index;

   public IntGrid(int sizeX, int sizeY, int sizeZ) {
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      this.data = new int[sizeX][sizeY][sizeZ];
      this.fill();
   }

   // Writes into the cell last looked up by getValue
   public void setValue(int value) {
      try {
         // If getValue has not run yet, or its last lookup failed, currentRow is null; the catch
         // prints the error and the value is dropped.
         this.currentRow[this.index] = value;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setOffset(int offsetX, int offsetY, int offsetZ) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
      // Refilling with -1 discards the values stored under the old offset.
      this.fill();
   }

   public int getValue(int x, int y, int z) {
      try {
         this.currentRow = this.data[x - this.offsetX][y - this.offsetY];
         // Coordinates below the offset or beyond the grid size land in the catch below.
         this.index = z - this.offsetZ;
         return this.currentRow[this.index];
      } catch (ArrayIndexOutOfBoundsException e) {
         e.printStackTrace();
         this.currentRow = null;
         return -1;
      }
   }

   public void fill() {
      for (int x = 0; x < this.sizeX; ++x) {
         int[][] plane = this.data[x];

         for (int y = 0; y < this.sizeY; ++y) {
            int[] row = plane[y];

            for (int z = 0; z < this.sizeZ; ++z) {
               row[z] = -1;
            }
         }
      }
   }
}
