package app.strings;

/** Handles the login packets that the client receives. */
public interface ServerPacketHandler extends TagVisitor {
    void handle(Envelope packet);

    void handle(EncryptionResponsePacket packet);

    void handle(ProfileUpdatePacket packet);

    void handle(ClientStatusPacket packet);
}
