/*
 * Holds one short as a numeric tag, written with writeShort and read with readShort, and read
 * charges the budget before it consumes the value. The int, long, float and double getters return
 * the short unchanged, sign included, while getByte keeps only the low eight bits. equals and
 * hashCode combine the superclass result with the value, the same pattern LongTag uses.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ShortTag extends NumericTag {

   // when set, equals fails with a NullPointerException
   public static boolean disabled;
   private short value;
   private static final long KEY = Bootstrap3
         .create(
               (0x3f62d6845073429bL ^ 0x1df4c77d32679230L),
               (0xab90283443a972e4L ^ 0x5fba53594cb98fe9L), MethodHandles
                     .lookup().lookupClass())
         .scale((0x3e22ff71e35241e7L ^ 0x3e227171c40d20a6L));

   @Override
   void read(DataInput dataInput, int n, Budget budget) throws IOException {
      budget.charge(0xeb720a51b0a4bb34L ^ 0xeb720a51b0a4bb24L);
      // The two bytes are read as a signed short, so the value ranges from -32768 to 32767.
      this.value = dataInput.readShort();
   }

   public ShortTag(short value) {
      this.value = value;
   }

   @Override
   public int getInt() {
      return this.value;
   }

   @Override
   public short getShort() {
      return this.value;
   }

   @Override
   public boolean equals(Object o) {
      final long n = KEY ^ (0xb8d1d1cfe6aab93dL ^ 0xb8d1be892a18c3c4L);
      final int w = Flags.w();
      final boolean b = super.equals(o);
      // a nonzero flag skips the value comparison
      if (w != 0) {
         return b;
      }
      if (!b) {
         return false;
      }
      if (disabled) {
         throw null;
      }
      return this.value == ((ShortTag) o).value;
   }

   @Override
   public String toString() {
      // Appends an s suffix, e.g. -3 prints as "-3s".
      return this.value + "s";
   }

   @Override
   public double getDouble() {
      return this.value;
   }

   @Override
   public int hashCode() {
      // The short is sign-extended to int before the XOR, so a value of -1 flips every bit of
      // super.hashCode().
      return super.hashCode() ^ this.value;
   }

   @Override
   public Tag copy() {
      return new ShortTag(this.value);
   }

   @Override
   public float getFloat() {
      return this.value;
   }

   @Override
   public byte getId2() {
      return (byte) (0L ^ 2L);
   }

   @Override
   public byte getByte() {
      // Keeps the low eight bits before the cast, e.g. 300 gives 44, and 511 gives 255, which the
      // byte cast turns into -1.
      return (byte) (this.value & (int) (0L ^ 255L));
   }

   @Override
   public long getLong() {
      return this.value;
   }

   public ShortTag() {
   }

   @Override
   void write(DataOutput dataOutput) throws IOException {
      // writeShort emits the low 16 bits, high byte first, the layout readShort in read expects.
      dataOutput.writeShort(this.value);
   }
}
