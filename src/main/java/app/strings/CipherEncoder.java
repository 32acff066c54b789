/*
 * Encrypts each outbound buffer straight into the ByteBuf that Netty sends on. Like the decoder,
 * it owns a private CipherProcessor, so the scratch arrays inside it are never shared between the
 * two directions.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public class CipherEncoder extends MessageToByteEncoder {
   private final CipherProcessor cipher;

   protected void encryptInto(ChannelHandlerContext context, ByteBuf input, ByteBuf output) throws ShortBufferException {
      this.cipher.encrypt(input, output);
   }

   /**
    * Netty calls this raw override; the cast assumes only ByteBuf messages reach the encoder.
    */
   protected void encode(ChannelHandlerContext context, Object message, ByteBuf output) throws ShortBufferException {
      this.encryptInto(context, (ByteBuf)message, output);
   }

   public CipherEncoder(Cipher cipher) {
      this.cipher = new CipherProcessor(cipher);
   }
}
