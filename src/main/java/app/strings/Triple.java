/*
 * Immutable holder of three ints; its constructor is package-private, so only app.strings code
 * creates instances.
 */
package app.strings;

public class Triple {
   public final int first;
   public final int second;
   public final int third;

   Triple(int first, int second, int third) {
      this.first = first;
      this.second = second;
      this.third = third;
   }
}
