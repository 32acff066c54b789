/*
 * Carries one long as eight fixed bytes and dispatches to a ValueVisitor, the same visitor type
 * EmptyPacket uses.
 */
package app.strings;

import java.io.IOException;

public class LongPacket implements Packet {

    private long value;

    /**
     * Leaves value at 0 until readFrame fills it.
     */
    public LongPacket() {
    }

    public LongPacket(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.value = buf.readLong();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeLong(value);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ValueVisitor) visitor);
    }

    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

}
