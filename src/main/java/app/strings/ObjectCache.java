package app.strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A world's saved data by name: read from the save the first time it is asked for, and written back
 * when dirty. The client keeps one without a save (SymbolTable).
 */
public class ObjectCache {
   private final WorldSaveHandler saveHandler;
   protected Map entries = new HashMap();
   private final Map ids = new HashMap();

   public ObjectCache(WorldSaveHandler saveHandler) {
      this.saveHandler = saveHandler;
   }

   /** The data saved under the name, or null where there is none. */
   public SavedData loadEntry(Class type, String name) {
      SavedData data = (SavedData) this.entries.get(name);
      if (data != null || this.saveHandler == null) {
         return data;
      }
      File file = this.saveHandler.getFile(name);
      if (file == null || !file.exists()) {
         return null;
      }
      try (InputStream in = new FileInputStream(file)) {
         data = (SavedData) type.getConstructor(String.class).newInstance(name);
         data.detach(Parser.readGzip(in).getCompound("data"));
      } catch (Exception e) {
         throw new IllegalStateException("Could not read the saved data " + name, e);
      }
      this.entries.put(name, data);
      return data;
   }

   public void putEntry(String name, SavedData entry) {
      this.entries.put(name, entry);
   }

   /** The next free number for data of the kind, counting from 0. */
   public int idFor(String name) {
      Integer last = (Integer) this.ids.get(name);
      int id = last == null ? 0 : last + 1;
      this.ids.put(name, id);
      return id;
   }

   /** Writes each dirty entry to its file in the save. */
   public void saveAll() {
      if (this.saveHandler == null) {
         return;
      }
      for (Iterator it = this.entries.values().iterator(); it.hasNext(); ) {
         SavedData data = (SavedData) it.next();
         if (!data.isDirty()) {
            continue;
         }
         File file = this.saveHandler.getFile(data.name);
         if (file == null) {
            continue;
         }
         CompoundTag tag = new CompoundTag();
         data.attach(tag);
         CompoundTag root = new CompoundTag();
         root.setTag("data", tag);
         try (OutputStream out = new FileOutputStream(file)) {
            Parser.writeGzip(root, out);
            data.setDirty(false);
         } catch (IOException e) {
            throw new IllegalStateException("Could not write the saved data " + data.name, e);
         }
      }
   }
}
