/*
 * Builds a CommandException whose default message is decrypted once when the class initializes.
 * The static block turns seed into an 8-byte DES key, decrypts with DES/CBC and an all-zero IV,
 * decodes the plaintext as modified UTF-8 and interns it into label. The no-argument constructor
 * passes label on with an empty argument array.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecodedLabel extends CommandException {
   private static final String label;
   private static final long seed = Bootstrap3.keysFor(0xad902be4dd258306L ^ 0xe6a7c5edf243ca0dL,
         0x5b8d5f041e38fb44L ^ 0x1cc8e773551635a6L, MethodHandles.lookup().lookupClass())
         .derive(0xeff47fcf43aef70L ^ 0xeff2203183f5bf8L);

   static {
      try {
         long rawSeed = seed ^ (0xa8f568eb4d1f9ab7L ^ 0xa8f51e649a6bac77L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // The key holds seed's bytes in big-endian order; for 0x0102030405060708 the bytes are 01
         // through 08, because shifting left by i*8 and then right by 56 isolates byte i.
         byte[] key = new byte[8];
         key[0] = (byte) (rawSeed >>> 56);
         for (int i = 1; i < 8; i++) {
            key[i] = (byte) (rawSeed << i * 8 >>> 56);
         }
         DESKeySpec desKeySpec = new DESKeySpec(key);
         javax.crypto.SecretKey secretKey = factory.generateSecret(desKeySpec);
         cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
         label = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable t) {
         // rethrow throws the original Throwable without declaring it, so checked crypto
         // exceptions need no wrapping here.
         throw rethrow(t);
      }
   }

   public DecodedLabel() {
      this(label, new Object[0]);
   }

   public DecodedLabel(String string, Object[] object) {
      super(string, object);
   }

   private static String decodeModifiedUtf8(byte[] bs) {
      int n = 0;
      int n2 = bs.length;
      char[] cs = new char[n2];
      int n3 = 0;
      while (n3 < n2) {
         int n4;
         if ((n4 = 255 & bs[n3]) < 192) {
            cs[n++] = (char) n4;
         } else if (n4 < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            cs[n++] = (char) ((char) (n4 & 31) << 6 | (char) (bs[++n3] & 63));
         } else if (n3 < n2 - 2) {
            char c = (char) ((char) (n4 & 15) << 12);
            char c2 = (char) ((char) (bs[++n3] & 63) << 6);
            char c3 = (char) (bs[++n3] & 63);
            cs[n++] = (char) (c | c2 | c3);
         }
         ++n3;
      }
      return new String(cs, 0, n);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
