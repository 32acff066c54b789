/*
 * Pairs a slot number with a list of entries from a DataWatcher2. The frame is the slot as a
 * varint followed by the list in DataWatcher2's own format, written by writeList and read back by
 * readEntries. The list is untyped and kept as given, and getItems returns that same reference.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

public class PacketItemList implements Packet {
   public static boolean assertionsDisabled;
   private List items;
   private static final long seed = Bootstrap3.create(0xbdf5126bff5fd7e3L ^ 0x39294c5142dff229L, 0x9c1b155e5195fd60L ^ 0x85dfeab7938781ecL, MethodHandles.lookup().lookupClass()).scale(0x5c3169ba915c3633L ^ 0x5c312534d55ceef3L);
   private int slot;

   public List getItems() {
      return this.items;
   }

   public PacketItemList() {
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.slot);
      DataWatcher2.writeList(this.items, buffer);
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public int getSlot() {
      return this.slot;
   }

   public PacketItemList(int slot, DataWatcher2 watcher, boolean all) {
      long key = seed ^ (0x31c07ba5dfecd066L ^ 0x31c073ad48a27bd1L);
      this.slot = slot;
      // With all true the list comes from listEntries; otherwise it is whatever drainChanged
      // returns, so one watcher can feed either a full or a partial list.
      if(all) {
         if(assertionsDisabled) {
            throw null;
         }

         this.items = watcher.listEntries();
         return;
      }

      if(assertionsDisabled) {
         throw null;
      }

      this.items = watcher.drainChanged();
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.slot = buffer.readVarInt();
      this.items = DataWatcher2.readEntries(buffer);
   }
}
