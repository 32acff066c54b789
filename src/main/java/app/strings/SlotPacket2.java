/*
 * carries a block position, a slot number and a compound tag; both frame methods handle them in
 * the order position, slot, tag
 */
package app.strings;

import java.io.IOException;

public class SlotPacket2 implements Packet {
    public static boolean assertionsDisabled;
    private BlockPos header;
    private CompoundTag payload;
    private int slot;

    public int getSlot() {
        return this.slot;
    }

    public CompoundTag getPayload() {
        return this.payload;
    }

    public SlotPacket2(BlockPos header, int slot, CompoundTag payload) {
        this.header = header;
        this.slot = slot;
        this.payload = payload;
    }

    /**
     * every field stays unset until readFrame fills it
     */
    public SlotPacket2() {
    }

    public BlockPos getHeader() {
        return this.header;
    }

    public void acceptVisitor(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeBlockPos(this.header);
        // the slot is cast to a byte and read back unsigned, so 0 to 255 survive the round trip;
        // for example 200 casts to -56 and reads back as 200
        buffer.writeByte((byte) this.slot);
        buffer.writeNbt(this.payload);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        this.acceptVisitor((ClientPacketHandler2) visitor);
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.header = buffer.readBlockPos();
        this.slot = buffer.readUnsignedByte();
        this.payload = buffer.readNbt();
    }

}
