/*
 * Undoes frame compression on incoming data. Each frame starts with a varint holding the inflated
 * size, where 0 means the payload follows uncompressed. Other sizes are checked against the
 * threshold and a cap of 2097152 bytes, inflated with one reused Inflater, and passed on only when
 * the result has exactly the declared length.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads what {@link CompressionEncoder} writes: a varint with the inflated size, zero for a frame
 * sent raw, then the payload.
 */
public class CompressionDecoder extends ByteToMessageDecoder {
    private final Inflater inflater = new Inflater();
    private int threshold;

    public CompressionDecoder(int threshold) {
        this.threshold = threshold;
    }

    @Override
    protected void handlerRemoved0(ChannelHandlerContext context) throws Exception {
        // Frees the inflater's native resources when the handler leaves the pipeline; it cannot be
        // used after this.
        this.inflater.end();
        super.handlerRemoved0(context);
    }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf input, List<Object> output) throws DataFormatException {
        if (input.readableBytes() == 0) {
            return;
        }
        ProtocolByteBuf buffer = new ProtocolByteBuf(input);
        int size = buffer.readVarInt();
        if (size == 0) {
            output.add(buffer.readBytes(buffer.readableBytes()));
            return;
        }
        // With a threshold of 256, a declared size of 100 is rejected here, while a size of 0
        // would already have passed raw above.
        if (size < this.threshold) {
            throw new DecoderException("Compressed packet of size " + size + " is smaller than the compression threshold " + this.threshold);
        }
        // Checked before the output array is allocated, so a frame that declares a huge size never
        // reserves that memory.
        if (size > 2097152) {
            throw new DecoderException("Compressed packet of size " + size + " exceeds the 2097152 that the protocol allows");
        }
        byte[] compressed = new byte[buffer.readableBytes()];
        buffer.readBytes(compressed);
        this.inflater.setInput(compressed);
        byte[] inflated = new byte[size];
        int length = this.inflater.inflate(inflated);
        boolean finished = this.inflater.finished();
        // The reset comes before the length check, so the inflater is ready for the next frame
        // even when this one throws.
        this.inflater.reset();
        if (length != size || !finished) {
            throw new DecoderException("Compressed packet declared size " + size + " does not match its inflated length");
        }
        output.add(Unpooled.wrappedBuffer(inflated));
    }

    /**
     * Applies to frames decoded after the call.
     */
    public void setCompressionThreshold(int threshold) {
        this.threshold = threshold;
    }
}
