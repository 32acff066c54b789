/*
 * Carries one int, framed as a variable-length integer, and hands itself to a
 * ClientPacketHandler2.
 */
package app.strings;

import java.io.IOException;

public class IntPacket2 implements Packet {

    private int value;

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        // The cast throws ClassCastException if the visitor is not a ClientPacketHandler2.
        accept((ClientPacketHandler2) visitor);
    }

    public int getValue() {
        return value;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        value = buf.readVarInt();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(value);
    }

}
