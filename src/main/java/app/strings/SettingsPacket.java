/*
 * Carries eight settings values as a packet: an entity id, a ConfigEntry packed with an active
 * flag into one byte, a slot, a Difficulty, an index, a Channel2 name and a visible flag.
 * writeFrame and readFrame share one fixed field order, which matches neither the field
 * declarations nor the constructor's parameters. Because the flag byte is shared, a ConfigEntry id
 * with bit 3 set would read back as active and lose that bit. fireEvent passes the packet to a
 * ClientPacketHandler2 through visit.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class SettingsPacket implements Packet
{
    public static boolean assertionsDisabled;
    private int entityId;
    private boolean active;
    private int slot;
    private Difficulty mode;
    private ConfigEntry difficulty;
    private boolean visible;
    private Channel2 rotation;
    private int index;
    private static final long lookupHandle = Bootstrap3.create(0x4376b68c869f5e40L ^ 0x4059ad8d642837a8L, 0xef9fbc27a4a567c3L ^ 0x10a091ab115edce0L, MethodHandles.lookup().lookupClass()).scale(0xd16386151714545cL ^ 0xd16399d7ec6c440cL);
    private static IOException unwrap(final IOException ex) {
        return ex;
    }
    
    public SettingsPacket() {
    }
    
    /**
     * The parameters come in an order unrelated to the wire order, so callers must match them by
     * position; for example, difficulty is second and rotation seventh.
     */
    public SettingsPacket(final int entityId, final ConfigEntry difficulty, final boolean active, final int slot, final Difficulty mode, final int index, final Channel2 rotation, final boolean visible) {
        this.entityId = entityId;
        this.slot = slot;
        this.mode = mode;
        this.difficulty = difficulty;
        this.index = index;
        this.active = active;
        this.rotation = rotation;
        this.visible = visible;
    }
    
    @Override
    public void fireEvent(final TagVisitor visitor) {
        final ClientPacketHandler2 handler = (ClientPacketHandler2)visitor;
        this.visit(handler);
    }
    
    public void visit(final ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    public int getSlot() {
        return this.slot;
    }
    
    public int getEntityId() {
        return this.entityId;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public Difficulty getMode() {
        return this.mode;
    }
    
    public Channel2 getRotation() {
        return this.rotation;
    }
    
    public ConfigEntry getDifficulty() {
        return this.difficulty;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        final long lookupHandle2 = SettingsPacket.lookupHandle ^ 0x94b7b51398a93d66L ^ 0x94b7985cf9ac04f2L;
        this.entityId = buf.readInt();
        final int v = Flags.getPrimary();
        final short flagBits = buf.readUnsignedByte();
        // bit 3 of the flag byte carries the active state, the other bits the config entry
        boolean active = false;
        if ((flagBits & 8) == 8) {
            if (SettingsPacket.assertionsDisabled) {
                throw null;
            }
            active = true;
        }
        this.active = active;
        // Clearing bit 3 leaves the config entry id. For example, a flag byte of 13 gives entry id
        // 5, and it gives active.
        this.difficulty = ConfigEntry.byId(flagBits & ~8);
        // slot is read signed, so it spans -128 to 127, while mode and index below are read
        // unsigned.
        this.slot = buf.readByte();
        this.mode = Difficulty.byId(buf.readUnsignedByte());
        this.index = buf.readUnsignedByte();
        this.rotation = Channel2.byName(buf.readString(16));
        // When Flags.getPrimary() is zero, rotation keeps whatever byName returned, including
        // null. Otherwise an unknown name falls back to PRIMARY.
        if (v != 0 && null == this.rotation) {
            if (SettingsPacket.assertionsDisabled) {
                throw null;
            }
            this.rotation = Channel2.PRIMARY;
        }
        // visible is the last field on the wire, and writeFrame sends it last as well.
        this.visible = buf.readBoolean();
    }
    
    /**
     * Writes in the same order that readFrame reads, so both methods must change together.
     */
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        final long lookupHandle2 = SettingsPacket.lookupHandle ^ 0x11b04935376f0b8dL ^ 0x11b00d623220201aL;
        final int v = Flags.getPrimary();
        buf.writeInt(this.entityId);
        // The entry id fills the low bits of the flag byte, and the active bit is merged in before
        // a single writeByte.
        int n = this.difficulty.getId();
        if (this.active) {
            if (SettingsPacket.assertionsDisabled) {
                throw null;
            }
            n |= (0x2CD988EC ^ 0x2CD988E4);
        }
        buf.writeByte(n);
        buf.writeByte(this.slot);
        buf.writeByte(this.mode.getId());
        buf.writeByte(this.index);
        // The reader accepts at most 16 characters for this name, so a longer channel name would
        // not survive the round trip.
        buf.writeString(this.rotation.getName());
        buf.writeBoolean(this.visible);
    }
}
