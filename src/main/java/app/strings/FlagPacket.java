/*
 * Carries a Difficulty as a single unsigned byte id on the wire and dispatches itself to a
 * ClientPacketHandler2; flag is set only by the two-argument constructor and read back through
 * isFlag.
 */
package app.strings;

import java.io.IOException;

public class FlagPacket implements Packet {
    private Difficulty mode;
    private boolean flag;
    
    public boolean isFlag() {
        return flag;
    }
    @Override
    public void fireEvent(TagVisitor visitor) {
        // The cast throws ClassCastException for any visitor that is not a ClientPacketHandler2.
        accept((ClientPacketHandler2) visitor);
    }

    public FlagPacket() {
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        mode = Difficulty.byId(buf.readUnsignedByte());
    }
    
    public static boolean assertionsDisabled;


    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeByte(mode.getId());
    }

    public void accept(ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }

    public FlagPacket(Difficulty mode, boolean flag) {
        this.mode = mode;
        this.flag = flag;
    }

    public Difficulty getMode() {
        return mode;
    }

}
