package app.strings;

import java.io.IOException;

/** Tells the client that a state of the game changed (weather, game mode...), with a value for it. */
public class GameStatePacket implements Packet {
    private int state;
    private float value;

    public GameStatePacket() {
    }

    public GameStatePacket(int state, float value) {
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
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        this.state = buffer.readUnsignedByte();
        this.value = buffer.readFloat();
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeByte(this.state);
        buffer.writeFloat(this.value);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
