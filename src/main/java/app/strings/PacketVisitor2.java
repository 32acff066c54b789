package app.strings;

public interface PacketVisitor2 extends Visitable {

    void visit(JsonPacket packet);

    void visit(LongValuePacket packet);

}
