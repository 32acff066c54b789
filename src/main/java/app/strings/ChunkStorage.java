/*
 * Stores one 16x16x16 section as packed state ids in chars, with a non-air count that set keeps in
 * step and refresh rebuilds, plus block light and an optional sky-light array. Cells are addressed
 * as y<<8 | z<<4 | x, so each coordinate must lie in 0..15.
 */
package app.strings;

/**
 * One 16x16x16 section of a chunk: state ids (block id << 4 | meta), block light and sky light.
 */
public class ChunkStorage {
   private final int yBase;
   private int blockCount;
   private char[] data;
   private NibbleArray blockLight;
   private NibbleArray skyLight;

   public ChunkStorage(int yBase, boolean hasSky) {
      this.yBase = yBase;
      this.data = new char[4096];
      this.blockLight = new NibbleArray();
      if (hasSky) {
         this.skyLight = new NibbleArray();
      }
   }

   public BlockState get(int x, int y, int z) {
      char id = this.data[y << 8 | z << 4 | x];
      // The stored char holds the state id rotated by four bits: id 0x1234 is kept as 0x2341, and
      // this line turns it back into 0x1234. An id with no state reads as air.
      BlockState state = Block.getStateById(id >> 4 | (id & 15) << 12);
      return state != null ? state : Blocks.AIR.getDefaultState();
   }

   public void set(int x, int y, int z, Table state) {
      // The count is adjusted for both the old block and the new one, so replacing stone with dirt
      // leaves it unchanged, and writing air over air changes nothing.
      if (this.get(x, y, z).getBlock() != Blocks.AIR) {
         --this.blockCount;
      }
      if (state.getBlock() != Blocks.AIR) {
         ++this.blockCount;
      }
      int id = Block.getStateId(state);
      this.data[y << 8 | z << 4 | x] = (char) ((id & 4095) << 4 | id >> 12 & 15);
   }

   public boolean isEmpty() {
      return this.blockCount == 0;
   }

   public int getYIndex() {
      return this.yBase;
   }

   public int getSkyLight(int x, int y, int z) {
      // A section made without sky light gives 0 on every read and drops every write.
      return this.skyLight == null ? 0 : this.skyLight.getNibble(x, y, z);
   }

   public void setSkyLight(int x, int y, int z, int value) {
      if (this.skyLight != null) {
         this.skyLight.setNibble(x, y, z, value);
      }
   }

   public int getBlockLight(int x, int y, int z) {
      return this.blockLight.getNibble(x, y, z);
   }

   public void setBlockLight(int x, int y, int z, int value) {
      this.blockLight.setNibble(x, y, z, value);
   }

   /** Counts the non-air blocks again, after the ids were loaded in one piece. */
   public void refresh() {
      this.blockCount = 0;
      for (int i = 0; i < this.data.length; ++i) {
         if (this.data[i] != 0 && this.get(i & 15, i >> 8 & 15, i >> 4 & 15).getBlock() != Blocks.AIR) {
            ++this.blockCount;
         }
      }
   }

   public char[] getBlockIds() {
      return this.data;
   }

   /**
    * The non-air count is not updated here or through the array from getBlockIds, so call refresh
    * after loading new ids.
    */
   public void setBlockIds(char[] data) {
      this.data = data;
   }

   public NibbleArray getBlockLight() {
      return this.blockLight;
   }

   public void setBlockLight(NibbleArray blockLight) {
      this.blockLight = blockLight;
   }

   public NibbleArray getSkyLight() {
      return this.skyLight;
   }

   public void setSkyLight(NibbleArray skyLight) {
      this.skyLight = skyLight;
   }
}
