package app.strings;

class Pair {
   public final GridPos owner;
   public final CompoundTag settings;

   public Pair(GridPos owner, CompoundTag settings) {
      this.owner = owner;
      this.settings = settings;
   }
}
