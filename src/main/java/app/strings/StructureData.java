package app.strings;

/** The structures one generator started, each under the key of its start chunk. */
public class StructureData extends SavedData {
   private CompoundTag starts = new CompoundTag();

   public StructureData(String name) {
      super(name);
   }

   @Override
   public void attach(CompoundTag tag) {
      this.starts = tag.getCompound("Features");
   }

   @Override
   public void detach(CompoundTag tag) {
      tag.putCompound("Features", this.starts);
   }

   /** Keeps the tag of the structure that starts in chunk x, z. */
   public void attachRange(CompoundTag start, int x, int z) {
      this.starts.putCompound("[" + x + "," + z + "]", start);
   }

   public CompoundTag getHandler() {
      return this.starts;
   }
}
