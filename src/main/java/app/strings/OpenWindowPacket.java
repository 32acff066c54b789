package app.strings;

import java.io.IOException;

/**
 * Opens a window on the client: its id, the kind of window, its title and number of slots, and
 * for a window that an entity carries, that entity's id.
 */
public class OpenWindowPacket implements Packet {
    private int windowId;
    private String kind;
    private Node title;
    private int slotCount;
    private int entityId;

    public OpenWindowPacket() {
    }

    public OpenWindowPacket(int windowId, String kind, Node title) {
        this(windowId, kind, title, 0);
    }

    public OpenWindowPacket(int windowId, String kind, Node title, int slotCount) {
        this.windowId = windowId;
        this.kind = kind;
        this.title = title;
        this.slotCount = slotCount;
    }

    public OpenWindowPacket(int windowId, String kind, Node title, int slotCount, int entityId) {
        this(windowId, kind, title, slotCount);
        this.entityId = entityId;
    }

    public int getWindowId() {
        return this.windowId;
    }

    public String getKind() {
        return this.kind;
    }

    public Node getTitle() {
        return this.title;
    }

    public int getSlotCount() {
        return this.slotCount;
    }

    public int getEntityId() {
        return this.entityId;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.windowId = buffer.readUnsignedByte();
        this.kind = buffer.readString(32);
        this.title = buffer.readIdentifier();
        this.slotCount = buffer.readUnsignedByte();
        if (buffer.readBoolean()) {
            this.entityId = buffer.readInt();
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeByte(this.windowId);
        buffer.writeString(this.kind);
        buffer.writeIdentifier(this.title);
        buffer.writeByte(this.slotCount);
        // The entity id only travels when the window belongs to an entity.
        buffer.writeBoolean(this.entityId != 0);
        if (this.entityId != 0) {
            buffer.writeInt(this.entityId);
        }
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
