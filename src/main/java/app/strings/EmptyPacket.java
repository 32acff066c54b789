/*
 * A packet with no body: reading and writing leave the buffer untouched, and dispatch casts the
 * visitor to ValueVisitor.
 */
package app.strings;

import java.io.IOException;

public class EmptyPacket implements Packet {

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
    }

    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ValueVisitor) visitor);
    }

}
