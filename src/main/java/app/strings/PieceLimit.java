/*
 * Tracks how many pieces of one type may still be placed; isFinished counts the type as done when
 * remaining is zero or exceeds initial.
 */
package app.strings;

class PieceLimit {
   public int remaining;
   public final int size;
   public int initial;
   public Class type;

   // a limit of zero means no limit
   public boolean isFinished() {
      return this.remaining == 0 || this.initial < this.remaining;
   }

   /**
    * Returns the same result as isFinished for any depth.
    */
   public boolean isFinishedAt(int depth) {
      return this.remaining == 0 || this.initial < this.remaining;
   }

   public PieceLimit(Class type, int size, int remaining) {
      this.type = type;
      this.size = size;
      this.remaining = remaining;
   }
}
