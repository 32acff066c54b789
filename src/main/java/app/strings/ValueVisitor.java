package app.strings;

/**
 * Receives the LongPacket and EmptyPacket instances that cast their visitor to this type in
 * fireEvent.
 */
public interface ValueVisitor extends TagVisitor {

    void visit(LongPacket packet);

    void visit(EmptyPacket packet);

}
