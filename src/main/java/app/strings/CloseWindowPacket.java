/*
 * Carries the id of one window to close, sent as a single unsigned byte.
 */
package app.strings;

import java.io.IOException;

/** Tells the client to close the window with this id. */
public class CloseWindowPacket implements Packet {
    private int windowId;

    public CloseWindowPacket() {
    }

    public CloseWindowPacket(int windowId) {
        this.windowId = windowId;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.windowId = buffer.readUnsignedByte();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        // Only the low eight bits are written, so id 300 arrives as 44.
        buffer.writeByte(this.windowId);
    }

    /**
     * The handler must be a ClientPacketHandler2, or the cast throws.
     */
    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
