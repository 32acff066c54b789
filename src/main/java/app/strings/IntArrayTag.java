/*
 * Holds an int array as a tag value and moves it through a binary stream: read takes a length
 * prefix followed by that many ints, charging the budget before it allocates, and write emits the
 * same layout, so the two round-trip. Equality and hashing combine the superclass result with a
 * content-based comparison of the arrays. copy gives the new tag its own array, so later edits to
 * one tag do not reach the other.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;

public class IntArrayTag extends Tag {

   /**
    * Stored and returned as given by the public constructor and getValues; only copy builds a
    * separate array.
    */
   private int[] values;
   // when set, equals and write fail with a NullPointerException
   public static boolean disabled;
   private static final long KEY = Bootstrap3
   .create(
           (0x24197314e75192c1L ^ 0xd27ed0753a8f2c8L),
           (0xcf253bbed6a8331bL ^ 0x3d5dcd371ac2de97L), MethodHandles.lookup()
           .lookupClass())
           .scale((0x5d00fcdc403c54caL ^ 0x5d004be05572f0fbL));

   public int[] getValues() {
      return this.values;
   }

   @Override
   void read(DataInput dataInput, int n, Budget budget) throws IOException {
      final long j = KEY ^ (0xdbff514bdcd2cd7aL ^ 0xdbff6946f889b027L);
      // The incoming n is discarded and replaced by the length read from the stream.
      n = dataInput.readInt();
      // A negative length is rejected before charging or allocating, because new int[n] would
      // otherwise throw NegativeArraySizeException.
      if (n < 0) {
         throw new IOException("Negative array length: " + n);
      }
      // Charges 32 units per element before the array is created, e.g. a length of 1000 charges
      // 32000.
      budget.charge((0L ^ 32L) * n);
      this.values = new int[n];
      for (int i = (int) (0L ^ 0L); i < n; ++i) {
         final int[] values = this.values;
         final int n2 = i;
         final int int1 = dataInput.readInt();
         values[n2] = int1;
      }
   }

   @Override
   public boolean equals(Object o) {
      try {
         final long n = KEY ^ (0x620bbe7aba146f7L ^ 0x620c46c1f596cd3L);
         if (super.equals(o)) {
            // Arrays.equals compares lengths and then elements in order, and treats two null
            // arrays as equal.
            final boolean b = Arrays.equals(this.values, ((IntArrayTag) o).values);
            if (disabled) {
               throw null;
            }
            return b;
         }
         return false;
      } finally {

      }
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode hashes the contents, which keeps it consistent with the content comparison
      // in equals.
      return super.hashCode() ^ Arrays.hashCode(this.values);
   }

   @Override
   public byte getId2() {
      return (byte) (0L ^ 11L);
   }

   @Override
   public String toString() {
      final long j = KEY ^ (0xa4e4f0eb523a4331L ^ 0xa4e4cc111b4e1f55L);
      // Produces e.g. "[1,2,]" for {1,2}, with a comma after every element, and "[]" for an empty
      // array.
      String string = "[";
      final int[] values = this.values;
      final int length = values.length;
      int i = (int) (0L ^ 0L);
      while (i < length) {
         final int n2 = values[i];
         ++i;
         string = string + n2 + ",";
      }
      return string + "]";
   }

   public IntArrayTag(int[] values) {
      this.values = values;
   }

   IntArrayTag() {
   }

   @Override
   void write(DataOutput dataOutput) throws IOException {
      try {
         final long n = KEY ^ (0xd8a3de0d783bef40L ^ 0xd8a3c77756ce74d9L);
         // Length prefix first, then each int in order, the layout that read expects.
         dataOutput.writeInt(this.values.length);
         for (int i = (int) (0L ^ 0L); i < this.values.length; ++i) {
            dataOutput.writeInt(this.values[i]);
            if (disabled) {
               throw null;
            }
         }
      } finally {

      }
   }

   @Override
   public Tag copy() {
      // A fresh array of the same length receives every element, so the copy shares no storage
      // with this tag.
      final int[] array = new int[this.values.length];
      System.arraycopy(this.values, (int) (0L ^ 0L), array, (int) (0L ^ 0L),
            this.values.length);
      return new IntArrayTag(array);
   }
}
