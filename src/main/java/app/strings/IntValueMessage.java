/*
 * Carries a single entity id across the connection as a variable-length int, and turns it back
 * into an entity on the receiving side through the world's id lookup.
 */
package app.strings;

import java.io.IOException;

/**
 * Packet for entity id tracking
 * 
 */
public class IntValueMessage implements Packet {
    
    public int value;
    
    @Override
    public void fireEvent(TagVisitor t) {
        // The cast throws ClassCastException unless the visitor is a ClientPacketHandler2.
        accept((ClientPacketHandler2) t);
    }
    
    public IntValueMessage() {
    }
    public IntValueMessage(Entity2 entity) {
        value = entity.getId();
    }
    
    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void writeFrame(ProtocolByteBuf data) throws IOException {
        data.writeVarInt(value);
    }
    
    @Override
    public void readFrame(ProtocolByteBuf data) throws IOException {
        value = data.readVarInt();
    }
    
    public Entity2 resolve(World context) {
        return context.getEntityById(value);
    }

}
