/*
 * Gives a text description of an owning Entity2 as a Callable. When the class loads, a static
 * initializer decrypts a label with DES and decodes it into characters through sigFooter. The DES
 * key is built from a value derived through Bootstrap3 for this class. Each call() then joins the
 * owner's registered name, that label, the owner's canonical class name and a closing parenthesis.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Entity2$1 implements Callable {
   final Entity2 owner;
   private static boolean $assertionsOff;
   private static final long key = Bootstrap3.forClass(0xD27E863890FD8A34L, 0xD3F79A65596887A1L, MethodHandles.lookup().lookupClass()).derive(0x8D04B4265076L);
   private static final String label;

   // Decrypts the label with DES, building the key bytes from the derived key
   static {
      try {
         // The 64-bit key is split into eight bytes, highest byte first. For index 1, shifting
         // left by 8 and then right by 56 keeps the second-highest byte.
         long keyBits = key ^ 0x2CC55C84AC02L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyBits >>> 56));
         int index = 1;

         while(index < 8) {
            keyBytes[index] = (byte)((int)(keyBits << index * 8 >>> 56));
            index++;
            if ($assertionsOff) {
               throw null;
            }
         }

         // DES in CBC mode takes an eight-byte IV, here all zeros, and PKCS5 padding is stripped
         // by doFinal.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int spare = -1;
         if ($assertionsOff) {
            throw null;
         }

         // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes match the
         // literal's characters one for one; intern makes the label share the pooled instance.
         String decoded = sigFooter(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if ($assertionsOff) {
            throw null;
         }

         label = decoded;
         if ($assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the initializer through rethrow, so the class fails
         // to load instead of leaving label unset.
         throw rethrow(thrown);
      }
   }

   // Turns one-, two- and three-byte sequences back into characters
   private static String sigFooter(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         // A byte below 192 becomes one char. A lead byte from 192 to 223 takes five bits, shifted
         // left by 6, plus the low six bits of the next byte: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if ($assertionsOff) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
            if ($assertionsOff) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         index++;
         if ($assertionsOff) {
            throw null;
         }
      }

      // Each char uses at least one byte, so count never exceeds the array length.
      return new String(chars, 0, count);
   }

   Entity2$1(Entity2 owner) {
      this.owner = owner;
   }

   @Override
   public String call() {
      long keyed = key ^ 0x646B618C851DL;
      return EntityRegistry.nameOf(owner) + label + owner.getClass().getCanonicalName() + ")";
   }

   /**
    * T is inferred as an unchecked type at the call site, so a checked Throwable passes without
    * being declared; the return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
