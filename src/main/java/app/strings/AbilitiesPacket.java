/*
 * Carries the player's four ability flags and two speeds in both directions. The second
 * constructor copies them from a DisplaySettings. writeFrame packs the flags into the low four
 * bits of one byte and then writes the fly speed and walk speed as floats, and readFrame reads the
 * same layout back in the same order. fireEvent casts its handler to ClientPacketHandler2 and
 * hands it the packet.
 */
package app.strings;

import java.io.IOException;

/** The player's abilities: four flags in one byte, then the flying and walking speeds. */
public class AbilitiesPacket implements Packet {
    private boolean invulnerable;
    private boolean flying;
    private boolean allowFlying;
    private boolean creative;
    private float flySpeed;
    private float walkSpeed;

    public AbilitiesPacket() {
    }

    public AbilitiesPacket(DisplaySettings abilities) {
        this.invulnerable = abilities.invulnerable;
        this.flying = abilities.flying;
        this.allowFlying = abilities.allowFlying;
        this.creative = abilities.creative;
        this.flySpeed = abilities.flySpeed;
        this.walkSpeed = abilities.walkSpeed;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public boolean isFlying() {
        return this.flying;
    }

    public boolean isAllowFlying() {
        return this.allowFlying;
    }

    public boolean isCreative() {
        return this.creative;
    }

    public float getFlySpeed() {
        return this.flySpeed;
    }

    public float getWalkSpeed() {
        return this.walkSpeed;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        // Each flag is one bit, and bits above 8 are ignored; a byte of 10 (8 + 2) sets flying and
        // creative and clears invulnerable and allowFlying.
        byte flags = buffer.readByte();
        this.invulnerable = (flags & 1) != 0;
        this.flying = (flags & 2) != 0;
        this.allowFlying = (flags & 4) != 0;
        this.creative = (flags & 8) != 0;
        // The floats must come in the order writeFrame writes them, fly speed first, or the two
        // speeds swap.
        this.flySpeed = buffer.readFloat();
        this.walkSpeed = buffer.readFloat();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        // Each flag owns its own bit, so the order of the ifs does not matter; with all four set
        // the value is 15.
        int flags = 0;
        if (this.invulnerable) {
            flags |= 1;
        }
        if (this.flying) {
            flags |= 2;
        }
        if (this.allowFlying) {
            flags |= 4;
        }
        if (this.creative) {
            flags |= 8;
        }
        buffer.writeByte(flags);
        buffer.writeFloat(this.flySpeed);
        buffer.writeFloat(this.walkSpeed);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
