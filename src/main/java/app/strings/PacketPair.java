/*
 * Carries an entity id and a type id taken from a ListItem, framed as a varint id and one byte.
 * readFrame reads that byte unsigned, so only levels from 0 to 255 come back as sent; a type id of
 * 300, for instance, cannot be read back as 300.
 */
package app.strings;

import java.io.IOException;

public class PacketPair implements Packet {
   public static boolean assertionsDisabled;
   private int level;
   private int entityId;

   public int getEntityId() {
      return this.entityId;
   }

   public int getLevel() {
      return this.level;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.entityId = buffer.readVarInt();
      this.level = buffer.readUnsignedByte();
   }

   public PacketPair(int entityId, ListItem item) {
      this.entityId = entityId;
      this.level = item.getTypeId();
   }

   public PacketPair() {
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.entityId);
      buffer.writeByte(this.level);
   }
}
