/*
 * Carries an entity id and one action byte. The frame is the id as a fixed four-byte int followed
 * by the action byte, unlike the varint id most entity packets here use, and readFrame reads the
 * same order. resolveTarget maps the id back to an entity in whatever world is given.
 */
package app.strings;

import java.io.IOException;

public class PacketEntityAction implements Packet {
   private byte action;
   public static boolean assertionsDisabled;
   private int entityId;

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.entityId = buffer.readInt();
      this.action = buffer.readByte();
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public byte getAction() {
      return this.action;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeInt(this.entityId);
      buffer.writeByte(this.action);
   }

   public PacketEntityAction(Entity2 entity, byte action) {
      this.entityId = entity.getEntityId();
      this.action = action;
   }

   public Entity2 resolveTarget(World world) {
      return world.getEntityById(this.entityId);
   }

   public PacketEntityAction() {
   }
}
