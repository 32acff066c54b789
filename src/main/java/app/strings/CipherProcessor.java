/*
 * Runs a stream Cipher over Netty buffers for both directions, using Cipher.update and never
 * doFinal, so cipher state carries over from one message to the next. Input bytes are first copied
 * into a reusable scratch array. Decryption then writes into a fresh heap buffer, while encryption
 * writes into a second reusable array and copies the result out. Each instance keeps mutable
 * arrays, so it must be used by one handler at a time.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public class CipherProcessor {
   private final Cipher cipher;
   /**
    * Scratch arrays begin with zero length and only ever grow; they are never shrunk.
    */
   private byte[] outputBuffer;
   private byte[] inputBuffer;
   private static final long key = Bootstrap3.create(0xb2d8daf105e73c65L ^ 0xb32d5b56951625abL, 0x4230af1e94a159f7L ^ 0xe9d34be8ff481dfdL, MethodHandles.lookup().lookupClass()).scale(0xa7367dee088e87b2L ^ 0xa736dfbbf0717647L);
   private static boolean assertionsOff;

   protected CipherProcessor(Cipher cipher) {
      this.outputBuffer = new byte[(int)(-607728795L ^ -607728795L)];
      this.inputBuffer = new byte[(int)(-1414856732L ^ -1414856732L)];
      this.cipher = cipher;
   }

   /**
    * Reads the length before copyInput, because copyInput consumes the input by advancing its
    * reader index.
    */
   protected ByteBuf decrypt(ChannelHandlerContext context, ByteBuf input) throws ShortBufferException {
      int readableBytes = input.readableBytes();
      byte[] data = this.copyInput(input);
      // A heap buffer is requested so that its backing array can be passed directly to
      // Cipher.update.
      ByteBuf result = context.alloc().heapBuffer(this.cipher.getOutputSize(readableBytes));
      // update returns how many bytes it stored from arrayOffset onward; setting writerIndex to
      // that count makes exactly those bytes readable.
      result.writerIndex(this.cipher.update(data, (int)(963290770L ^ 963290770L), readableBytes, result.array(), result.arrayOffset()));
      return result;
   }

   /**
    * Returns the shared array, which can be longer than the payload. For example, after a 100-byte
    * message a 50-byte one reuses the 100-byte array, so callers must rely on readableBytes, not
    * on the array length.
    */
   private byte[] copyInput(ByteBuf input) {
      long derivedKey = key ^ (0x8419d985db904592L ^ 0x8419e5c648720822L);
      int readableBytes = input.readableBytes();
      // the input buffer is reused and only grown when the payload does not fit
      if (this.inputBuffer.length < readableBytes) {
         if (assertionsOff) {
            throw null;
         }

         this.inputBuffer = new byte[readableBytes];
         if (assertionsOff) {
            throw null;
         }
      }

      input.readBytes(this.inputBuffer, (int)(-738965554L ^ -738965554L), readableBytes);
      return this.inputBuffer;
   }

   /**
    * The output array is grown to getOutputSize before update, and only the byte count returned by
    * update is copied into the outgoing buffer.
    */
   protected void encrypt(ByteBuf input, ByteBuf output) throws ShortBufferException {
      long derivedKey = key ^ (0x5eca1936de51269fL ^ 0x5eca0373e7181143L);
      int readableBytes = input.readableBytes();
      byte[] data = this.copyInput(input);
      int outputSize = this.cipher.getOutputSize(readableBytes);
      if (this.outputBuffer.length < outputSize) {
         if (assertionsOff) {
            throw null;
         }

         this.outputBuffer = new byte[outputSize];
         if (assertionsOff) {
            throw null;
         }
      }

      output.writeBytes(this.outputBuffer, (int)(1377443105L ^ 1377443105L), this.cipher.update(data, (int)(1440090646L ^ 1440090646L), readableBytes, this.outputBuffer));
   }
}
