/*
 * holds a level, a count and an enabled flag, written and read in that order as a byte, a short
 * and a boolean
 */
package app.strings;

import java.io.IOException;

public class StatusPacket implements Packet {
   public static boolean assertionsDisabled;
   private int level;
   private short count;
   private boolean enabled;


   public int getLevel() {
      return this.level;
   }

   public short getCount() {
      return this.count;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      // the level is read unsigned, so it lands in 0 to 255, while the count keeps its sign as a
      // short; writeFrame must keep the same field order
      this.level = buffer.readUnsignedByte();
      this.count = buffer.readShort();
      this.enabled = buffer.readBoolean();
   }

   public void acceptVisitor(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeByte(this.level);
      buffer.writeShort(this.count);
      buffer.writeBoolean(this.enabled);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.acceptVisitor((ClientPacketHandler2)visitor);
   }

   public StatusPacket(int level, short count, boolean enabled) {
      this.level = level;
      this.count = count;
      this.enabled = enabled;
   }

   public StatusPacket() {
   }
}
