/*
 * Extends PacketBase with every shared field: after the base's varint entity id the frame holds
 * kind, mode, state, level, power and enabled, written and read in that order. Both constructors
 * set hasExtra to true, so it reports true whether the packet was built with values or left empty
 * for readFrame to fill.
 */
package app.strings;

import java.io.IOException;

public class PacketWithFullState extends PacketBase {
   public static boolean assertionsDisabled;

   @Override
   public void fireEvent(TagVisitor listener) {
      super.visit((ClientPacketHandler2)listener);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      super.readFrame(buffer);
      this.kind = buffer.readByte();
      this.mode = buffer.readByte();
      this.state = buffer.readByte();
      this.level = buffer.readByte();
      this.power = buffer.readByte();
      this.enabled = buffer.readBoolean();
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      super.writeFrame(buffer);
      buffer.writeByte(this.kind);
      buffer.writeByte(this.mode);
      buffer.writeByte(this.state);
      buffer.writeByte(this.level);
      buffer.writeByte(this.power);
      buffer.writeBoolean(this.enabled);
   }

   public PacketWithFullState(int entityId, byte kind, byte mode, byte state, byte level, byte power, boolean enabled) {
      super(entityId);
      this.kind = kind;
      this.mode = mode;
      this.state = state;
      this.level = level;
      this.power = power;
      this.enabled = enabled;
      this.hasExtra = true;
   }

   public PacketWithFullState() {
      this.hasExtra = true;
   }
}
