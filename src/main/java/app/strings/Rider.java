package app.strings;

import java.io.IOException;

/**
 * Sends one int as a VarInt. writeFrame writes it and readFrame reads it back, so both must keep
 * handling the same single field.
 */
public class Rider implements FrameHandler
{
   public static boolean assertionsDisabled = false;
   public int value;
   
   public Rider(final int newpacket) {
      super();
      this.value = newpacket;
   }
   
   public void writeFrame(final ProtocolByteBuf newpacket) throws IOException {
      newpacket.writeVarInt(this.value);
   }
   
   public void accept(final ServerPacketHandler2 newpacket) {
      newpacket.visit(this);
   }
   
   public Rider() {
      super();
   }
   
   public int getValue() {
      return this.value;
   }
   
   public void readFrame(final ProtocolByteBuf newpacket) throws IOException {
      this.value = newpacket.readVarInt();
   }
   
   /**
    * A visitor that is not a ServerPacketHandler2 fails here with ClassCastException.
    */
   public void fireEvent(final TagVisitor newpacket) {
      this.accept((ServerPacketHandler2)newpacket);
   }
}
