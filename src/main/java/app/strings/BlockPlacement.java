package app.strings;

import java.io.IOException;

/**
 * The client uses its held stack: on a block (its position, the face clicked and the point hit inside the
 * block, each from 0 to 1) or, with the face NO_BLOCK, on its own in the air. On the wire: the position,
 * the face's index as one byte, the stack, then the hit point as three floats.
 */
public class BlockPlacement implements Packet {
    /** The face byte that marks a use in the air. */
    public static final int NO_BLOCK = 255;
    private static final BlockPos NOWHERE = new BlockPos(-1, -1, -1);
    private BlockPos pos;
    private int face;
    private ItemStack stack;
    private float hitX;
    private float hitY;
    private float hitZ;

    public BlockPlacement() {
    }

    // A use in the air.
    public BlockPlacement(ItemStack stack) {
        this(NOWHERE, NO_BLOCK, stack, 0.0F, 0.0F, 0.0F);
    }

    public BlockPlacement(BlockPos pos, int face, ItemStack stack, float hitX, float hitY, float hitZ) {
        this.pos = pos;
        this.face = face;
        this.stack = stack != null ? stack.copy() : null;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public int getFace() {
        return this.face;
    }

    public ItemStack getStack() {
        return this.stack;
    }

    public float getHitX() {
        return this.hitX;
    }

    public float getHitY() {
        return this.hitY;
    }

    public float getHitZ() {
        return this.hitZ;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.pos = buffer.readBlockPos();
        this.face = buffer.readUnsignedByte();
        this.stack = buffer.readSlot();
        this.hitX = buffer.readFloat();
        this.hitY = buffer.readFloat();
        this.hitZ = buffer.readFloat();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeBlockPos(this.pos);
        buffer.writeByte(this.face);
        buffer.writeSlot(this.stack);
        buffer.writeFloat(this.hitX);
        buffer.writeFloat(this.hitY);
        buffer.writeFloat(this.hitZ);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ServerPacketHandler2) handler).visit(this);
    }
}
