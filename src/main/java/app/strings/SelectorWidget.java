/*
 * A clickable row that steps an option list through its values and draws "label, separator, value"
 * centred in a fixed 16-pixel-high box. The static initializer builds an eight-byte DES key from
 * the computed key field, decrypts a fixed byte sequence and stores the result as the separator.
 * tick advances the value when a click falls inside the box. render paints a translucent
 * background only while the pointer is inside, then draws the text. tick casts contents to
 * OptionList, so the context passed to the constructor must be one.
 */
package app.strings;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SelectorWidget extends Slot3 {
   /**
    * Assigned once by the static initializer and interned; render places it between label and
    * value.
    */
   private static final String separator;
   private static final long key = Bootstrap3.forClass(0x7a097b3014c076b3L ^ 0xa5187fc2c871dc56L,
         0xc9fc45681fbe5050L ^ 0x99fc8a7cbfe2f9f3L, MethodHandles.lookup().lookupClass())
         .derive(0x7b2a2ef5d70f6722L ^ 0x7b2aec632ff6c2f3L);
   /**
    * While true, every guarded step throws a NullPointerException via throw null.
    */
   public static boolean disabled;

   static {
      try {
         long keyValue = key ^ (0x5330fd4316ce94eL ^ 0x5331b14d5200314L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Bytes are laid out big-endian: byte 0 holds bits 63 to 56.
         keyBytes[0] = (byte)((int)(keyValue >>> 56));

         for(int index = 1; index < 8; ++index) {
            // Shifting left by index*8 and then taking the top byte extracts the index-th byte;
            // for index 3 that is bits 39 to 32.
            keyBytes[index] = (byte)((int)(keyValue << index * 8 >>> 56));
            if(disabled) {
               throw null;
            }
         }

         // CBC with an all-zero IV, so the first block decrypts without any chaining input.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int spare = -1;
         if(disabled) {
            throw null;
         }

         String decoded = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(disabled) {
            throw null;
         }

         separator = decoded;
         if(disabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow throws the caught throwable itself, unwrapped, and never returns; the throw
         // keyword only satisfies the compiler.
         throw rethrow(thrown);
      }

   }

   public SelectorWidget(ChartContext context, int width) {
      this.contents = context;
      this.width = width;
      // Fixed box height, used by the hit test and for vertical centring.
      this.contentHeight = 16;
   }

   // Turns a sequence of one to three byte groups back into characters.
   private static String decode(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while(index < length) {
         int current = 255 & bytes[index];
         // Values below 192, including 128 to 191, are stored unchanged as single characters.
         if(current < 192) {
            chars[count++] = (char)current;
            if(disabled) {
               throw null;
            }
         } else if(current < 224) {
            // A two-byte group joins five lead bits with six bits of the next byte; 0xC3 0xA9
            // gives (3<<6)|41 = 233.
            char high = (char)((char)(current & 31) << 6);
            index++;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if(disabled) {
               throw null;
            }
         } else if(index < length - 2) {
            char high = (char)((char)(current & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if(disabled) {
            throw null;
         }
      }
      // count can be smaller than the array length because multi-byte groups yield one character
      // each.
      return new String(chars, 0, count);
   }

   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   @Override
   public void tick(int mouseX, int mouseY, int button) {
      long localKey = key ^ (0x3151f996d4dea82fL ^ 0x3151c2e226b7c301L);
      if(RenderUtil.isInsideRect(mouseX, mouseY, this.posX, this.posY, this.width, this.contentHeight)) {
         OptionList action = (OptionList)this.contents;
         List values = action.getValues();
         // If the current value is missing, indexOf gives -1, and a non-empty list then selects
         // element 0.
         int index = values.indexOf(action.getValue());
         String next;
         // With three values, index 1 moves to element 2, while index 2 wraps around to element 0.
         if(index <= values.size() - 2) {
            next = (String)values.get(index + 1);
            if(disabled) {
               throw null;
            }
         } else {
            next = (String)values.get(0);
         }

         action.replaceValue(next);
      }

   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      long localKey = key ^ (0xd1eeb75e84e5bda1L ^ 0xd1eeb9e2cc45b82eL);

      skipBackground: {
         int left;
         drawBackground: {
            try {
               // When the pointer is outside, this breaks past drawRect; when inside, left becomes
               // posX and the background is drawn.
               left = RenderUtil.isInsideRect(mouseX, mouseY, this.posX, this.posY, this.width, this.contentHeight) ? 1 : 0;
               if(left == 0) {
                  break skipBackground;
               }

               if(disabled) {
                  throw null;
               }

               left = this.posX;
            } catch (PayloadException failure) {
               throw passThrough(failure);
            }

            if(disabled) {
               throw null;
            }
         }

         // Black at 60% alpha.
         ChatBase.drawRect(left, this.posY, this.posX + this.width, this.posY + this.contentHeight, (new Color(0.0F, 0.0F, 0.0F, 0.6F)).getRGB());
      }

      String text = this.contents.getLabel() + separator + this.contents.getValue();
      // Centres the text; with a text height of 8 the offset is (16-8)/2 = 4.
      float offsetY = (this.contentHeight - FontRenderer2.font16.getHeight(text)) / 2.0F;
      float offsetX = (this.width - FontRenderer2.font16.getWidth(text)) / 2.0F;
      FontRenderer2.font16.drawString(text, this.posX + offsetX, this.posY + offsetY, -1);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
