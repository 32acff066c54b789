/*
 * Carries two float speeds and an int tick as a packet, sent as float, VarInt, float and read back
 * in that sequence. fireEvent passes the packet to a ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;

public class VelocityPacket implements Packet
{
    private float speedX;
    private float speedY;
    private int tick;
    public static boolean assertionsDisabled;
    
    public float getSpeedX() {
        return this.speedX;
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public int getTick() {
        return this.tick;
    }
    
    /**
     * The wire order is speedX, tick, speedY, which is not the field order, and writeFrame must
     * keep the same sequence.
     */
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.speedX = buf.readFloat();
        this.tick = buf.readVarInt();
        this.speedY = buf.readFloat();
    }
    
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeFloat(this.speedX);
        buf.writeVarInt(this.tick);
        buf.writeFloat(this.speedY);
    }
    
    /**
     * Leaves both speeds at 0.0 and tick at 0 until readFrame fills them.
     */
    public VelocityPacket() {
    }
    
    /**
     * The parameters follow the wire order speedX, tick, speedY, not the order the fields are
     * declared in.
     */
    public VelocityPacket(final float speedX, final int tick, final float speedY) {
        this.speedX = speedX;
        this.tick = tick;
        this.speedY = speedY;
    }
    
    public float getSpeedY() {
        return this.speedY;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException when the visitor is not a ClientPacketHandler2.
        this.visit((ClientPacketHandler2)visitor);
    }
}
