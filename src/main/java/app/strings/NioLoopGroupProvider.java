/*
 * Supplies, on demand through LazyValue, a Netty NIO event loop group for socket channels. Its
 * daemon threads are named from a format string decrypted once with DES in the static initializer;
 * the key comes from a per-class value XORed with constants.
 */
package app.strings;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.nio.NioEventLoopGroup;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class NioLoopGroupProvider extends LazyValue {
   private static final String threadNameFormat;
   /**
    * Value from Bootstrap3 bound to this class; it must be set before the static block, which its
    * position above that block ensures.
    */
   private static final long key = Bootstrap3.create(0xb7f2cf9cabad05dcL ^ 0x45d955b77adc178fL, 0x7bbf622f622b01b2L ^ 0x1450b21ea50c81b2L, MethodHandles.lookup().lookupClass()).scale(0xa1e394e0564b7f37L ^ 0xa1e3506884503013L);

   static {
      try {
         // Derive the DES key from the class key and decrypt the thread name format.
         long derivedKey = key ^ 0x799fa4173be807b2L ^ 0x799fd0275bcfbb9aL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int index = 1; index < 8; ++index) {
            // Key bytes go most significant first: 0x0102030405060708 gives 01, 02, through 08.
            keyBytes[index] = (byte)((int)(derivedKey << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         threadNameFormat = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // A failure here makes class initialisation fail, so the provider cannot be used
         // afterwards.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected NioEventLoopGroup compute() {
      // Zero threads asks Netty for its default count. The Guava name format is filled with each
      // thread's index, and daemon threads do not block JVM exit.
      return new NioEventLoopGroup(0, new ThreadFactoryBuilder().setNameFormat(threadNameFormat).setDaemon(true).build());
   }

   // Turns decrypted bytes back into characters (one-, two- and three-byte sequences).
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         int value = bytes[index] & 255;
         // Any byte below 0xC0 is copied as a single char.
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char decoded = (char)(value & 31);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         } else if (index < length - 2) {
            char decoded = (char)(value & 15);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         }
      }

      // Uses only the count chars filled.
      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Throws the argument as-is; the return type exists only so callers can write throw.
      throw (T)thrown;
   }
}
