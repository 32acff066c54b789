package app.strings;

import java.io.IOException;

public interface Packet {
   void readFrame(ProtocolByteBuf buffer) throws IOException;

   void fireEvent(TagVisitor event);

   void writeFrame(ProtocolByteBuf buffer) throws IOException;
}
