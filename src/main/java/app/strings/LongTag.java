/*
 * Holds one long as a numeric tag, written with writeLong and read with readLong, and read charges
 * the budget before it consumes the value. The int, short and byte getters mask the value before
 * narrowing it, while getFloat and getDouble widen it directly. equals combines the superclass
 * check with a value comparison that a nonzero Flags.w() result bypasses. hashCode folds the long
 * into an int before combining it with the superclass hash.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class LongTag extends NumericTag {

   private long value;
   // when set, equals fails with a NullPointerException
   public static boolean disabled;
   private static final long KEY = Bootstrap3
         .create(
               (0x5b96bcc0e5278261L ^ 0xb33d35904131cac6L),
               (0xc0d09a69ef37e417L ^ 0xfcb631314b2f915cL), MethodHandles
                     .lookup().lookupClass())
         .scale((0xdc19b451bdc06d6eL ^ 0xdc19d9f1167db9b3L));

   @Override
   public byte getByte() {
      return (byte) (this.value & (0x5ad5efbac90818bfL ^ 0x5ad5efbac9081840L));
   }

   @Override
   public long getLong() {
      return this.value;
   }

   @Override
   public Tag copy() {
      return new LongTag(this.value);
   }

   @Override
   public int getInt() {
      return (int) (this.value & (0xf6cb875812d6dc2cL ^ 0x93478a7ed2923d3L));
   }

   @Override
   public double getDouble() {
      // Exact only up to 2^53 in magnitude; larger longs round to the nearest double.
      return this.value;
   }

   @Override
   public short getShort() {
      return (short) (this.value & (0x8e148a5bc759db7L ^ 0x8e148a5bc756248L));
   }

   @Override
   void write(DataOutput dataOutput) throws IOException {
      dataOutput.writeLong(this.value);
   }

   @Override
   void read(DataInput dataInput, int n, Budget budget) throws IOException {
      budget.charge(0x77a83bd201866a44L ^ 0x77a83bd201866a04L);
      this.value = dataInput.readLong();
   }

   @Override
   public int hashCode() {
      // Folds the high 32 bits onto the low 32 with XOR, e.g. 1L<<32 yields 1 before it is
      // combined with super.hashCode().
      return super.hashCode()
            ^ (int) (this.value ^ this.value >>> (int) (0L ^ 32L));
   }

   LongTag() {
   }

   @Override
   public float getFloat() {
      // A float keeps 24 significant bits, so longs above 2^24 in magnitude may round.
      return this.value;
   }

   @Override
   public byte getId2() {
      return (byte) (4L ^ 0L);
   }

   public LongTag(long value) {
      this.value = value;
   }

   @Override
   public boolean equals(Object o) {
      final long j = KEY ^ (0xd3de8cd4b294d7f3L ^ 0xd3de95374ea11f75L);
      final int w = Flags.w();
      // super.equals runs before the flag check, so its result is returned unchanged when the flag
      // is set.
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
      return this.value == ((LongTag) o).value;
   }

   @Override
   public String toString() {
      // Appends an L suffix, e.g. 42 prints as "42L".
      return this.value + "L";
   }
}
