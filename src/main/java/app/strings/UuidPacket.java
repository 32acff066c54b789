package app.strings;

import java.io.IOException;
import java.util.UUID;

/** Asks the server to move the spectating player to the entity with this id. */
public class UuidPacket implements Packet {
    private UUID id;

    public UuidPacket() {
    }

    public UuidPacket(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return this.id;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.id = buffer.readUuid();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeUuid(this.id);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ServerPacketHandler2) handler).visit(this);
    }
}
