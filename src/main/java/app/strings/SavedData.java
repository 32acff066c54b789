package app.strings;

/** Data a world keeps in its save under a name, apart from the chunks: maps, structures. */
public abstract class SavedData {
   public final String name;
   private boolean dirty;

   public SavedData(String name) {
      this.name = name;
   }

   /** Writes the data into the tag. */
   public abstract void attach(CompoundTag tag);

   /** Reads the data from its tag. */
   public abstract void detach(CompoundTag tag);

   /** Marks the data as changed since it was last saved. */
   public void refresh() {
      this.dirty = true;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public boolean isDirty() {
      return this.dirty;
   }
}
