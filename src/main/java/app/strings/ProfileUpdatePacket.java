/*
 * Carries a GameProfile as two strings, the UUID text and then the name. writeFrame produces them,
 * and readFrame parses them back into a new GameProfile, mapping an empty id string to a null
 * UUID. fireEvent routes the packet to a ServerPacketHandler.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.UUID;

public class ProfileUpdatePacket implements Packet {
    private GameProfile profile;
    private static final long seed = Bootstrap3.create(0x902A014498CEE8A1L ^ 0xAB498AE386968A86L, (0x521C3001A21AB17L ^ 0x1B1831D70E06EDF7L), MethodHandles.lookup().lookupClass()).scale(0xB4009D0A61808D3CL ^ 0xB4003D2B8B0A9068L);
    public static boolean assertionsDisabled = false;

    public GameProfile getProfile() {
        return this.profile;
    }

    public ProfileUpdatePacket() {
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        final long n = ProfileUpdatePacket.seed ^ (0x2f3fdf78521e8606L ^ 0x2f3f865cab9a109dL);
        final int flag = Flags.flowFlag();
        // The profile must be set, so a packet from the no-argument constructor throws
        // NullPointerException here.
        final UUID id = this.profile.getId();
        String string;
        // With a nonzero flow flag, a null id takes the empty-string branch. With a zero flag,
        // id.toString() runs even for a null id and throws NullPointerException.
        if (flag == 0 || id != null) {
            string = id.toString();
        }
        else {
            if (ProfileUpdatePacket.assertionsDisabled) {
                throw null;
            }
            // a profile without an id is sent with an empty id
            string = "";
        }
        final String string2 = string;
        final ProtocolByteBuf protocolByteBuf = buf;
        protocolByteBuf.writeString(string2);
        protocolByteBuf.writeString(this.profile.getName());
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ServerPacketHandler)visitor);
    }

    public void accept(final ServerPacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        // The id and the name are each read with their own maximum length, in the same order that
        // writeFrame wrote them.
        final String idString = buf.readString((int) ((long) 303912483 ^ 303912455));
        final String s = buf.readString((int) ((long) -421538252 ^ -421538268));
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and that
        // exception is not an IOException. An empty id string written by writeFrame is read back
        // as a null id.
        final UUID fromString = idString.isEmpty() ? null : UUID.fromString(idString);
        this.profile = new GameProfile(fromString, s);
    }

    private static IOException rethrow(final IOException t) {
        return t;
    }

    public ProfileUpdatePacket(final GameProfile profile) {
        this.profile = profile;
    }
}
