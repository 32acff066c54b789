/*
 * Carries a list of entity ids as a count followed by one varint per id, and hands itself to a
 * ClientPacketHandler2 through accept or fireEvent.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class DestroyEntitiesPacket implements Packet {
    public static boolean guard;
    private int[] ids;
    private static final long key = Bootstrap3.create(0xb26bd3973a617d73L ^ 0x7c66d4d670aa2e99L, 0x811d217d68d05a2cL ^ 0xaf94cedbc27d544cL, MethodHandles.lookup().lookupClass()).scale(0xfd26a448ff6cf741L ^ 0xfd268c9f8462454cL);


    public DestroyEntitiesPacket(int[] ids) {
        this.ids = ids;
    }

    public DestroyEntitiesPacket() {
    }

    /**
     * Returns the held array itself, not a copy, so changes a caller makes to it are what
     * writeFrame later sends.
     */
    public int[] getIds() {
        return this.ids;
    }

    public void accept( ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        long cipher = key ^ (0x70bb72b3acb391eeL ^ 0x70bb068b9f48bf4cL);
        int mode = Flags.mode();
        // Needs ids to be set by the array constructor or by readFrame; the count goes first so
        // the reader knows how many varints follow.
        buf.writeVarInt(this.ids.length);
        for (int i = 0; i < this.ids.length; i++) {
            buf.writeVarInt(this.ids[i]);
        }

    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        long cipher = key ^ (0x1ce467bafb9383a1L ^ 0x1ce47a9aac22bf00L);
        int mode = Flags.mode();

        // The array is sized from the count read first, so a count of zero gives an empty array
        // and no further reads.
        this.ids = new int[buf.readVarInt()];
        for (int i = 0; i < this.ids.length; i++) {
            this.ids[i] = buf.readVarInt();
        }

    }

    @Override
    public void fireEvent(TagVisitor handler) {
        accept((ClientPacketHandler2) handler);
    }

}
