/*
 * Carries a label and a data string of at most 40 characters, and dispatches to a
 * ClientPacketHandler2. The constructor's error text is not inline: static blocks derive a long,
 * build a DES key from it and decrypt bytes into cipherTag when the class loads.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringPairPacket implements Packet {

    private String label;
    private String data;

    public StringPairPacket() { }

    public StringPairPacket(String label, String data) {
        this.label = label;
        this.data = data;
        // Both fields are assigned before the check, and a null data throws NullPointerException
        // here. The message is cipherTag, then the length, then a closing parenthesis.
        if (data.length() > 40) {
            throw new IllegalArgumentException(cipherTag + data.length() + ")");
        }
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.label = buf.readString(32767);
        // data is capped at 40 characters, the same limit the constructor enforces.
        this.data = buf.readString(40);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeString(this.label);
        buf.writeString(this.data);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ClientPacketHandler2) visitor);
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    /**
     * Must be set before the next static block reads it, which their textual order ensures.
     */
    private static final long seed;

    static {
        seed = Bootstrap3.create(0x705fb26bdbfd5cL ^ 0x9f31a60348c13abdL, 0x2776476479f309a6L ^ 0x15917030c99ab3ecL, MethodHandles.lookup().lookupClass()).scale(0xe7c5ee115b49c5f4L ^ 0xe7c58804ac042731L);
    }

    private static final String cipherTag;

    static {
        try {
            final long mask = seed ^ (0xabd7178dd20e6e8aL ^ 0xabd739ca6c5c4f99L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes are taken from the mask, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; i++) {
                // For i from 1 to 7, shifting left by i*8 and then unsigned right by 56 isolates
                // byte i.
                keyBytes[i] = (byte) (mask << (i * 8) >>> (63 + 1 - 8));
            }
            // The IV is eight zero bytes. Any failure in setup or decryption is rethrown
            // unchecked, so the class fails to load.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            cipherTag = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast to the generic T lets a checked exception escape undeclared. The method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    // Turns the decrypted bytes back into characters, one to three bytes per character
    private static String decodeChars(byte[] bytes) {
        int out = 0;
        final char[] chars = new char[bytes.length];
        // A lead byte below 0xC0 gives one char. Below 0xE0 it combines five bits with six from
        // the next byte. Otherwise it takes four bits plus two following bytes, but only if two
        // remain. out counts the chars actually produced.
        for (int idx = 0, c; idx < bytes.length; idx++) {
            if ((c = bytes[idx] & 0xFF) < 0b1100_0000) {
                chars[out++] = (char) c;
            } else if (c < 0b1110_0000) {
                chars[out++] =
                        (char) ((char) (c & 0b0001_1111) << 6 |
                        (char) (bytes[++idx] & 0b0011_1111));
            } else if (idx < bytes.length - 2) {
                chars[out++] =
                        (char) ((char) (c & 0b1111) << 12 |
                        (char) (bytes[++idx] & 0b111111) << 6 |
                        (char) (bytes[++idx] & 0b111111));
            }
        }
        return new String(chars, 0, out);
    }

}
