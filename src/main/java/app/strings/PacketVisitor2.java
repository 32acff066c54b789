package app.strings;

/**
 * Receives the JsonPacket and LongValuePacket instances that cast their visitor to this type in
 * fireEvent.
 */
public interface PacketVisitor2 extends TagVisitor {

    void visit(JsonPacket packet);

    void visit(LongValuePacket packet);

}
