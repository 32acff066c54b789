/*
 * Splits an incoming Netty byte stream into frames, each preceded by a variable-length integer
 * that gives its size, and passes each complete frame downstream as a ByteBuf. decode reads prefix
 * bytes one at a time until one has its high bit clear, then parses the collected bytes with
 * ProtocolByteBuf. It emits the frame once enough bytes have arrived, and otherwise rewinds to the
 * marked reader index so that the next call starts over. The error text for a prefix that never
 * ends is built once in the static initializer, by DES-decrypting with a key taken from xorKey and
 * decoding with decodeModifiedUtf8.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FrameDecoder extends ByteToMessageDecoder
{

    /**
     * Computed once at class load through Bootstrap3 from the shown constants and this class; the
     * static initializer turns it into the DES key bytes.
     */
    private static final long xorKey = Bootstrap3.create(0x40e6df4195933e0fL ^ 0x7fcaa596c80da1e7L, 0x352e9e621061e04aL ^ 0xb68c504267d2ce6aL, MethodHandles.lookup().lookupClass()).deriveKey(0x30297624dc8e2518L ^ 0x3029ebc9df378e28L);
    
    private static final String errorMessage;

    private static boolean assertionsOff;
    
    /**
     * Returns its argument unchanged, so callers can write throw rethrow(t).
     */
    private static CorruptedFrameException rethrow(CorruptedFrameException t)
    {
        return t;
    }
    
    // Decrypts the error message with a DES key derived from xorKey
    static {
        try {
            long l = FrameDecoder.xorKey ^ (0x53aa3520b6061cd5L ^ 0x53aa5aa4d2c51c4fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec reads the first eight bytes of this array, so it must hold at least
            // eight.
            byte[] keyBytes = new byte[(int) ((long) -1894305470 ^ -1894305462)];
            keyBytes[(int) ((long) -1915149712 ^ -1915149712)] = (byte) (int) (l >>> (int) ((long) -523385347 ^ -523385403));
            int i = (int) ((long) 199589507 ^ 199589506);
            while (i < (int) ((long) -596590925 ^ -596590917)) {
                keyBytes[i] = (byte) (int) (l << i * (int) ((long) -1068625878 ^ -1068625886) >>> (int) ((long) -372098769 ^ -372098793));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 21876173 ^ 21876165)]));
            if (assertionsOff) {
                throw null;
            }
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte; the decrypted bytes are
            // read as modified UTF-8 and interned.
            String message = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
                throw null;
            }
            errorMessage = message;
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable t) {
            // A failure here makes initialization of this class fail, so the class cannot be used
            // afterwards.
            throw sneakyThrow(t);
        }
    }
    
    private static String decodeModifiedUtf8(byte[] bytes)
    {
        int i = 0;
        // Each char consumes at least one byte, so bytes.length is an upper bound; i counts the
        // chars actually written.
        char[] chars = new char[bytes.length];
        int offset = 0;
        for (int len = bytes.length; offset < len; offset++) {
            int x = (int) ((long) 92455634 ^ 92455469) & bytes[offset];
            // The branches pick the one-, two- or three-byte form from the lead byte's value; when
            // too few bytes remain for the three-byte form, that lead byte yields no char.
            if (x < (int) ((long) -879199694 ^ -879199502)) {
                chars[(i++)] = ((char) x);
                if (assertionsOff) {
                    throw null;
                }
            } else if (x < (int) ((long) 1786480492 ^ 1786480524)) {
                chars[(i++)] = ((char) ((char) ((char) (x & (int) ((long) 1327193272 ^ 1327193255)) << (int) ((long) -424844152 ^ -424844146)) | (char) (bytes[(++offset)] & (int) ((long) 1933826569 ^ 1933826614))));
                if (assertionsOff) {
                    throw null;
                }
            } else if (offset < len - (int) ((long) -1931054617 ^ -1931054619)) {
                int value = (char) ((char) ((char) (x & (int) ((long) 870213775 ^ 870213760)) << (int) ((long) 738304518 ^ 738304522)) | (char) (bytes[(++offset)] & (int) ((long) -1350429970 ^ -1350429999)) << (int) ((long) -2040314894 ^ -2040314892) | (char) (bytes[(++offset)] & (int) ((long) -1893313482 ^ -1893313527)));
                chars[(i++)] = ((char) value);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first i chars are filled.
        return new String(chars, 0, i);
    }
    
    // Reads the varint length prefix byte by byte, then the frame it announces
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
    {
        long l = FrameDecoder.xorKey ^ (0xef482075bbe285e3L ^ 0xef48128168213181L);
        // Marks the start so that an incomplete prefix or frame can be read again from here.
        in.markReaderIndex();
        int w = Flags.secondary();
        byte[] lengthBytes = new byte[(int) ((long) -1545120803 ^ -1545120802)];
        for (int i = (int) ((long) 1040481720 ^ 1040481720); i < lengthBytes.length; i++) {
            int lengthByte;
            try {
                boolean readable = in.isReadable();
                if (w != 0) {
                    // When Flags.secondary() is nonzero nothing is consumed and the value is 0 or
                    // 1, so the branch below is always taken and returns without output.
                    lengthByte = readable ? 1 : 0;
                } else {
                    if (!readable) {
                        if (assertionsOff) {
                            throw null;
                        }
                        // The stream ended mid-prefix; the bytes already read are given back and
                        // decode waits for more data.
                        in.resetReaderIndex();
                        return;
                    }
                    lengthBytes[i] = in.readByte();
                    lengthByte = lengthBytes[i];
                }
            } catch (CorruptedFrameException t) {
                throw rethrow(t);
            }
            if (assertionsOff) {
                throw null;
            }
            // A non-negative signed byte has its high bit clear, which ends the varint, so only
            // the bytes read so far are parsed.
            if (lengthByte >= 0) {
                ProtocolByteBuf protocolByteBuf = new ProtocolByteBuf(Unpooled.wrappedBuffer(lengthBytes));
                try {
                    int varInt = protocolByteBuf.readVarInt();
                    try {
                        int readableBytes = in.readableBytes();
                        if (w != 0) {
                            return;
                        }
                        // Not enough of the frame has arrived; rewinding also returns the prefix
                        // bytes, and ByteToMessageDecoder calls decode again when more data comes.
                        if (readableBytes < varInt) {
                            in.resetReaderIndex();
                        } else {
                            if (assertionsOff) {
                                throw null;
                            }
                            // readBytes returns a new buffer holding exactly varInt bytes, which
                            // the next handler then owns.
                            out.add(in.readBytes(varInt));
                        }
                    } catch (CorruptedFrameException t) {
                        throw rethrow(t);
                    }
                } catch (Throwable t) {
                    // Releases the wrapper before passing the error on, so it does not leak.
                    protocolByteBuf.release();
                    throw t;
                }
                protocolByteBuf.release();
                return;
            }
        }
        // Every prefix byte had its high bit set, so the length never ended within the allowed
        // bytes.
        throw new CorruptedFrameException(FrameDecoder.errorMessage);
    }

    /**
     * The unchecked cast to T lets a checked throwable pass without being declared; it never
     * returns, and the RuntimeException return type only permits writing throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
