/*
 * Extends PacketBase by appending kind, mode, state and enabled after the base's varint entity id,
 * in the same order on write and read. Neither constructor sets hasExtra, so it stays false, and
 * level and power are not carried, so they stay zero.
 */
package app.strings;

import java.io.IOException;

public class PacketWithFlags extends PacketBase {
   public static boolean assertionsDisabled;

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      super.readFrame(buffer);
      this.kind = buffer.readByte();
      this.mode = buffer.readByte();
      this.state = buffer.readByte();
      this.enabled = buffer.readBoolean();
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      super.visit((ClientPacketHandler2)listener);
   }

   public PacketWithFlags() {
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      super.writeFrame(buffer);
      buffer.writeByte(this.kind);
      buffer.writeByte(this.mode);
      buffer.writeByte(this.state);
      buffer.writeBoolean(this.enabled);
   }

   public PacketWithFlags(int entityId, byte kind, byte mode, byte state, boolean enabled) {
      super(entityId);
      this.kind = kind;
      this.mode = mode;
      this.state = state;
      this.enabled = enabled;
   }
}
