/*
 * Supplies a string through Callable: when Flags.mode() is nonzero and the owner's sections are
 * not active it returns a fixed value, and otherwise it returns the owner's current section. The
 * fixed value is built once in the static initializer. A long from
 * Bootstrap3.create(...).scale(...) becomes an eight-byte DES key, which decrypts a byte array in
 * CBC mode with a zero IV. The result then goes through decodeBytes and is interned. Any failure
 * there is rethrown unchecked, so loading the class fails.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PrefixSupplier implements Callable<String> {
   private static final long sessionKey;
   private static final String fallbackValue;
   private static boolean assertionsOff;
   final Server owner;

   /**
    * The unchecked cast lets a checked exception leave the static initializer undeclared, and the
    * return type lets callers write "throw rethrowUnchecked(ex)" so the compiler sees the block
    * end.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws T {
      throw (T)x;
   }

   /**
    * Returns the same exception, so it is rethrown unchanged.
    */
   private static PayloadException passThrough(PayloadException ex) {
      return ex;
   }

   PrefixSupplier(Server owner) {
      this.owner = owner;
   }

   @Override
   public String call() {
      try {
         // When the mode is 0, the sections are not checked and the current section is always
         // returned.
         if (Flags.mode() != 0 && !this.owner.sections.active) {
            return fallbackValue;
         }
      } catch (PayloadException ex) {
         throw passThrough(ex);
      }

      return this.owner.sections.currentSection();
   }

   static {
      sessionKey = Bootstrap3.create(
            0xf9dac66d7a4352a5L ^ 0xe4d78781bf4f3946L,
            0xc54e4b1b3110523bL ^ 0x31dac392dc954c5dL,
            MethodHandles.lookup().lookupClass()
         )
         .scale(0x54057bc35ceb675cL ^ 0x54052af49806bfb3L);

      try {
         long key = sessionKey ^ (0xd917aa0df9aa6f38L ^ 0xd917f3574ea9d1c3L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key made of the eight bytes of the derived key, high byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int index = 1; index < 8; ++index) {
            // Shifting left by index*8 drops the higher bytes and >>>56 keeps the next one, so for
            // index 1 this takes bits 55..48.
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            if (assertionsOff) {
               throw null;
            }
         }

         // The IV is eight zero bytes, matching the DES block size.
         cipher.init(
            Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8])
         );
         if (assertionsOff) {
            throw null;
         }

         String value = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsOff) {
            throw null;
         }

         fallbackValue = value;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable ex) {
         throw rethrowUnchecked(ex);
      }
   }

   // Turns one-, two- and three-byte sequences into chars.
   private static String decodeBytes(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < chars.length; ++index) {
         int value;
         if ((value = bytes[index] & 255) < 192) {
            chars[length++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: the low five bits of the lead byte give the top bits and the next
            // byte gives six more, e.g. 0xC3 0xA9 gives (3<<6)|41 = 233.
            chars[length++] = (char)(((char)(value & 31) << 6) | ((char)(bytes[++index] & 63)));
            if (assertionsOff) {
               throw null;
            }
         } else if (index < chars.length - 2) {
            chars[length++] = (char)(
               ((char)(value & 15) << 12)
                  | ((char)(bytes[++index] & 63) << 6)
                  | (char)(bytes[++index] & 63)
            );
         }

         if (assertionsOff) {
            throw null;
         }
      }

      // length counts the chars actually written, which can be fewer than the bytes consumed, so
      // unused array slots are left out.
      return new String(chars, 0, length);
   }
}
