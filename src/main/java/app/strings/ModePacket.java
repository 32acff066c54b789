/*
 * Carries an int id, a Difficulty, a ConfigEntry and a Channel2 as a packet. writeFrame sends the
 * id, then the getId() bytes of the two middle values, then the channel by name. readFrame maps
 * each value back through byId and byName, so writer and reader must agree on those ids and names.
 * fireEvent hands the packet to a ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ModePacket implements Packet
{
    public static boolean assertionsDisabled;
    private int id;
    private Difficulty side;
    private ConfigEntry difficulty;
    private Channel2 rotation;
    private static final long lookupHandle = Bootstrap3.create(0xebaa536e8a93e0ceL ^ 0xc28bddc7e1440463L, 0x880f544c5161569L ^ 0xcfb1526e05ae710fL, MethodHandles.lookup().lookupClass()).scale(0xb63fcc98bc5efc23L ^ 0xb63fbb3767e51b07L);
    private static IOException unwrap(final IOException ex) {
        return ex;
    }
    
    public ModePacket() {
    }
    
    /**
     * The parameter order (id, side, rotation, difficulty) differs from the wire order, where
     * difficulty comes before rotation.
     */
    public ModePacket(final int id, final Difficulty side, final Channel2 rotation, final ConfigEntry difficulty) {
        this.id = id;
        this.side = side;
        this.difficulty = difficulty;
        this.rotation = rotation;
    }
    
    public int getId() {
        return this.id;
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public Channel2 getRotation() {
        return this.rotation;
    }
    
    public ConfigEntry getDifficulty() {
        return this.difficulty;
    }
    
    public Difficulty getSide() {
        return this.side;
    }
    
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        final long lookupHandle2 = ModePacket.lookupHandle ^ 0x567A509D5A244D3L ^ 0x567D62C595C09CFL;
        final int w = Flags.getSecondary();
        this.id = buf.readInt();
        // Both ids are read as unsigned bytes, in the order writeFrame writes them.
        this.side = Difficulty.byId(buf.readUnsignedByte());
        this.difficulty = ConfigEntry.byId(buf.readUnsignedByte());
        this.rotation = Channel2.byName(buf.readString(16));
        // A nonzero Flags.getSecondary() replaces the decoded channel with PRIMARY in every case.
        // With zero, PRIMARY is only the fallback when byName finds no match.
        if (w != 0) {
            this.rotation = Channel2.PRIMARY;
        }
        else if (null == this.rotation) {
            if (ModePacket.assertionsDisabled) {
                throw null;
            }
            this.rotation = Channel2.PRIMARY;
        }
    }
    
    /**
     * Writes in the order readFrame reads. The rotation name must stay within the 16 characters
     * the reader accepts.
     */
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeInt(this.id);
        buf.writeByte(this.side.getId());
        buf.writeByte(this.difficulty.getId());
        buf.writeString(this.rotation.getName());
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException when the visitor is not a ClientPacketHandler2.
        final ClientPacketHandler2 handler = (ClientPacketHandler2)visitor;
        this.visit(handler);
    }
}
