/*
 * Carries a StateKind followed by a body whose shape depends on that kind. PRIMARY and SECONDARY
 * add a Node identifier, DIMENSIONS adds three ints, and any other kind sends only the enum.
 * readFrame and writeFrame branch on the same tests, so they must change together.
 */
package app.strings;

import java.io.IOException;

public class StatePacket implements Packet {

    private StateKind type;
    private Node page;
    private int width;
    private int height;
    private int count;

    public StatePacket() { }

    public StatePacket(StateKind type, Node page, int width, int height, int count) {
        this.type = type;
        this.page = page;
        this.width = width;
        this.height = height;
        this.count = count;
    }

    /**
     * Shortcut for DIMENSIONS, with no page.
     */
    public StatePacket(int width, int height, int count) {
        this(StateKind.DIMENSIONS, null, width, height, count);
    }

    /**
     * Fills width, height and count with -1. For PRIMARY or SECONDARY only page is sent, so these
     * values never reach the wire.
     */
    public StatePacket(StateKind type, Node page) {
        this(type, page, -1, -1, -1);
    }

    public StateKind getType() {
        return type;
    }

    public Node getPage() {
        return page;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // The kind is read first because it decides which fields follow. Fields the kind does not
        // cover keep whatever they held before.
        type = (StateKind) buf.readEnum(StateKind.class);
        if (type == StateKind.PRIMARY || type == StateKind.SECONDARY) {
            page = buf.readIdentifier();
        }
        if (type == StateKind.DIMENSIONS) {
            width = buf.readInt();
            height = buf.readInt();
            count = buf.readInt();
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeEnum(type);
        if (type == StateKind.PRIMARY || type == StateKind.SECONDARY) {
            buf.writeIdentifier(page);
        }
        if (type == StateKind.DIMENSIONS) {
            buf.writeInt(width);
            buf.writeInt(height);
            buf.writeInt(count);
        }
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ClientPacketHandler2) visitor);
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

}
