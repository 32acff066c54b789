/*
 * Supplies, on demand through LazyValue, a Netty event loop group for in-JVM local channels. Its
 * threads are named from a format string that the static initializer decrypts with DES at class
 * load, using a key derived from a per-class value.
 */
package app.strings;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.local.LocalEventLoopGroup;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class LocalLoopGroupProvider extends LazyValue {
   private static final String threadNameFormat;
   /**
    * Value from Bootstrap3 tied to this class; it is initialised before the static block below,
    * which XORs it with two constants to get the DES key.
    */
   private static final long key = Bootstrap3.create(0xa58bd004a08b91aL ^ 0x2d4b720c750efebbL, 0x4ca61849c82fb0bbL ^ 0xb6bebbfa2d668536L, MethodHandles.lookup().lookupClass()).scale(0xf978b747f0cb3999L ^ 0xf9782e6d529964b6L);

   static {
      try {
         // Derive the DES key from the class key and decrypt the thread name format.
         long derivedKey = key ^ 0x72c4865d14f32e0aL ^ 0x72c4a3c37135fe94L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int index = 1; index < 8; ++index) {
            // Fills key bytes most significant first; 0x0102030405060708 yields 01 through 08 in
            // order.
            keyBytes[index] = (byte)((int)(derivedKey << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         threadNameFormat = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure leaves the class uninitialised, so every later use of the provider fails
         // too.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected LocalEventLoopGroup compute() {
      // A thread count of 0 lets Netty choose its default. Guava formats the name from a
      // per-factory counter, and daemon threads do not keep the JVM running on their own.
      return new LocalEventLoopGroup(0, new ThreadFactoryBuilder().setNameFormat(threadNameFormat).setDaemon(true).build());
   }

   // Turns decrypted bytes back into characters (one-, two- and three-byte sequences).
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         int value = bytes[index] & 255;
         // Bytes below 0xC0, stray 0x80-0xBF included, map straight to one char.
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

      // Trimmed to count, since multi-byte input fills fewer chars than bytes.
      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked, so checked exceptions pass through undeclared.
      throw (T)thrown;
   }
}
