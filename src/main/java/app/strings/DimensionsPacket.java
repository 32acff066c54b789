/*
 * sends a one-byte type and two 16-bit sizes. readFrame takes the type unsigned, giving 0 to 255,
 * but the sizes as signed shorts, so a width of 40000 comes back as -25536
 */
package app.strings;

import java.io.IOException;

public class DimensionsPacket implements Packet {
   public static boolean assertionsDisabled;
   private int type;
   private int width;
   private int height;



   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int getType() {
      return this.type;
   }

   public void acceptVisitor(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.acceptVisitor((ClientPacketHandler2)visitor);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      // field order here has to match readFrame exactly: type, width, height
      buffer.writeByte(this.type);
      buffer.writeShort(this.width);
      buffer.writeShort(this.height);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.type = buffer.readUnsignedByte();
      this.width = buffer.readShort();
      this.height = buffer.readShort();
   }

   public DimensionsPacket(int type, int width, int height) {
      this.type = type;
      this.width = width;
      this.height = height;
   }

   public DimensionsPacket() {
   }
}
