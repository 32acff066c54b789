/*
 * Holds one chat string and sends it as a single string. The constructor caps the text at a length
 * limit, and readFrame reads it back through readString with its own maximum. fireEvent hands the
 * packet to a ServerPacketHandler2.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ChatSendPacket implements Packet
{
   private String name;
   private static final long seed = Bootstrap3.create(0xDC18D693E916405EL ^ 0x78708DDDEA112EFFL, (0xE8A23CFA62EE1563L ^ 0x6269F123C678FBE1L), MethodHandles.lookup().lookupClass()).scale(0x9A15668F13321FB4L ^ 0x9A155BF2909DECF5L);
   public static boolean assertionsDisabled = false;
   
   public void writeFrame(final ProtocolByteBuf handler) throws IOException {
      handler.writeString(this.name);
   }
   
   /**
    * Text within the limit is kept as it is and longer text is shortened. A null name throws NullPointerException on length().
    */
   public ChatSendPacket(String name) {
      super();
      final long lng = ChatSendPacket.seed ^ (0xC6D11AF6EF62D0BEL ^ 0xC6D11532E6CC0B4FL);
      try {
         if (name.length() <= (int) ((long) 498746303 ^ 498746331)) {
            this.name = name;
            return;
         }
      }
      catch (PayloadException valueDispatch) {
         // Only PayloadException is caught, and rethrow passes it on unchanged, so the
         // NullPointerException for a null name is not caught here.
         throw rethrow(valueDispatch);
      }
      if (ChatSendPacket.assertionsDisabled) {
         throw null;
      }
      // longer text is cut to the length limit
      name = name.substring((int) ((long) 1960523958 ^ 1960523958), (int) ((long) -5669617 ^ -5669525));
      this.name = name;
   }
   
   private static PayloadException rethrow(final PayloadException valueDispatch) {
      return valueDispatch;
   }
   
   public void accept(final ServerPacketHandler2 handler) {
      handler.visit(this);
   }
   
   public String getName() {
      return this.name;
   }
   
   public ChatSendPacket() {
      super();
   }
   
   public void readFrame(final ProtocolByteBuf protocolByteBuf) throws IOException {
      // The received text is bounded only by the maximum given to readString and is not passed
      // through the constructor's cut.
      this.name = protocolByteBuf.readString((int) ((long) -598334087 ^ -598334179));
   }
   
   /**
    * A visitor that is not a ServerPacketHandler2 makes this cast throw ClassCastException.
    */
   public void fireEvent(final TagVisitor n) {
      this.accept((ServerPacketHandler2)n);
   }
}
