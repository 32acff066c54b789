/*
 * carries one layer of a color grid 128 cells wide: a layer id, a flags byte, a palette of
 * four-byte entries and an optional rectangle of cell bytes with its offset. The constructor cuts
 * the rectangle out of a full grid, the frame methods move it across the wire, and applyTo writes
 * the flags, the palette and the cells into a MapState
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileLayer2 implements Packet {
   private static final long cipherKey = Bootstrap3.create(0xd9658b8e04515e7cL ^ 0x56b2b43ad0b17ddL, 0xe8bdea7748993e09L ^ 0x9eaaa68e37c32d40L, MethodHandles.lookup().lookupClass()).scale(0x5793c5a614a29f7bL ^ 0x5793198082997b4dL);
   private static final String keyPrefix;
   public static boolean assertionsDisabled;
   private int layerId;
   private byte flags;
   private ByteQuad[] palette;
   private int offsetX;
   private int offsetY;
   private int width;
   private int height;
   private byte[] cells;

   static {
      try {
         long key = cipherKey ^ 0x17ba15a61a73b2ebL ^ 0x17ba34949023c2d8L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(-210582141L ^ -210582143L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes;
         (keyBytes = new byte[8])[0] = (byte)(int)(key >>> 56);
         int index = 1;

         // the DES key is made of the eight bytes of the derived long, high byte first
         while(index < 8) {
            keyBytes[index] = (byte)(int)(key << index * 8 >>> 56);
            ++index;
            if(!assertionsDisabled) {
               continue;
            }

            throw null;
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if(assertionsDisabled) {
            throw null;
         }

         keyPrefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   /**
    * decodes in a UTF-8-like way: values below 192 give one char, 192 to 223 start a pair taking
    * five bits from the lead and six from the next, and larger ones start a triple of four, six
    * and six bits. A triple starting in the last two positions is dropped. For example 0xC3 0xA9
    * gives (3 << 6) | 41 = 233
    */
   private static String bytesToString(byte[] bytes) {
      int charCount = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      for(int length = chars.length; index < length; ++index) {
         int value = 255 & bytes[index];
         if(value < 192) {
            chars[charCount++] = (char)value;
            if(!assertionsDisabled) {
               continue;
            }

            throw null;
         }

         if(value < 224) {
            chars[charCount++] = (char)((char)((char)(value & 31) << 6) | (char)(bytes[index + 1] & 63));
            ++index;
            if(!assertionsDisabled) {
               continue;
            }

            throw null;
         }

         if(index < length - 2) {
            chars[charCount++] = (char)((char)(((char)(value & 15) << 12) | (char)((bytes[index + 1] & 63) << 6)) | (char)(bytes[index + 2] & 63));
            index += 2;
         }
      }

      return new String(chars, 0, charCount);
   }

   public int getLayerId() {
      return this.layerId;
   }

   /**
    * replaces the scale and decorations rather than merging: the decoration map is cleared, then
    * palette entry i goes in under keyPrefix followed by i
    */
   public void applyTo(MapState state) {
      long key = cipherKey ^ 0xe656846e44a8a1b0L ^ 0xe656fadc946c6de4L;
      state.scale = this.flags;
      state.decorations.clear();
      int index = (int)(2143418087L ^ 2143418087L);

      int row;
      ByteQuad entry;
      while(index < this.palette.length) {
         entry = this.palette[index];
         state.decorations.put(keyPrefix + index, entry);
         ++index;
         if(!assertionsDisabled) {
            continue;
         }

         throw null;
      }

      // cell (index, row) goes to colors[offsetX + index + (row + offsetY) * 128]. Columns outside
      // 0 to 127 or indices outside either array are skipped, so a layer at offsetX 120 with width
      // 16 writes only its first 8 columns rather than wrapping into the next row
      int stride = (int) (1154546290L ^ 1154546418L);
      for(index = (int)(-217835897L ^ -217835897L); index < this.width; ++index) {
         for(row = (int)(-1428652818L ^ -1428652818L); row < this.height; ++row) {
            int column = this.offsetX + index;
            int target = column + (row + this.offsetY) * stride;
            int source = index + row * this.width;
            if(column < 0 || column >= stride || target < 0 || target >= state.colors.length || source < 0 || source >= this.cells.length) {
               continue;
            }

            state.colors[target] = this.cells[source];
         }
      }

   }

   public void acceptVisitor(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.acceptVisitor((ClientPacketHandler2)visitor);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0x56f0d0265d4f0c2cL ^ 0x56f0ee6a8e8345d8L;
      buffer.writeVarInt(this.layerId);
      buffer.writeByte(this.flags);
      buffer.writeVarInt(this.palette.length);
      ByteQuad[] entries = this.palette;
      int length = entries.length;
      int index = (int)(-362570227L ^ -362570227L);

      while(true) {
         if(index < length) {
            ByteQuad entry = entries[index];
            int high = entry.getFirst() & (int)(-1812840110L ^ -1812840099L);
            // the first and fourth values share one byte as high and low nibble
            buffer.writeByte(high << (int)(-1390884653L ^ -1390884649L) | entry.getFourth() & (int)(1997641982L ^ 1997641969L));
            buffer.writeByte(entry.getSecond());
            buffer.writeByte(entry.getThird());
            ++index;
            continue;
         }

         buffer.writeByte(this.width);
         break;
      }

      // a width of 0 ends the frame after the palette, with no height, offsets or cells, and
      // readFrame stops at the same point
      if(this.width <= 0) {
         return;
      }

      if(assertionsDisabled) {
         throw null;
      }

      buffer.writeByte(this.height);
      buffer.writeByte(this.offsetX);
      buffer.writeByte(this.offsetY);

      buffer.writeByteArray(this.cells);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0x47162ed781f795f1L ^ 0x471679833671ce06L;
      this.layerId = buffer.readVarInt();
      this.flags = buffer.readByte();
      int paletteSize = buffer.readVarInt();
      List<ByteQuad> entries = new ArrayList<>();
      int index = (int)(-1321743118L ^ -1321743118L);

      while(true) {
         if(index < paletteSize) {
            // Java evaluates the arguments left to right, so the two readByte calls take the
            // second and third bytes in write order. The cast sign-extends, and masking with 15
            // after the shift undoes that: 0xC5, read as -59, gives back 12 and 5
            short packed = (short) buffer.readByte();
            entries.add(new ByteQuad((byte)(packed >> (int)(-1146047279L ^ -1146047275L) & (int)(1909399603L ^ 1909399612L)), buffer.readByte(), buffer.readByte(), (byte)(packed & (int)(405583072L ^ 405583087L))));
            ++index;
            if(!assertionsDisabled) {
               continue;
            }

            throw null;
         }

         this.palette = entries.toArray(new ByteQuad[0]);
         this.width = buffer.readUnsignedByte();
         // with width 0 cells stays null, and applyTo then copies nothing because its outer loop
         // never runs
         if(this.width <= 0) {
            return;
         }

         this.height = buffer.readUnsignedByte();
         this.offsetX = buffer.readUnsignedByte();
         this.offsetY = buffer.readUnsignedByte();
         this.cells = buffer.readByteArray();
         if(!assertionsDisabled) {
            return;
         }

         throw null;
      }
   }

   /**
    * copies a width by height window out of source, read as rows of 128, into cells stored as
    * column + row * width; for offsetX 2, offsetY 1, width 3, cell 0 comes from source[2 + 128] =
    * source[130]
    */
   public TileLayer2(int layerId, byte flags, Collection palette, byte[] source, int offsetX, int offsetY, int width, int height) {
      this.layerId = layerId;
      this.flags = flags;
      this.palette = (ByteQuad[])palette.toArray(new ByteQuad[palette.size()]);
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.width = width;
      this.height = height;
      this.cells = new byte[width * height];

      for(int column = (int)(-1009716165L ^ -1009716165L); column < width; ++column) {
         for(int row = (int)(-558834308L ^ -558834308L); row < height; ++row) {
            this.cells[column + row * width] = source[offsetX + column + (offsetY + row) * (int) (-1445496691L ^ -1445496819L)];
         }
      }

   }

   public TileLayer2() {
   }

   // throws the given throwable without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
