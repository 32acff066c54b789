package app.strings;

import java.io.IOException;

/**
 * Carries one int as a VarInt. writeFrame writes that single field and readFrame reads it back, so
 * the frame holds nothing else.
 */
public class ClientStatusPacket implements Packet {
    private int threshold;
    public static boolean assertionsDisabled = false;

    public ClientStatusPacket(final int threshold) {
        this.threshold = threshold;
    }

    public void accept(final ServerPacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.threshold = buf.readVarInt();
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(this.threshold);
    }

    public int getThreshold() {
        return this.threshold;
    }

    public ClientStatusPacket() {
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ServerPacketHandler)visitor);
    }
}
