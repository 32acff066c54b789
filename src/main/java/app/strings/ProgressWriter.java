/*
 * Reports progress through Server.logger(): of the TextWriter methods only writeIndent does
 * anything, logging progressPrefix followed by the given number and a percent sign. The other
 * writer methods have empty bodies, so text, lines, names and flushes are discarded. When
 * Flags.mode() is nonzero, calls within 1000 ms of the last report return without logging, and
 * lastReportTime is the shared state tracking that. progressPrefix is built once in the static
 * initializer by DES-decrypting a byte array with a key derived from Bootstrap3, then decoding and
 * interning it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ProgressWriter implements TextWriter {
   private static final long cipherKey;
   private static final String progressPrefix;
   public static boolean assertionsDisabled;
   final Server owner;
   /**
    * Set at construction, so in throttled mode the first report can come no sooner than one second
    * after the writer is created.
    */
   private long lastReportTime;

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws T {
      throw (T)x;
   }

   private static PayloadException passThrough(PayloadException ex) {
      return ex;
   }

   ProgressWriter(Server owner) {
      this.owner = owner;
      this.lastReportTime = System.currentTimeMillis();
   }

   @Override
   public void writeText(String text) {
   }

   @Override
   public void writeLine(String line) {
   }

   @Override
   public void writeName(String name) {
   }

   @Override
   public void writeIndent(int percent) {
      try {
         if (Flags.mode() != 0) {
            // report at most once per second
            if (System.currentTimeMillis() - this.lastReportTime < 1000L) {
               return;
            }

            if (assertionsDisabled) {
               throw null;
            }

            // The time is read again here rather than reused from the check, so the next
            // one-second window starts from this report.
            this.lastReportTime = System.currentTimeMillis();
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException ex) {
         throw passThrough(ex);
      }

      // With mode 0 every call logs. The number is not range-checked, so 42 gives the prefix
      // followed by "42%".
      Server.logger().info(progressPrefix + percent + "%");
   }

   @Override
   public void flush() {
   }

   static {
      cipherKey = Bootstrap3.create(
            0x8b78765367da0918L ^ 0xc3ed4e7e35978629L,
            0x8e0afb6c47272b85L ^ 0x48476b21dbbdc00fL,
            MethodHandles.lookup().lookupClass()
         )
         .scale(0xeedba69a7583bf3dL ^ 0xeedb4cb32ef9f10fL);

      try {
         // The DES key is cipherKey XORed with a fixed mask, so cipherKey itself is never used
         // directly.
         long key = cipherKey ^ (0xdf24aeda67a19cb9L ^ 0xdf24e344895e7d80L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key made of the eight bytes of the derived key, high byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int index = 1; index < 8; ++index) {
            // Key bytes go from most to least significant, so keyBytes[7] holds the lowest eight
            // bits of key.
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(
            Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8])
         );
         if (assertionsDisabled) {
            throw null;
         }

         // The decrypted bytes are decoded with decodeBytes, not a standard charset, and interned,
         // which makes progressPrefix the shared canonical instance.
         String prefix = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         progressPrefix = prefix;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable ex) {
         // Any failure, checked or not, propagates out of the static initializer, so the class
         // cannot load and no ProgressWriter can be created.
         throw rethrowUnchecked(ex);
      }
   }

   // Turns one-, two- and three-byte sequences into chars.
   private static String decodeBytes(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < chars.length; ++index) {
         int value;
         // Values below 192 are copied as one char each, including 128 to 191, which are not
         // treated as continuation bytes here.
         if ((value = bytes[index] & 255) < 192) {
            chars[length++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: five bits from the lead byte and six from the next, e.g. 0xC3 0xA9
            // gives 233.
            chars[length++] = (char)(((char)(value & 31) << 6) | ((char)(bytes[++index] & 63)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < chars.length - 2) {
            chars[length++] = (char)(
               ((char)(value & 15) << 12)
                  | ((char)(bytes[++index] & 63) << 6)
                  | (char)(bytes[++index] & 63)
            );
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // length is at most bytes.length, since each char written consumes at least one byte.
      return new String(chars, 0, length);
   }
}
