/*
 * Keeps an in-memory list of SessionRecord entries and moves it to and from a servers.dat file
 * under the client's directory. load replaces the list with the file's contents, and store writes
 * the whole list back in its current order. Edits made through add, removeAt and swap therefore
 * persist only once store runs. Both methods log any exception instead of throwing it.
 */
package app.strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The saved list of multiplayer servers, kept in servers.dat in the game folder.
 */
public class EncryptedItemStore {
   private static final Logger logger = LogManager.getLogger();
   private final GameClient client;
   private final List<SessionRecord> records = new ArrayList<SessionRecord>();

   public EncryptedItemStore(GameClient client) {
      this.client = client;
   }

   private File file() {
      return new File(this.client.directory, "servers.dat");
   }

   public void load() {
      try {
         // Clearing first means a missing file, or a read that fails partway, leaves an empty or
         // partly filled list rather than stale entries.
         this.records.clear();
         CompoundTag root = Parser.readFile(this.file());
         if (root == null) {
            return;
         }
         // The second argument is the element tag type the list is read with; each entry is then
         // read back as a compound tag and deserialized in file order.
         ListTag list = root.getTagList("servers", 10);
         for (int index = 0; index < list.tagCount(); ++index) {
            this.records.add(SessionRecord.deserialize(list.getCompoundTagAt(index)));
         }
      } catch (Exception e) {
         logger.error("Could not read the saved servers", e);
      }
   }

   public void store() {
      try {
         ListTag list = new ListTag();
         for (SessionRecord record : this.records) {
            list.add(record.serialize());
         }
         CompoundTag root = new CompoundTag();
         root.setTag("servers", list);
         Parser.saveFile(root, this.file());
      } catch (Exception e) {
         logger.error("Could not write the saved servers", e);
      }
   }

   public SessionRecord get(int index) {
      return this.records.get(index);
   }

   public void removeAt(int index) {
      this.records.remove(index);
   }

   public void add(SessionRecord record) {
      this.records.add(record);
   }

   public int size() {
      return this.records.size();
   }

   public void swap(int first, int second) {
      SessionRecord record = this.get(first);
      this.records.set(first, this.get(second));
      this.records.set(second, record);
   }
}
