package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class StatusText implements Packet {
   private static final long stateSeed = Bootstrap3.create(0xe75300a7fd807a70L ^ 0x12be7eac0c9922f6L, 0x5dba3e9b8ed1b6c0L ^ 0x7bb0fbcf9c3decc3L, MethodHandles.lookup().lookupClass()).scale(0x3761d245269c7f9aL ^ 0x3761983bd18f0105L);
   private int code;
   private String text;

   public int getCode() {
      return this.code;
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      // Reads code, then text, in the same order writeFrame writes them.
      this.code = buf.readByte();
      this.text = buf.readString(-1680470563 ^ -1680470579);
   }

   public String getText() {
      return this.text;
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      buf.writeByte(this.code);
      buf.writeString(this.text);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   /**
    * A null entry gives an empty text instead of null, so writeFrame still has a string to write.
    */
   public StatusText(int code, ProgressEntry entry) {
      long k = stateSeed ^ (0x551b04121dfb47L ^ 0x555bb01f019f21L);
      this.code = code;
      if (entry == null) {
         this.text = "";
      } else {
         this.text = entry.getKey();
      }
   }

   public StatusText() {
   }
}
