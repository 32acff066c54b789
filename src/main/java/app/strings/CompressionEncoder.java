/*
 * Frames each outbound payload as a VarInt followed by the body. Payloads smaller than the
 * threshold get a zero VarInt and their raw bytes. Larger ones get their uncompressed length and
 * then a complete deflate stream. A single Deflater and a fixed chunk array are reused across
 * messages, with a reset after each one, and the Deflater is ended when the handler leaves the
 * pipeline.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.lang.invoke.MethodHandles;
import java.util.zip.Deflater;

public class CompressionEncoder extends MessageToByteEncoder {
   private int threshold;
   private final Deflater deflater;
   /**
    * Deflate output is drained through this array in chunks, so its size limits only the chunk
    * size and never the message size.
    */
   private final byte[] buffer = new byte[(int)(1026549030L ^ 1026540838L)];
   private static final long key = Bootstrap3.create(0x90b90f4f53b6db05L ^ 0x7070eaf0b223598dL, 0xc987d2ec6fd9bbc3L ^ 0xe866feb2708d32e1L, MethodHandles.lookup().lookupClass()).scale(0x2a442b45ea9beccbL ^ 0x2a4431b2e5952475L);
   private static boolean assertionsOff;

   public void setThreshold(int threshold) {
      this.threshold = threshold;
   }

   protected void compress(ChannelHandlerContext context, ByteBuf input, ByteBuf output) {
      long derivedKey = key ^ (0x847002c318d60674L ^ 0x84705575ceffbc70L);
      int readableBytes = input.readableBytes();
      ProtocolByteBuf out = new ProtocolByteBuf(output);
      // The comparison is strict, so a payload exactly at the threshold is compressed. With
      // threshold 256, a 100-byte payload gives VarInt 0 plus 100 raw bytes, and a 300-byte one
      // gives VarInt 300 plus deflated data.
      if (readableBytes < this.threshold) {
         if (assertionsOff) {
            throw null;
         }

         // payloads below the threshold are written uncompressed behind a zero length
         out.writeVarInt((int)(49806271L ^ 49806271L));
         out.writeBytes(input);
         return;
      }

      if (assertionsOff) {
         throw null;
      }

      byte[] data = new byte[readableBytes];
      input.readBytes(data);
      // The prefix holds the uncompressed length, not the compressed length.
      out.writeVarInt(data.length);
      this.deflater.setInput(data, (int)(-940304383L ^ -940304383L), readableBytes);
      // finish makes deflate emit all remaining output; the loop below runs until the whole stream
      // is written.
      this.deflater.finish();

      while(!this.deflater.finished()) {
         int length = this.deflater.deflate(this.buffer);
         out.writeBytes(this.buffer, (int)(770699366L ^ 770699366L), length);
      }

      // reset lets the next message start a new, independent stream.
      this.deflater.reset();
   }

   public CompressionEncoder(int threshold) {
      this.threshold = threshold;
      this.deflater = new Deflater();
   }

   protected void encode(ChannelHandlerContext context, Object message, ByteBuf output) {
      this.compress(context, (ByteBuf)message, output);
   }

   @Override
   public void handlerRemoved(ChannelHandlerContext context) throws Exception {
      // end releases the Deflater's native memory; after this the encoder cannot compress again.
      this.deflater.end();
      super.handlerRemoved(context);
   }
}
