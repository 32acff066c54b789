package app.strings;

import java.io.IOException;

/**
 * How far an entity has got in breaking the block at a position, 0 to 9 (other values clear the
 * cracks), for the players near it.
 */
public class SlotEntry3 implements Packet {
    private int breakerId;
    private BlockPos pos;
    private int progress;

    public SlotEntry3() {
    }

    public SlotEntry3(int breakerId, BlockPos pos, int progress) {
        this.breakerId = breakerId;
        this.pos = pos;
        this.progress = progress;
    }

    public int getBreakerId() {
        return this.breakerId;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.breakerId = buffer.readVarInt();
        this.pos = buffer.readBlockPos();
        this.progress = buffer.readUnsignedByte();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeVarInt(this.breakerId);
        buffer.writeBlockPos(this.pos);
        buffer.writeByte(this.progress);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
