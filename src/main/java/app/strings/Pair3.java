/*
 * Pairs a grid position with a tag compound, both fixed at construction.
 */
package app.strings;

class Pair3 {
   public final GridPos owner;
   public final CompoundTag settings;

   public Pair3(GridPos owner, CompoundTag settings) {
      this.owner = owner;
      this.settings = settings;
   }
}
