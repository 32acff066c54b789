/*
 * Shows a screen with a title and a subtitle over a vertical gradient, plus one button whose
 * action passes null to the client's setScreen. The button label is formatPattern, set once at
 * class load. The static initializer builds a DES key from the class's key value, decrypts a byte
 * string in CBC mode, and turns the plain bytes into text with decodeBytes. layout adds the button
 * after the base layout. render draws the background and text before the base render draws the
 * elements on top.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TitledPage extends ComponentBase {
   private String title;
   private String subtitle;
   private static final String formatPattern;
   /**
    * When true, each guarded point in decodeBytes and the static initializer throws a
    * NullPointerException through throw null.
    */
   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(0xdf124e85d4087eb0L ^ 0x4f711b4d3679f16bL,
         0xa3a0ba173e4c9fabL ^ 0xedef042033d91703L, MethodHandles.lookup().lookupClass()).lookup(
         0xad3cd50a0d98a5a1L ^ 0xad3c53c4d25bd04eL);

   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {}

   // Decodes a modified UTF-8 byte sequence into a string.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         // A byte below 192 maps straight to a char; 192 to 223 starts a two-byte form, so 0xC3
         // 0xA9 gives (3 << 6) | 41 = 233; higher lead bytes decode as three bytes only when two
         // more remain. The count value tracks the chars written so the string is cut to length.
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   static {
      try {
         long seed = key ^ (0x5389ac41a04c793cL ^ 0x538998a62fb9d10dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The seed is packed big-endian: byte i takes bits 63 - 8i down to 56 - 8i.
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int keyIndex = 1;

         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte)((int)(seed << keyIndex * 8 >>> 56));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes pass through
         // unchanged.
         String decoded = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         formatPattern = decoded;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure escapes unchecked and so fails class initialization.
         throw rethrow(thrown);
      }
   }

   @Override
   protected void actionPerformed(Element element) throws IOException {
      this.client.setScreen(null);
   }

   @Override
   public void layout() {
      super.layout();
      // The button gets id 0 and sits 100 pixels left of center at y 140.
      this.dataWatcher
            .add(new Element(0, this.width / 2 - 100, 140, Strings2.format(formatPattern, new Object[0])));
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      drawGradientRect(0, 0, this.width, this.height, -12574688, -11530224);
      // The title is drawn at y 90 and the subtitle at y 110, both in 16777215, which is 0xFFFFFF
      // white.
      drawCenteredString(this.fontRenderer, this.title, (float)(this.width / 2), 90.0F, 16777215);
      drawCenteredString(this.fontRenderer, this.subtitle, (float)(this.width / 2), 110.0F, 16777215);
      super.render(mouseX, mouseY, partialTicks);
   }

   public TitledPage(String title, String subtitle) {
      this.title = title;
      this.subtitle = subtitle;
   }

   // The unchecked cast lets any Throwable escape without being declared.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The declared RuntimeException return lets the caller write throw rethrow(...), so the
      // compiler treats the catch block as ending abruptly and formatPattern as definitely
      // assigned.
      throw (T)thrown;
   }
}
