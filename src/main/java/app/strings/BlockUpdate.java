package app.strings;

import java.io.IOException;

/**
 * A world event at a block (a door sound, a break effect...): its type, the block, a value for it,
 * and whether every player hears it at full volume rather than by distance.
 */
public class BlockUpdate implements Packet {
    private int type;
    private BlockPos pos;
    private int data;
    private boolean global;

    public BlockUpdate() {
    }

    public BlockUpdate(int type, BlockPos pos, int data, boolean global) {
        this.type = type;
        this.pos = pos;
        this.data = data;
        this.global = global;
    }

    public int getType() {
        return this.type;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public int getData() {
        return this.data;
    }


    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.type = buffer.readInt();
        this.pos = buffer.readBlockPos();
        this.data = buffer.readInt();
        this.global = buffer.readBoolean();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeInt(this.type);
        buffer.writeBlockPos(this.pos);
        buffer.writeInt(this.data);
        buffer.writeBoolean(this.global);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
