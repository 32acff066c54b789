/*
 * Carries a Node and a flag byte as a packet. writeFrame sends the node as an identifier followed
 * by one byte, and readFrame restores both fields in that order. fireEvent hands the packet to a
 * ClientPacketHandler2 through visit. isEnabled reads the flag byte by one of two rules, and
 * Flags.getPrimary() chooses which.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class AttachmentPacket implements Packet
{
    public static boolean assertionsDisabled;
    private Node stack;
    private byte flags;
    private static final long lookupHandle = Bootstrap3.create(0xbc8e3d05c909944cL ^ 0x44dfb25330b2c76eL, 0x91c411653b8a2ebfL ^ 0xc66d7fed13a425b2L, MethodHandles.lookup().lookupClass()).scale(0x2ad8d3a2dad33de2L ^ 0x2ad8522ef539fce7L);
    private static PayloadException rethrow(final PayloadException ex) {
        return ex;
    }
    
    /**
     * Leaves stack null and flags zero until readFrame fills them.
     */
    public AttachmentPacket() {
    }
    
    public AttachmentPacket(final Node tileEntity) {
        // Defaults the flag byte to 1, which isEnabled treats as enabled under either rule.
        this(tileEntity, (byte)1);
    }
    
    public AttachmentPacket(final Node stack, final byte flags) {
        this.stack = stack;
        this.flags = flags;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException for any visitor that is not a ClientPacketHandler2.
        this.visit((ClientPacketHandler2)visitor);
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public Node getStack() {
        return this.stack;
    }
    
    public byte getFlags() {
        return this.flags;
    }
    
    public boolean isEnabled() {
        final long lookupHandle2 = AttachmentPacket.lookupHandle ^ 0xB02632DCE65E61D7L ^ 0xB0262E0682B601E3L;
        // Zero selects the bit test below; any other value selects the exact-value test.
        final int v = Flags.getPrimary();
        final int mode = this.flags;
        if (v == 0) {
            if (AttachmentPacket.assertionsDisabled) {
                throw null;
            }
            // Only bit 0 matters here, so flags 3 gives true and 2 gives false. The byte widens
            // with its sign, so -1 also has bit 0 set and gives true.
            return (mode & 1) != 0;
        }
        // only the values 1 and 2 count as enabled
        if (mode != 1) {
            if (AttachmentPacket.assertionsDisabled) {
                throw null;
            }
            if (mode != 2) {
                return false;
            }
        }
        if (AttachmentPacket.assertionsDisabled) {
            throw null;
        }
        return true;
    }
    
    /**
     * Reads the identifier, then a signed flags byte, in the same order writeFrame writes them.
     */
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.stack = buf.readIdentifier();
        this.flags = buf.readByte();
    }
    
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeIdentifier(this.stack);
        buf.writeByte((int)this.flags);
    }
}
