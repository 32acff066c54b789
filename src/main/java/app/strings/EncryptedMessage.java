/*
 * An exception type whose no-argument constructor supplies a message built once at class
 * initialization. The static block derives an eight-byte DES key from keySeed, decrypts a literal
 * in CBC mode with PKCS5 padding, and turns the plaintext bytes into a String with decodeBytes. It
 * then stores the result in text. Any failure in that chain is rethrown unchecked.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedMessage extends CommandException{
   /**
    * Static initializers run in textual order, so this seed is set before the static block below
    * reads it.
    */
   private static final long keySeed =Bootstrap3.create(0x8afb3f3d7e9b82c1L,0x77eaddc1e4c7b082L,MethodHandles.lookup().lookupClass()).scale(0x2c98066a9ad6L);

   private static final String text; public static boolean assertionsDisabled;

   public EncryptedMessage() {
      this(text,new Object[0]);
   }

   public EncryptedMessage( String str,  Object[] args) {
      super(str,args);
   }

   // Decodes a UTF-8-like byte sequence into characters (1, 2 or 3 bytes per character).
   private static String decodeBytes( byte[] bytes) {
      int byteCounter= 0;
      // Each character takes at least one byte, so bytes.length chars is always enough;
      // byteCounter counts characters written.
      char[] chars = new char[bytes.length];

      int value;
      for(int i= 0; i <bytes.length; ++i) {
         // Example: bytes 0xC3 0xA9 give 195, which takes the two-byte branch, so (195 & 31) << 6
         // = 192, OR (0xA9 & 63) = 41, yields 233 ('é').
         if((value= 255 & bytes[i]) < 192) {
            chars[byteCounter++]= (char)value;
         }else if(value  < 224) {
            chars[byteCounter++]= (char)((char)((char)(value & 31) << 6) | (char)(bytes[++i] & 63));
         }else if(i  < bytes.length -2) {
            chars[byteCounter++]= (char)((char)((char)(value & 15) << 12) | (char)((char)(bytes[++i] & 63) << 6) | (char)(bytes[++i] & 63));
         }
         if(assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars,0,byteCounter);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked exception pass, and the RuntimeException return type
      // lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }

   static {
      try {
         long seed = keySeed ^ 0x1087a7eed25aL;
         Cipher decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         // DES key bytes are taken from the seed, most significant byte first
         byte[] keyArray = new byte[8];
         keyArray[0] = (byte)((int)(seed >>> 56));

         for(int i= 1; i < 8; ++i) {
            // Shifting left by i*8 and then unsigned right by 56 isolates byte i, so i=1 takes
            // bits 55 to 48.
            keyArray[i]= (byte)((int)(seed << i * 8 >>> 56));
            if(assertionsDisabled) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyArray);
         SecretKey key = skf.generateSecret(keySpec);
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         decryptor.init(mode, key, ivSpec);
         if(assertionsDisabled) {
            throw null;
         }

          // ISO-8859-1 maps each char of the literal to one byte before decryption.
          String encryptedStr = decodeBytes(decryptor.doFinal("".getBytes("ISO-8859-1"))).intern();

         if(assertionsDisabled) {
            throw null;
         }

         text = encryptedStr;
         if(assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }
}
