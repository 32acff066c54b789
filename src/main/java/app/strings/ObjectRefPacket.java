/*
 * Carries an int id, framed as a varint, followed by an NBT compound, and dispatches to a
 * ClientPacketHandler2.
 */
package app.strings;

import java.io.IOException;

public class ObjectRefPacket implements Packet {

    private int typeId;
    private CompoundTag ref;

    public ObjectRefPacket() {
    }

    public ObjectRefPacket(int typeId, CompoundTag ref) {
        this.typeId = typeId;
        this.ref = ref;
    }

    public CompoundTag getRef() {
        return ref;
    }

    /**
     * Looks the id up in the given World. What comes back for an unknown id is up to
     * getEntityById.
     */
    public Entity2 resolve(World flags) {
        return flags.getEntityById(typeId);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(typeId);
        buf.writeNbt(ref);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // Fields are read in the same order writeFrame writes them.
        typeId = buf.readVarInt();
        ref = buf.readNbt();
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ClientPacketHandler2) visitor);
    }

}
