/*
 * Wraps one Node, carried through ProtocolByteBuf's identifier read and write calls, and routes
 * itself to a ClientPacketHandler2 visitor.
 */
package app.strings;

import java.io.IOException;

public class RefPacket implements Packet {
    private Node item;

    public RefPacket() {
    }

    public void accept(ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }

    public RefPacket(Node item) {
        this.item = item;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // The no-argument constructor leaves item null until this runs, so writing before reading
        // hands null to writeIdentifier.
        item = buf.readIdentifier();
    }

    @Override
public void fireEvent(TagVisitor visitor) {
        // Any TagVisitor that is not a ClientPacketHandler2 makes this cast throw
        // ClassCastException.
        accept((ClientPacketHandler2) visitor);
}

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeIdentifier(this.item);
    }

    public Node getItem() {
        return item;
    }

    public static boolean assertionsDisabled;
}
