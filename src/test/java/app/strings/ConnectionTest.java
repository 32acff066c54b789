/*
 * Checks that the cipher encoder and decoder handlers, run through Netty's EmbeddedChannel,
 * encrypt outbound frames and decrypt inbound ones. Across frames they must behave as one
 * continuous AES/CFB8 stream, matching a reference cipher fed the same frames in order.
 */
package app.strings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ConnectionTest {
    // Made as CryptoUtil.createCipher makes them for NetworkManager: AES/CFB8, the key doubles as IV.
    private static Cipher cipher(int mode, SecretKey key) throws Exception {
        // NoPadding works here because CFB8 processes one byte at a time, so the output is exactly
        // as long as the input.
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        // The 16-byte key is also a valid IV, since AES uses 16-byte blocks.
        cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
        return cipher;
    }

    /**
     * Copies the readable bytes out, then releases the buffer, because the handlers' output
     * buffers are reference-counted.
     */
    private static byte[] bytes(ByteBuf buffer) {
        byte[] data = new byte[buffer.readableBytes()];
        buffer.readBytes(data);
        buffer.release();
        return data;
    }

    @Test
    public void framesAreEncryptedAndDecryptedInOrder() throws Exception {
        // The fixed seed makes the key and the large payload the same on every run.
        Random random = new Random(7);
        byte[] keyBytes = new byte[16];
        random.nextBytes(keyBytes);
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        byte[] small = "hello server".getBytes("UTF-8");
        byte[] large = new byte[10000];
        random.nextBytes(large);

        EmbeddedChannel encoder = new EmbeddedChannel(new CipherEncoder(cipher(Cipher.ENCRYPT_MODE, key)));
        EmbeddedChannel decoder = new EmbeddedChannel(new CipherDecoder(cipher(Cipher.DECRYPT_MODE, key)));
        // A second cipher of the same key shows what the wire must carry: one continuous stream.
        Cipher reference = cipher(Cipher.ENCRYPT_MODE, key);
        // Frames go through in order and the reference cipher is never reset. If either handler
        // restarted its cipher for each frame, the second frame would no longer match.
        for (byte[] plain : new byte[][] {small, large}) {
            encoder.writeOutbound(Unpooled.wrappedBuffer(plain));
            byte[] wire = bytes((ByteBuf)encoder.readOutbound());
            assertArrayEquals(reference.update(plain), wire);
            // Guards against an encoder that passes the bytes through unchanged.
            assertFalse(Arrays.equals(plain, wire));
            decoder.writeInbound(Unpooled.wrappedBuffer(wire));
            assertArrayEquals(plain, bytes((ByteBuf)decoder.readInbound()));
        }
        // Each write produced exactly one message, so nothing is left queued on either side.
        assertEquals(null, encoder.readOutbound());
        assertEquals(null, decoder.readInbound());
    }
}
