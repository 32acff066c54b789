/*
 * Decrypts one string when the class is first loaded and hands it back on every call. The static
 * initializer derives a long seed through Bootstrap3 and XORs it with a constant to get a DES key.
 * It decrypts an embedded byte string with DES/CBC/PKCS5Padding, turns the bytes into chars,
 * interns the result and stores it in decrypted. Any failure escapes the initializer unwrapped, so
 * class initialization fails and the class cannot be used.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecryptedStringTask implements Callable {
   private static final long keySeed;
   private static final String decrypted;
   final ErrorReport owner;

   DecryptedStringTask(ErrorReport owner) {
      this.owner = owner;
   }

   public String call() {
      long key = keySeed ^ 0x59b7694f43bbL;
      return decrypted;
   }

   static {
      // The seed is built from this class via Bootstrap3; the cipher key below is derived from it
      // by XOR.
      keySeed = Bootstrap3.create(0x2ecd5b06e5c75472L, 0x60f7c2b6b287080dL, MethodHandles.lookup().lookupClass()).scale(0xb8601ee52bf0L);

      try {
         long key = keySeed ^ 0x711227d2ff91L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are the bytes of the derived key, most significant first
         byte[] keyBytes = new byte[8];
         keyBytes[(int)(1724420742L ^ 1724420742L)] = (byte)((int)(key >>> 56));

         for(int index = 1; index < 8; ++index) {
            // Shifting left by index*8 and then right by 56 keeps byte number index of the long;
            // for index 1 that is bits 55 to 48.
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // The IV is eight zero bytes, so the data must have been encrypted with the same fixed
         // IV.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         String value = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         decrypted = value;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Bytes below 192 become one char each. A byte from 192 to 223 starts a two-byte sequence, and
    * 224 or above starts a three-byte sequence only when two more bytes follow. For example, 0xC3
    * 0xA9 gives (3<<6)|0x29 = 0xE9, so the result can be shorter than the input.
    */
   private static String decodeChars(byte[] bytes) {
      int count = (int)(1132933039L ^ 1132933039L);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)(1631178176L ^ 1631178176L);

      while(index < length) {
         int current;
         if ((current = bytes[index] & 255) < 192) {
            chars[count++] = (char)current;
         } else if (current < 224) {
            chars[count++] = (char)((char)(current & 31) << 6 | (char)(bytes[++index] & 63));
         } else if (index < length - 2) {
            chars[count++] = (char)((char)(current & 15) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }

         ++index;
      }

      return new String(chars, (int)(1606653320L ^ 1606653320L), count);
   }

   /**
    * Erasure makes the cast to T unchecked, so any Throwable, checked ones included, propagates
    * unwrapped; the declared return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
