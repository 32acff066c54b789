/*
 * Carries a single int id that travels as one byte, so only its low eight bits survive a write and
 * read.
 */
package app.strings;

import java.io.IOException;

public class KeepAlive implements Packet {
   private int id;

   public int getId() {
      return this.id;
   }

   /**
    * The id is not range-checked here, and writeFrame sends only one byte of it.
    */
   public KeepAlive(int i) {
      this.id = i;
   }

   public KeepAlive() {
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.id = buf.readByte();
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      buf.writeByte(this.id);
   }
}
