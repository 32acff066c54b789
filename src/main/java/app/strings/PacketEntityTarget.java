/*
 * Carries an entity id and a flag byte, framed as a varint id and then the byte, in the same order
 * on write and read. The entity constructor copies only the entity's id, so resolveTarget looks
 * the entity up again in whatever world is passed.
 */
package app.strings;

import java.io.IOException;

public class PacketEntityTarget implements Packet {
   public static boolean assertionsDisabled;
   private byte flag;
   private int entityId;

   public Entity2 resolveTarget(World world) {
      return world.getEntityById(this.entityId);
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.entityId = buffer.readVarInt();
      this.flag = buffer.readByte();
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public byte getFlag() {
      return this.flag;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.entityId);
      buffer.writeByte(this.flag);
   }

   public PacketEntityTarget() {
   }

   public PacketEntityTarget(Entity2 entity, byte flag) {
      this.entityId = entity.getEntityId();
      this.flag = flag;
   }
}
