/*
 * Carries one block update between the two sides of the connection. The world constructor captures
 * the block state at a position. writeFrame sends the position and then the state's id as a
 * VarInt, and readFrame restores both in that same order. fireEvent casts the handler to
 * ClientPacketHandler2 and passes the packet to visit.
 */
package app.strings;

import java.io.IOException;

/** One block that changed: its position and its new state, as the state's number. */
public class MoveNotice implements Packet {
    private BlockPos pos;
    private BlockState state;

    /**
     * Used before readFrame, so both fields stay null until a frame is read.
     */
    public MoveNotice() {
    }

    public MoveNotice(World world, BlockPos pos) {
        this.pos = pos;
        this.state = world.getBlockState(pos);
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public BlockState getState() {
        return this.state;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.pos = buffer.readBlockPos();
        this.state = Block.getStateById(buffer.readVarInt());
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeBlockPos(this.pos);
        buffer.writeVarInt(Block.getStateId(this.state));
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
