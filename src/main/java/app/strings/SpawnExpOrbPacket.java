/*
 * Carries an entity id, a position in 1/32 units and an amount taken from the entity's getVariant.
 * The fields are written and read back in the same order.
 */
package app.strings;

import java.io.IOException;

public class SpawnExpOrbPacket implements Packet {
    private int entityId;
    private int x;
    private int y;
    private int z;
    private int amount;
    public static boolean guard;

    public int getEntityId() {
        return this.entityId;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public int getAmount() {
        return this.amount;
    }

    public SpawnExpOrbPacket() {
    }

    public SpawnExpOrbPacket(Baby entity) {
        this.entityId = entity.getEntityId();
        // Positions are scaled by 32 and floored, so 2.25 gives 72 and -0.1 gives -4.
        this.x = MathHelper.floorDouble(entity.posX * 32.0D);
        this.y = MathHelper.floorDouble(entity.posY * 32.0D);
        this.z = MathHelper.floorDouble(entity.posZ * 32.0D);
        // amount is held as an int but is sent with writeShort and read back with readShort.
        this.amount = entity.getVariant();
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }


    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.entityId = buf.readVarInt();
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.amount = buf.readShort();
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        // The cast throws ClassCastException when the visitor is not a ClientPacketHandler2.
        accept((ClientPacketHandler2) handler);
    }


    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(this.entityId);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.writeShort(this.amount);
    }
}
