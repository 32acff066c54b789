/*
 * wraps a single block position, which writeFrame and readFrame move alone. fireEvent hands the
 * packet on as a ClientPacketHandler2 and throws ClassCastException for any other visitor type
 */
package app.strings;

import java.io.IOException;

public class HeaderPacket implements Packet {

    public static boolean assertionsDisabled;
    private BlockPos header;

    public BlockPos getHeader() {
        return this.header;
    }

    public void acceptVisitor(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeBlockPos(this.header);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        this.acceptVisitor((ClientPacketHandler2) visitor);
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.header = buffer.readBlockPos();
    }

    public HeaderPacket(BlockPos header) {
        this.header = header;
    }

    /**
     * leaves header null until readFrame fills it
     */
    public HeaderPacket() {
    }

}
