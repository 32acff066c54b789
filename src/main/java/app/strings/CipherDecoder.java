/*
 * Decrypts each inbound buffer as it passes through the channel pipeline and hands the result on
 * to the next handler. All cipher work, including buffer sizing, is delegated to a CipherProcessor
 * that is built around the supplied Cipher.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public class CipherDecoder extends MessageToMessageDecoder {
   private final CipherProcessor cipher;

   public CipherDecoder(Cipher cipher) {
      this.cipher = new CipherProcessor(cipher);
   }

   protected void decode(ChannelHandlerContext context, ByteBuf input, List out) throws ShortBufferException {
      // Exactly one decrypted buffer is added per inbound message, so messages are neither split
      // nor merged here.
      out.add(this.cipher.decrypt(context, input));
   }

   /**
    * The raw override casts blindly, so any message that is not a ByteBuf fails with
    * ClassCastException.
    */
   protected void decode(ChannelHandlerContext context, Object message, List out) throws ShortBufferException {
      this.decode(context, (ByteBuf)message, out);
   }
}
