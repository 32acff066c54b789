package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * Holds the shared secret and the verify token, each as the bytes produced by
 * CryptoUtil.encrypt with the peer's public key.
 */
public class EncryptionRequestPacket implements Packet {
    private static final long seed = Bootstrap3.create(0x490078b61e483449L ^ 0x88B9F7DE6D9B6F68L, (0x857AA65E827BAE93L ^ 0x1F72F1BEBA5ED950L), MethodHandles.lookup().lookupClass()).scale(0xDEDFF3083C95E0D2L ^ 0xDEDF77D9B7D9B8DEL);
    private byte[] sharedSecret;
    private byte[] verifyToken;
    public static boolean assertionsDisabled = false;

    /**
     * Both values go through encryptData with publicKey, so the fields hold its output rather than
     * the raw key or token. The empty arrays assigned first are always replaced.
     */
    public EncryptionRequestPacket(final SecretKey secretKey, final PublicKey publicKey, final byte[] verifyToken) {
        this.sharedSecret = new byte[(int) ((long) -2065391801 ^ -2065391801)];
        this.verifyToken = new byte[(int) ((long) 1643225470 ^ 1643225470)];
        this.sharedSecret = CryptoUtil.encrypt(publicKey, secretKey.getEncoded());
        this.verifyToken = CryptoUtil.encrypt(publicKey, verifyToken);
    }

    public void accept(final ClientPacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.sharedSecret = buf.readByteArray();
        this.verifyToken = buf.readByteArray();
    }

    /**
     * With no key and a nonzero flag, the stored token comes back unchanged. In every other case
     * the stored bytes are passed to CryptoUtil.decrypt with privateKey.
     */
    public byte[] decryptToken(final PrivateKey privateKey) {
        final long n = EncryptionRequestPacket.seed ^ (0xEF46E1B3F0C501A8L ^ 0xEF46C15E64ADCF12L);
        final int flag = Flags.flowFlag();
        try {
            if (flag == 0 || privateKey != null) {
                return CryptoUtil.decrypt(privateKey, this.verifyToken);
            }
            if (EncryptionRequestPacket.assertionsDisabled) {
                throw null;
            }
            // without a key the token is handed back as it is
            return this.verifyToken;
        }
        catch (PayloadException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ClientPacketHandler)visitor);
    }

    /**
     * Both fields start as empty arrays, so writing a packet that was never read sends two
     * zero-length arrays rather than null.
     */
    public EncryptionRequestPacket() {
        this.sharedSecret = new byte[(int) ((long) -1032989422 ^ -1032989422)];
        this.verifyToken = new byte[(int) ((long) -1425223803 ^ -1425223803)];
    }

    /**
     * The secret goes first, then the token; readFrame reads them back in that same order.
     */
    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeByteArray(this.sharedSecret);
        buf.writeByteArray(this.verifyToken);
    }

    public SecretKey decryptSecret(final PrivateKey privateKey) {
        return CryptoUtil.unwrapSecretKey(privateKey, this.sharedSecret);
    }

    private static PayloadException rethrow(final PayloadException t) {
        return t;
    }
}
