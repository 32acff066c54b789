/*
 * A PropertyChoice whose two string tables, names and values2, are filled once in the static
 * initializer from DES-decrypted chunks. It also has three predicates that test the chosen index.
 * The constructor passes both shared tables to the superclass, so each instance offers the same
 * choices.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringKeyEnum extends PropertyChoice {
   private static final long key31 = Bootstrap3.create(0x5e0129d115e1facfL ^ 0xf052b16d874cde10L, 0x5684ee5e7b5ccafdL ^ 0x791322e9db933376L, MethodHandles.lookup().lookupClass()).scale(0x644518f7383a6671L ^ 0x64451e9bc4b66eb1L);
   public static final String[] names;
   public static final String[] values2;
   public static boolean assertionsDisabled;

   /**
    * With Flags.altMode() nonzero, this is true only for index 1. Otherwise it is true for any odd
    * index. While assertionsDisabled is true, the throw null statements raise a
    * NullPointerException instead of returning.
    */
   public boolean isFlagged() {
      int mode = Flags.altMode();
      int index = this.getIndex();
      if(mode != 0) {
         if(index != 1) {
            return false;
         }

         if(assertionsDisabled) {
            throw null;
         }

         index = 1;
      }

      if(assertionsDisabled) {
         throw null;
      }

      return (index & 1) != 0;
   }

   /**
    * With Flags.mode() at 0, this is true only for index 2. Setting index to 1 makes the final
    * test true. With a nonzero mode, it is true for any odd index.
    */
   public boolean isMarked() {
      int mode = Flags.mode();
      int index = this.getIndex();
      if(mode == 0) {
         if(index != 2) {
            return false;
         }

         if(assertionsDisabled) {
            throw null;
         }

         index = 1;
      }

      if(assertionsDisabled) {
         throw null;
      }

      return (index & 1) != 0;
   }

   public StringKeyEnum(String name, String label, int defaultIndex) {
      super(name, names, label, values2, defaultIndex);
   }

   /**
    * With Flags.mode() at 0, this is true only for index 0. With a nonzero mode, it falls through
    * to the odd-index test, so index 1 gives true.
    */
   public boolean isEmpty() {
      int mode = Flags.mode();
      int index = this.getIndex();
      if(mode == 0) {
         if(index != 0) {
            return false;
         }

         if(assertionsDisabled) {
            throw null;
         }

         index = 1;
      }

      if(assertionsDisabled) {
         throw null;
      }

      return (index & 1) != 0;
   }

   static {
      try {
         // The seed combines key31 with a constant, and its eight bytes become the DES key.
         long seed = key31 ^ (0xf62e7735f85b2dabL ^ 0xf62e62bc6cd632ecL);
         Cipher cipher = Cipher.getInstance("");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // DES key: the bytes of the seed, most significant first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);

         for(int i = 1; i < 8; ++i) {
            // Shifting left by i*8 and then unsigned-right by 56 isolates byte i. For i = 1, the
            // second-highest byte moves to the top and then down to the low eight bits.
            keyBytes[i] = (byte)(seed << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[6];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 8;
         int pos = -1;
         boolean secondPart = false;

         // each chunk after the first is prefixed by its length as a char
         while(true) {
            ++pos;
            String chunk = data.substring(pos, pos + chunkLength);
            decoded[count++] = decode(cipher.doFinal(chunk.getBytes(""))).intern();
            // pos moves past the chunk just read. When text remains, the char there sets the next
            // chunk's length, and the ++pos at the loop top skips over that length char.
            if((pos += chunkLength) < length) {
               chunkLength = data.charAt(pos);
               continue;
            }

            if(secondPart) {
               break;
            }

            secondPart = true;
            data = "";
            length = data.length();
            chunkLength = 8;
            pos = -1;
         }

         // The six decoded strings are split across the two tables in a fixed, non-sequential
         // order.
         names = new String[]{decoded[0], decoded[3], decoded[5]};
         values2 = new String[]{decoded[2], decoded[4], decoded[1]};
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Casting to the type variable T is erased, so any Throwable, checked or not, propagates
    * unchanged without a throws clause. The RuntimeException return type lets callers write throw
    * rethrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // modified UTF-8 style decoding of the decrypted bytes
   private static String decode(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int i = 0; i < length; ++i) {
         int value = 0xFF & bytes[i];
         if(value < 0xC0) {
            chars[count++] = (char)value;
         } else if(value < 0xE0) {
            char high = (char)((char)(value & 0x1F) << 6);
            ++i;
            chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
         } else if(i < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            ++i;
            char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
            ++i;
            chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
         }
      }

      return new String(chars, 0, count);
   }
}
