/*
 * Has the same wire layout as LongPacket, a single eight-byte long, but is dispatched to a
 * PacketVisitor2 alongside JsonPacket.
 */
package app.strings;

import java.io.IOException;

public class LongValuePacket implements Packet {

    /**
     * Set only by the constructor or by readFrame. No getter exposes it.
     */
    private long value;

    public LongValuePacket() { }

    public LongValuePacket(long value) {
        this.value = value;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.value = buf.readLong();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeLong(this.value);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((PacketVisitor2) visitor);
    }

    public void accept(PacketVisitor2 visitor) {
        visitor.visit(this);
    }

}
