/*
 * Wraps one Node that travels as an identifier. writeFrame hands it to writeIdentifier, readFrame
 * replaces it with the result of readIdentifier, and fireEvent passes the packet to a
 * ServerPacketHandler through accept.
 */
package app.strings;

import java.io.IOException;

public class Envelope implements Packet {
    private Node message;
    public static boolean assertionsDisabled = false;

    public Envelope(final Node message) {
        this.message = message;
    }

    public void accept(final ServerPacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        // The cast throws ClassCastException when the visitor is not a ServerPacketHandler.
        this.accept((ServerPacketHandler)visitor);
    }

    /**
     * The message stays null until readFrame fills it, so writing before that passes null to
     * writeIdentifier.
     */
    public Envelope() {
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeIdentifier(this.message);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.message = buf.readIdentifier();
    }

    public Node getMessage() {
        return this.message;
    }
}
