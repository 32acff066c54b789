package app.strings;

/** Handles the packet that opens a connection on the server. */
public interface PacketVisitor extends TagVisitor {
    void visit(HandshakePacket packet);
}
