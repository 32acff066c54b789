/*
 * Carries two Node identifiers written one after the other, and dispatches to a
 * ClientPacketHandler2.
 */
package app.strings;

import java.io.IOException;

public class PairPacket implements Packet {

    private Node first;
    private Node second;

    public PairPacket() { }

    /**
     * Only first is set here. second stays null until readFrame assigns it.
     */
    public PairPacket(Node first) {
        this.first = first;
    }

    public Node getFirst() {
        return first;
    }

    public Node getSecond() {
        return second;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // first is read before second, matching the order in writeFrame.
        this.first = buf.readIdentifier();
        this.second = buf.readIdentifier();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeIdentifier(this.first);
        buf.writeIdentifier(this.second);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ClientPacketHandler2) visitor);
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

}
