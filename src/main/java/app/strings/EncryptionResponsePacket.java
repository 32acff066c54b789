/*
 * Carries a name, a public key and a signature. writeFrame sends the key as its encoded bytes, and
 * readFrame rebuilds it through CryptoUtil.decodePublicKey, so the key must survive that encode
 * and decode round trip.
 */
package app.strings;

import java.io.IOException;
import java.security.PublicKey;

public class EncryptionResponsePacket implements Packet {
    private String name;
    private PublicKey publicKey;
    private byte[] signature;
    public static boolean assertionsDisabled = false;

    /**
     * The stored array itself is returned, so a caller that changes it also changes this packet's
     * signature.
     */
    public byte[] getSignature() {
        return this.signature;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    public String getName() {
        return this.name;
    }

    public EncryptionResponsePacket(final String name, final PublicKey publicKey, final byte[] signature) {
        this.name = name;
        this.publicKey = publicKey;
        this.signature = signature;
    }

    public void accept(final ServerPacketHandler handler) {
        handler.handle(this);
    }

    /**
     * Field order is name, encoded public key, then signature, and readFrame must read them in
     * that order. publicKey must be set, because getEncoded is called on it.
     */
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeString(this.name);
        buf.writeByteArray(this.publicKey.getEncoded());
        buf.writeByteArray(this.signature);
    }

    public EncryptionResponsePacket() {
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ServerPacketHandler)visitor);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        // The name is read with a maximum length. On a packet built with the no-argument
        // constructor, all three getters return null until this method runs.
        this.name = buf.readString((int) ((long) 1300113024 ^ 1300113044));
        this.publicKey = CryptoUtil.decodePublicKey(buf.readByteArray());
        this.signature = buf.readByteArray();
    }
}
