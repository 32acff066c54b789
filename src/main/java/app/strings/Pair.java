/*
 * Holds two untyped values fixed at construction and read back through getters; nothing here
 * changes them afterwards.
 */
package app.strings;

public class Pair {
   private Object first;
   private Object second;

   public Object getFirst() {
      return this.first;
   }

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public Object getSecond() {
      return this.second;
   }
}
