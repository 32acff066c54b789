/*
 * Carries two long values, x and y, as a packet written and read as two longs in that order. The
 * three-argument constructor may change y before storing it, but readFrame stores both values
 * exactly as received, so that sign rule applies only on construction. fireEvent passes the packet
 * to a ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class VectorPacket implements Packet
{
    private long x;
    private long y;
    public static boolean assertionsDisabled;
    private static final long lookupHandle = Bootstrap3.create(0x57f447a732ecee95L ^ 0xa6acdb52cfab85f3L, 0xca75ce0414ab580aL ^ 0x4ce3d24f0034f46eL, MethodHandles.lookup().lookupClass()).scale(0x85811cefdfa88ee5L ^ 0x8581a29760d8c48bL);
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public long getY() {
        return this.y;
    }
    
    public long getX() {
        return this.x;
    }
    
    private static PayloadException rethrow(final PayloadException ex) {
        return ex;
    }
    
    /**
     * Leaves x and y at 0 until readFrame runs.
     */
    public VectorPacket() {
    }
    
    /**
     * With keepSign, y is stored unchanged. Otherwise y is negated, so 5 becomes -5; a result of
     * zero leaves y at -1.
     */
    public VectorPacket(final long x, final long y, final boolean keepSign) {
        final long lookupHandle2 = VectorPacket.lookupHandle ^ 0x8DF5EA311B982549L ^ 0x8DF5C1EE1C6C3900L;
        this.x = x;
        this.y = y;
        if (keepSign) {
            return;
        }
        if (VectorPacket.assertionsDisabled) {
            throw null;
        }
        // Negating Long.MIN_VALUE overflows back to Long.MIN_VALUE, which is nonzero and so is
        // kept.
        this.y = -this.y;
        if (this.y != 0L) {
            return;
        }
        // a zero value is stored as -1
        this.y = -1L;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        final ClientPacketHandler2 handler = (ClientPacketHandler2)visitor;
        this.visit(handler);
    }
    
    /**
     * Writes x before y, the same order readFrame reads them.
     */
    @Override
    public void writeFrame(final ProtocolByteBuf protocolByteBuf) throws IOException {
        protocolByteBuf.writeLong(this.x);
        protocolByteBuf.writeLong(this.y);
    }
    
    @Override
    public void readFrame(final ProtocolByteBuf protocolByteBuf) throws IOException {
        this.x = protocolByteBuf.readLong();
        // No sign change happens here: a y received as 5 stays 5.
        this.y = protocolByteBuf.readLong();
    }
}
