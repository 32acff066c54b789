/*
 * Wraps a single BlockPos as a packet. writeFrame and readFrame move that one position, and
 * fireEvent passes the packet to a ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;

public class ComponentPacket implements Packet
{
    private BlockPos component;
    public static boolean assertionsDisabled;
    
    public BlockPos getComponent() {
        return this.component;
    }
    
    /**
     * Leaves component null until readFrame sets it.
     */
    public ComponentPacket() {
    }
    
    public ComponentPacket(final BlockPos component) {
        this.component = component;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException if the visitor is not a ClientPacketHandler2.
        this.visit((ClientPacketHandler2)visitor);
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    /**
     * Reads the one position that writeFrame writes.
     */
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.component = buf.readBlockPos();
    }
    
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeBlockPos(this.component);
    }
}
