/*
 * Carries a GameProfile, but only its name crosses the wire. writeFrame writes the name, and
 * readFrame builds a new profile from that name with a null UUID.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.util.UUID;

public class LoginSuccessPacket implements Packet {
    private GameProfile profile;
    public static boolean assertionsDisabled = false;

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeString(profile.getName());
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        this.accept((ClientPacketHandler)visitor);
    }

    public LoginSuccessPacket(final GameProfile profile) {
        this.profile = profile;
    }

    public LoginSuccessPacket() {
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // Any UUID the sender's profile had is lost, so on the receiving side getProfile().getId()
        // is null.
        this.profile = new GameProfile((UUID)null, buf.readString((int) ((long) 453678841 ^ 453678825)));
    }

    public void accept(final ClientPacketHandler handler) {
        handler.handle(this);
    }

    public GameProfile getProfile() {
        return this.profile;
    }
}
