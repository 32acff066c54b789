package app.strings;

public interface ValueVisitor extends Visitable {

    void visit(LongPacket packet);

    void visit(EmptyPacket packet);

}
