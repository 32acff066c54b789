/*
 * Carries an entity id, a string from the entity's variant key, a block position and a Direction,
 * written as varint, string, block position and direction index byte, and read back in that same
 * order.
 */
package app.strings;

import java.io.IOException;

public class NamedEntitySpawnPacket implements Packet {
    private int entityId;
    private BlockPos data;
    private Direction kind;
    private String name;
    public static boolean guard;

    public NamedEntitySpawnPacket() {
    }

    public NamedEntitySpawnPacket(VariantEntity entity) {
        this.entityId = entity.getEntityId();
        this.data = entity.getPosition();
        this.kind = entity.type;
        // The string sent is the key of the entity's variant.
        this.name = entity.variant.key;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public BlockPos getData() {
        return this.data;
    }

    public Direction getKind() {
        return this.kind;
    }

    public String getName() {
        return this.name;
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.entityId = buf.readVarInt();
        // The name read is limited to TileEntity2.TileEntityBounds.MAX_NAME_LENGTH, and the
        // direction byte is read unsigned, so Direction.fromId receives a value from 0 to 255.
        this.name = buf.readString(TileEntity2.TileEntityBounds.MAX_NAME_LENGTH);
        this.data = buf.readBlockPos();
        this.kind = Direction.fromId(buf.readUnsignedByte());
    }

    @Override
    public void writeFrame( ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(this.entityId);
        buf.writeString(this.name);
        buf.writeBlockPos(this.data);
        buf.writeByte(this.kind.getIndex());
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        accept((ClientPacketHandler2) handler);
    }
}
