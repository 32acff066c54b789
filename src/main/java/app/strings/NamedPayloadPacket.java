package app.strings;

import java.io.IOException;

/** Data on a named channel, sent from the client to the server (the trade a player picks, and the like). */
public class NamedPayloadPacket implements Packet {
    private String channel;
    private ProtocolByteBuf payload;

    public NamedPayloadPacket() {
    }

    public NamedPayloadPacket(String channel, ProtocolByteBuf payload) {
        this.channel = channel;
        this.payload = payload;
        if (payload.writerIndex() > 32767) {
            throw new IllegalArgumentException("A payload holds at most 32767 bytes");
        }
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.channel = buffer.readString(20);
        int length = buffer.readableBytes();
        if (length > 32767) {
            throw new IOException("A payload holds at most 32767 bytes");
        }
        this.payload = new ProtocolByteBuf(buffer.readBytes(length));
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeString(this.channel);
        buffer.writeBytes(this.payload);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ServerPacketHandler2) handler).visit(this);
    }
}
