/*
 * Pairs an entity id, stored as property, with a small value, sent as a VarInt followed by one
 * byte.
 */
package app.strings;

import java.io.IOException;

public class WindowProperty implements FrameHandler {
   private int property;
   private int value;

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.property = buf.readVarInt();
      // Read as an unsigned byte, so value arrives in 0..255. writeFrame writes it back as one
      // byte.
      this.value = buf.readUnsignedByte();
   }

   public int getValue() {
      return this.value;
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      buf.writeVarInt(this.property);
      buf.writeByte(this.value);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   /**
    * value is stored as given, but writeFrame sends only one byte of it. For example, 300 reads
    * back as 44, and -1 reads back as 255.
    */
   public WindowProperty(Entity2 entity, int i) {
      this.property = entity.getEntityId();
      this.value = i;
   }

   public int getProperty() {
      return this.property;
   }

   public WindowProperty() {
   }
}
