package app.strings;

import java.io.IOException;

/**
 * A packet that the client's handler takes (ClientPacketHandler2.visit). Nothing in the program sends or reads it
 * yet, so it carries no fields and its frame is empty.
 */
public class BytePacket2 implements Packet {
    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
