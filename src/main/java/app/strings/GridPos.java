/*
 * Represents a grid cell by row and column, where each cell spans 16 units, and converts it to
 * base, centre and end coordinates and to BlockPos values. hashCode caches a mixed value of both
 * fields, and equals compares row and column when Flags.mode() returns 0. The static block builds
 * the separator used by toString by decrypting it with DES-CBC under a key derived from the class
 * key.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GridPos {
   private static final String separator;
   private int hash = 0;
   public final int row;
   public final int col;
   private static final long key = Bootstrap3.create(0x65e5c368d2369d61L ^ 0xaeeda841d4da3e25L,
         0x47a53348f99150f9L ^ 0x8a998a286991a757L, MethodHandles.lookup().lookupClass())
         .scale(0x4c4be49a1fad338aL ^ 0x4c4bb7d168be5ffdL);

   static {
      try {
         long seed = key ^ 0x43F0AE6A2F9BL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are the big-endian bytes of the seed
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
            index++;
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         separator = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // rethrow lets a checked cipher exception escape the initializer unchecked, which then
         // fails class initialization.
         throw rethrow(thrown);
      }
   }

   @Override
   public int hashCode() {
      // A computed hash of 0 looks the same as the unset marker, so such positions recompute the
      // hash on every call.
      if (this.hash == 0) {
         this.hash = (1664525 * this.row + 1013904223) ^ (1664525 * (this.col ^ 0xDEADBEEF) + 1013904223);
      }

      return this.hash;
   }

   @Override
   public boolean equals(Object other) {
      int mode = Flags.mode();
      Object candidate = this;
      if (mode == 0) {
         if (this == other) {
            return true;
         }

         candidate = other;
         if (!(candidate instanceof GridPos)) {
            return false;
         }
      }

      GridPos pos = (GridPos)candidate;
      if (mode != 0) {
         return this.row == pos.row;
      }

      return this.row == pos.row && this.col == pos.col;
   }

   public BlockPos offset(int x, int y, int z) {
      // Shifting by 4 multiplies by 16, so row 2 and col -1 with offsets (1, 5, 3) give (33, 5,
      // -13).
      return new BlockPos((this.row << 4) + x, y, (this.col << 4) + z);
   }

   public int rowBase() {
      return this.row << 4;
   }

   public int colCenter() {
      return (this.col << 4) + 8;
   }

   public int rowEnd() {
      return (this.row << 4) + 15;
   }

   @Override
   public String toString() {
      return "[" + this.row + separator + this.col + "]";
   }

   public GridPos(int row, int col) {
      this.row = row;
      this.col = col;
   }

   /**
    * Decodes one- to three-byte UTF-8 sequences without validation. Any byte below 0xC0, including
    * a stray continuation byte, passes through as a single char.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int lead = 0xFF & bytes[index];
         if (lead < 0xC0) {
            chars[count++] = (char)lead;
         } else if (lead < 0xE0) {
            char high = (char)((char)(lead & 0x1F) << 6);
            index++;
            // In the two-byte form, five bits come from the lead byte and six from the next, so
            // 0xC3 0xA9 gives 0xE9.
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char)((char)(lead & 0x0F) << 12);
            index++;
            char mid = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(mid | (char)(bytes[index] & 0x3F));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   public int colBase() {
      return this.col << 4;
   }

   public BlockPos withY(int y) {
      return new BlockPos(this.rowCenter(), y, this.colCenter());
   }

   public static long pack(int row, int col) {
      // The row fills the low 32 bits and the column the high 32. Masking stops sign extension, so
      // pack(-1, 1) is 0x1FFFFFFFF.
      return row & 0xFFFFFFFFL | (col & 0xFFFFFFFFL) << 32;
   }

   public int rowCenter() {
      return (this.row << 4) + 8;
   }

   public int colEnd() {
      return (this.col << 4) + 15;
   }

   /**
    * The unchecked cast to T throws any Throwable without a throws clause. The return type lets
    * callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
