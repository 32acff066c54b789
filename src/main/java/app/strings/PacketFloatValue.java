/*
 * Sends a float value together with a count and an id. The frame is the float first, then count
 * and id as varints, and readFrame must read that same order; the constructor takes id before
 * count while the frame puts count before id.
 */
package app.strings;

import java.io.IOException;

public class PacketFloatValue implements Packet {
   private float value;
   private int count;
   public static boolean assertionsDisabled;
   private int id;

   public int getId() {
      return this.id;
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.value = buffer.readFloat();
      this.count = buffer.readVarInt();
      this.id = buffer.readVarInt();
   }

   public float getValue() {
      return this.value;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public PacketFloatValue(float value, int id, int count) {
      this.value = value;
      this.id = id;
      this.count = count;
   }

   public int getCount() {
      return this.count;
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeFloat(this.value);
      buffer.writeVarInt(this.count);
      buffer.writeVarInt(this.id);
   }

   public PacketFloatValue() {
   }
}
