/*
 * Extends PacketBase by appending level, power and enabled after the base's varint entity id, in
 * the same order on write and read. Both constructors set hasExtra to true, and kind, mode and
 * state are not in this frame, so they stay zero.
 */
package app.strings;

import java.io.IOException;

public class PacketWithDirection extends PacketBase {
   public static boolean assertionsDisabled;

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      super.writeFrame(buffer);
      buffer.writeByte(this.level);
      buffer.writeByte(this.power);
      buffer.writeBoolean(this.enabled);
   }

   public PacketWithDirection(int entityId, byte level, byte power, boolean enabled) {
      super(entityId);
      this.level = level;
      this.power = power;
      this.hasExtra = true;
      this.enabled = enabled;
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      super.readFrame(buffer);
      this.level = buffer.readByte();
      this.power = buffer.readByte();
      this.enabled = buffer.readBoolean();
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      // Goes through PacketBase.visit, so the handler receives it through its PacketBase overload.
      super.visit((ClientPacketHandler2)listener);
   }

   public PacketWithDirection() {
      this.hasExtra = true;
   }
}
