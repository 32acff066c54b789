package app.strings;

public class SymbolTable extends ObjectCache {
   public static boolean assertionsDisabled;

   @Override
   public Slot2 loadEntry(Class type, String name) {
      return (Slot2) entries.get(name);
   }

   @Override
   public int idFor(String name) {
      return 0;
   }

   @Override
   public void putEntry(String name, Slot2 entry) {
      entries.put(name, entry);
   }

   public SymbolTable() {
      super((WorldSaveHandler)null);
   }

   @Override
   public void saveAll() {
   }
}
