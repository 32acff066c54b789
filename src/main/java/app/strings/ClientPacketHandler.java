package app.strings;

/** Handles the login packets that the server receives. */
public interface ClientPacketHandler extends TagVisitor {
    void handle(LoginSuccessPacket packet);

    void handle(EncryptionRequestPacket packet);
}
