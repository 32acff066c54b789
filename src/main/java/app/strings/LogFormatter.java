/*
 * Formats a template with one argument, the display string for the GameClient's inventory option
 * code. If formatting fails, it returns errorPrefix followed by the exception's message.
 * errorPrefix is computed once at class load by DES/CBC decryption under a key derived from
 * keySeed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class LogFormatter implements TextFormat {
   public static boolean assertionsDisabled;
   final GameClient this$0;
   private static final String errorPrefix;
   private static final long keySeed = Bootstrap3.create(0x70e688c6be755b0dL ^ 0xbca4063e572bfcebL, 0xd361687cceeac742L ^ 0xff12bc7f6ed23860L, MethodHandles.lookup().lookupClass()).scale(0xa705ea37e768b7bL ^ 0xa702e0c270f9866L);

   // Decrypts the constant with a DES key derived from keySeed.
   static {
      try {
         SecretKeyFactory skf;
         Cipher cip;
         byte[] kb;
         long m;
         byte[] iv;
         cip = Cipher.getInstance("DES/CBC/PKCS5Padding");
         m = keySeed ^ (0x3ae8b415cf27f686L ^ 0x3ae8c6b38354c50bL);
         skf = SecretKeyFactory.getInstance("DES");
         kb = new byte[8];
         // Byte 0 takes the top byte of m, and the loop fills bytes 1 to 7 by moving each next
         // byte of m to the top and back down, so kb holds m high byte first.
         kb[(int)((long)(1183592624 ^ 1183592624))] = (byte)((int)(m >>> (int)((long)(-1645154027 ^ -1645154067))));
         for (int i = 1; i < 8; i++) {
            kb[i] = (byte)((int)(m << i * 8 >>> 56));
            if (assertionsDisabled) {
               throw null;
            }
         }
         iv = new byte[8];
         cip.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(iv));
         if (assertionsDisabled) {
            throw null;
         }
         String decoded = decodeBytes(cip.doFinal((new String("")).getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }
         errorPrefix = decoded;
         if (assertionsDisabled) {
            throw null;
         }
      } catch(Throwable e) {
         // rethrow lets the checked exception escape unchanged, which makes class initialization
         // fail.
         throw rethrow(e);
      }
   }

   LogFormatter(GameClient minecraft2) {
      this.this$0 = minecraft2;
   }

   @Override
   public String formatText(String template) {
      long m = keySeed ^ (0xa679eddd066a14c4L ^ 0xa679e3f8873796a5L);
      try {
         // The template gets exactly one argument; a format error in it is caught below rather
         // than reaching the caller.
         return String.format(template, new Object[]{InformationReport.getDisplayString(this.this$0.options.inventory.getCode())});
      } catch (Exception e) {
         // The caller still gets text, the prefix followed by the localized exception message,
         // instead of an exception.
         return errorPrefix + e.getLocalizedMessage();
      }
   }

   // Decodes the modified UTF-8 produced by the cipher.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      for (int index = 0; index < chars.length; ++index) {
         int value;
         // A lead byte from 0xC0 to 0xDF keeps its low five bits, joined with six bits of the next
         // byte. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char combined = (char) ((char) (value & 31) << 6 | (char) (bytes[++index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < bytes.length - 2) {
            char combined = (char) ((char) (value & 15) << 12 | (char) (bytes[++index] & 63) << 6 | (char) (bytes[++index] & 63));
            chars[count++] = combined;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast lets a checked Throwable escape without a throws clause; the method never
    * returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
