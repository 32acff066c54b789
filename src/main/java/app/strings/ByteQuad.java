/*
 * Holds four bytes with no setters, and gives them field-by-field equality and a matching hash so
 * instances can act as keys in hash-based collections; the second constructor copies another
 * quad's four fields.
 */
package app.strings;

public class ByteQuad {
   private byte first;
   private byte second;
   private byte third;
   private byte fourth;

   public ByteQuad(byte a, byte b, byte c, byte d) {
      first = a;
      second = b;
      third = c;
      fourth = d;
   }

   public ByteQuad(ByteQuad src) {
      first = src.first;
      second = src.second;
      third = src.third;
      fourth = src.fourth;
   }

   public byte getFirst() {
      return first;
   }

   public byte getSecond() {
      return second;
   }

   public byte getThird() {
      return third;
   }

   public byte getFourth() {
      return fourth;
   }

   @Override
   public int hashCode() {
      // Base-31 polynomial over the signed bytes; for (1,2,3,4) this gives ((31+2)*31+3)*31+4 =
      // 31810.
      return ((31 * first + second) * 31 + third) * 31 + fourth;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof ByteQuad)) {
         return false;
      }

      ByteQuad other = (ByteQuad)obj;
      // All four fields must match; the order of the checks does not change the result.
      if (first != other.first) {
         return false;
      }

      if (fourth != other.fourth) {
         return false;
      }

      if (second != other.second) {
         return false;
      }

      return third == other.third;
   }
}
