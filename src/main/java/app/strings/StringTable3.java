package app.strings;

import java.io.IOException;

/** A change of the game's state for the client: the kind of change in one byte, then its value. */
public class StringTable3 implements Packet {
    private int state;
    private float value;

    public StringTable3() {
    }

    public StringTable3(int state, float value) {
        this.state = state;
        this.value = value;
    }

    public int getState() {
        return this.state;
    }

    public float getValue() {
        return this.value;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.state = buffer.readUnsignedByte();
        this.value = buffer.readFloat();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeByte(this.state);
        buffer.writeFloat(this.value);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
