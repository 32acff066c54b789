package app.strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class CipherChannelInitializer extends ChannelInitializer {
   private static final long seed = Bootstrap3.forClass(0x59a7952522055959L ^ 0xe263e4c4ef322e51L,
         0x9e0f8a85bc21e502L ^ 0x3796779a963730a3L, MethodHandles.lookup().lookupClass())
         .derive(0xb73b9f5d25cc134bL ^ 0xb73bb4247755456dL);
   private static final String handlerName;
   final NetworkManager parent;

   protected void initChannel(Channel channel) {
      channel.pipeline().addLast(handlerName, this.parent);
   }

   CipherChannelInitializer(NetworkManager parent) {
      this.parent = parent;
   }

   static {
      try {
         long key = seed ^ (0xfe70c32223c7d79fL ^ 0xfe70817afa71d661L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // spread the 64-bit key over 8 bytes, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int index = 1; index < keyBytes.length; ++index) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         String decoded = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         handlerName = decoded;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // decodes characters stored as one to three bytes each
   private static String bytesToString(byte[] bytes) {
      int index = 0;
      int count = 0;
      int length = bytes.length;

      char[] chars;
      for(chars = new char[length]; index < length; ++index) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            chars[count++] = (char)(((char)(31 & value)) << 6 | (char)('?' & bytes[++index]));
         } else if (index < length - 2) {
            chars[count++] = (char)(((char)(15 & value)) << 12 | (char)(('?' & bytes[++index]) << 6) | (char)(63 & bytes[++index]));
         }
      }

      return new String(chars, 0, count);
   }

   // rethrows any throwable unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
