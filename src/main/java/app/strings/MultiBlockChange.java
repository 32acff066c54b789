/*
 * Batches several block updates for one chunk. The chunk constructor copies keys and looks up each
 * block's current state, and getPos turns a key back into a world position. readFrame and
 * writeFrame move the chunk coordinates, a VarInt count, and then key and state-id pairs, in
 * matching order.
 */
package app.strings;

import java.io.IOException;

/**
 * Several changed blocks of one chunk column: the chunk's position, then for each block its place in
 * the chunk as one short (x in bits 12-15, z in bits 8-11, y in the low byte) and its new state's number.
 */
public class MultiBlockChange implements Packet {
    private int chunkX;
    private int chunkZ;
    private short[] keys;
    private BlockState[] states;

    public MultiBlockChange() {
    }

    /**
     * Only the first count keys are copied, so the caller's array may be longer; a count above
     * keys.length throws on the array read.
     */
    public MultiBlockChange(int count, short[] keys, Chunk chunk) {
        this.chunkX = chunk.xPosition;
        this.chunkZ = chunk.zPosition;
        this.keys = new short[count];
        this.states = new BlockState[count];
        for (int i = 0; i < count; ++i) {
            this.keys[i] = keys[i];
            // getPos reads this.keys[i], so the key has to be copied before its state is looked
            // up.
            this.states[i] = chunk.getBlockState(this.getPos(i));
        }
    }

    public int getCount() {
        return this.keys.length;
    }

    public BlockPos getPos(int index) {
        short key = this.keys[index];
        // With chunkX 2, chunkZ -1 and key 0x5A40, x is 32+5=37, z is -16+10=-6 and y is 0x40=64.
        // The & 15 masks drop the sign bits, so keys with x of 8 or more, which are negative as
        // shorts, still decode.
        return new BlockPos((this.chunkX << 4) + (key >> 12 & 15), key & 255, (this.chunkZ << 4) + (key >> 8 & 15));
    }

    public BlockState getState(int index) {
        return this.states[index];
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.chunkX = buffer.readInt();
        this.chunkZ = buffer.readInt();
        int count = buffer.readVarInt();
        this.keys = new short[count];
        this.states = new BlockState[count];
        for (int i = 0; i < count; ++i) {
            this.keys[i] = buffer.readShort();
            this.states[i] = Block.getStateById(buffer.readVarInt());
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeInt(this.chunkX);
        buffer.writeInt(this.chunkZ);
        // The count written is the array length, so the reader allocates exactly the pairs that
        // follow.
        buffer.writeVarInt(this.keys.length);
        for (int i = 0; i < this.keys.length; ++i) {
            buffer.writeShort(this.keys[i]);
            buffer.writeVarInt(Block.getStateId(this.states[i]));
        }
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
