/*
 * An in-memory object cache with no save handler: entries are stored and read by name in the
 * inherited map, ids are always zero and saving does nothing.
 */
package app.strings;

public class SymbolTable extends ObjectCache {
   public static boolean assertionsDisabled;

   @Override
   public SavedData loadEntry(Class type, String name) {
      // The type argument is ignored; a stored value that is not SavedData makes this cast throw.
      return (SavedData) entries.get(name);
   }

   @Override
   public int idFor(String name) {
      return 0;
   }

   @Override
   public void putEntry(String name, SavedData entry) {
      entries.put(name, entry);
   }

   public SymbolTable() {
      super((WorldSaveHandler)null);
   }

   @Override
   public void saveAll() {
   }
}
