/*
 * Carries an int id, a count and an ItemStack as a packet, sent as a VarInt, a short and a slot,
 * and read back in that same order. The constructor stores what itemStack.copy() returns rather
 * than the argument itself. fireEvent routes the packet to a ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class EntityRefPacket implements Packet
{
    public static boolean assertionsDisabled;
    private int id;
    private int count;
    private static final long lookupHandle = Bootstrap3.create(0xdb40ccdac8f13a02L ^ 0x686d3155ab1adee9L, 0x2c2b55163eb68fe9L ^ 0x5c200424c26e50c3L, MethodHandles.lookup().lookupClass()).scale(0x108acc62b9b748beL ^ 0x108a06af7380e221L);
    /**
     * The ItemStack that writeFrame sends as a slot; getPosition returns it.
     */
    private ItemStack position;
    private static PayloadException rethrow(final PayloadException ex) {
        return ex;
    }
    
    /**
     * Leaves the stack null and both ints zero until readFrame runs.
     */
    public EntityRefPacket() {
    }
    
    public EntityRefPacket(final int id, final int count, final ItemStack itemStack) {
        final long lookupHandle2 = EntityRefPacket.lookupHandle ^ 0x578B0C2B849070D6L ^ 0x578B4A5532009C43L;
        this.id = id;
        // When Flags.getSecondary() returns zero, a null stack is stored as null; a non-null stack
        // is always stored through copy().
        final int w = Flags.getSecondary();
        this.count = count;
        final ItemStack copy;
        if (w != 0 || itemStack != null) {
            copy = itemStack.copy();
        }
        else {
            if (EntityRefPacket.assertionsDisabled) {
                throw null;
            }
            copy = null;
        }
        this.position = copy;
    }
    
    public int getId() {
        return this.id;
    }
    
    public ItemStack getPosition() {
        return this.position;
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public int getCount() {
        return this.count;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException when the visitor is not a ClientPacketHandler2.
        final ClientPacketHandler2 handler = (ClientPacketHandler2)visitor;
        this.visit(handler);
    }
    
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(this.id);
        // The count goes out as a short, so values outside -32768..32767 lose their high bits, and
        // readFrame reads it back signed.
        buf.writeShort(this.count);
        buf.writeSlot(this.position);
    }
    
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.id = buf.readVarInt();
        this.count = buf.readShort();
        // The stack from readSlot is stored as it comes; the constructor's copy step does not
        // apply to frames read here.
        this.position = buf.readSlot();
    }
}
