package app.strings;

import java.io.IOException;

public interface Packet {
   void writeFrame(PacketBuffer buffer) throws IOException;

   void fireEvent(Visitable event);

   void readFrame(PacketBuffer buffer) throws IOException;
}
