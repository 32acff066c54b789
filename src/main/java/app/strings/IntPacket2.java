package app.strings;

import java.io.IOException;

public class IntPacket2 implements Packet {

    private int value;

    public void accept(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public void accept(Visitable visitor) {
        accept((PacketHandler) visitor);
    }

    public int getValue() {
        return value;
    }

    @Override
    public void writeFrame(PacketBuffer buf) throws IOException {
        value = buf.readVarInt();
    }

    @Override
    public void readFrame(PacketBuffer buf) throws IOException {
        buf.writeVarInt(value);
    }

}
