/*
 * Carries a connection's opening values (protocol version, host, port and requested next state)
 * and encodes them in one fixed order: VarInt, string, unsigned short, VarInt state id, so
 * readFrame and writeFrame must keep matching field order and widths.
 */
package app.strings;

import java.io.IOException;

/** The first packet of a connection: protocol version, the address dialled, and the state asked for next. */
public class HandshakePacket implements Packet {
    private int protocolVersion;
    private String host;
    private int port;
    private ChannelState nextState;

    public HandshakePacket() {
    }

    public HandshakePacket(int protocolVersion, String host, int port, ChannelState nextState) {
        this.protocolVersion = protocolVersion;
        this.host = host;
        this.port = port;
        this.nextState = nextState;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.protocolVersion = buffer.readVarInt();
        // The host read is capped at 255 characters, and the trailing VarInt is mapped back to a
        // state by ChannelState.byId.
        this.host = buffer.readString(255);
        this.port = buffer.readUnsignedShort();
        this.nextState = ChannelState.byId(buffer.readVarInt());
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeVarInt(this.protocolVersion);
        buffer.writeString(this.host);
        // writeShort keeps only the low 16 bits, which readUnsignedShort restores as 0..65535; for
        // example, port 65535 round-trips unchanged.
        buffer.writeShort(this.port);
        buffer.writeVarInt(this.nextState.getId());
    }

    /**
     * The handler is cast to PacketVisitor, so any other TagVisitor fails here with
     * ClassCastException.
     */
    @Override
    public void fireEvent(TagVisitor handler) {
        ((PacketVisitor) handler).visit(this);
    }

    public ChannelState getNextState() {
        return this.nextState;
    }

    public int getProtocolVersion() {
        return this.protocolVersion;
    }
}
