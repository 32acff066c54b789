package app.strings;

import java.io.IOException;

public class EmptyPacket implements Packet {

    @Override
    public void writeFrame(PacketBuffer buf) throws IOException {
    }

    @Override
    public void readFrame(PacketBuffer buf) throws IOException {
    }

    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(Visitable visitor) {
        accept((ValueVisitor) visitor);
    }

}
