/*
 * A screen that shows a title, a body text wrapped to the screen width, and one button whose label
 * comes from a template decrypted once during class initialization. setRemaining hides every
 * element and starts a countdown. Each refresh then either counts down or, when
 * Flags.primaryFlag() is non-zero, shows elements at once. Any element's action returns to the
 * parent screen.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WrappedText
extends Screen {
   protected String label;
   private static final String labelTemplate;
   private String title;
   private final List wrappedLines = Lists.newArrayList();
   private Screen parent;
   private String textKey;
   private int remaining;
   public static boolean assertionsDisabled;
   private static final long decodeKey;

   @Override
   protected void actionPerformed(Element element) throws IOException {
      // Every element leads to the same action, so no check on which element was pressed is
      // needed.
      Config.getInstance().displayScreen(this.parent);
   }

   static {
      decodeKey = Bootstrap3.create(0xba6b762b795fbb49L ^ 0x499d3516c8580ba8L, 0x3d9c7e045a9d0cb4L ^ 0x472f57f4f978173eL, (Class)MethodHandles.lookup().lookupClass()).scale(0x37105cdb7fc7f529L ^ 0x37106dd3ef3ca48aL);
      // Decrypts the label template with a DES key derived from decodeKey
      try {
         long l = decodeKey ^ (0x9b0be00433aaceb8L ^ 0x9b0bb3312e473cfdL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int n4 = Cipher.DECRYPT_MODE;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         byte[] byArray2 = new byte[8];
         // Unpacks l big-endian: byte 0 is the top 8 bits, and byte n3 shifts the lower bits up
         // before taking the top 8, e.g. n3 = 1 gives bits 55 to 48.
         byArray2[0] = (byte)(l >>> 56);
         for (int n3 = 1; n3 < 8; ++n3) {
            byArray2[n3] = (byte)(l << n3 * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }
         // Uses an all-zero IV, so the same key and input always decrypt to the same text.
         cipher.init(n4, secretKeyFactory.generateSecret(new DESKeySpec(byArray2)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }
         // ISO-8859-1 turns each char into exactly one byte, so the ciphertext survives the trip
         // from String to bytes.
         byte[] byArray5 = cipher.doFinal("".getBytes("ISO-8859-1"));
         String string4 = decodeBytes(byArray5).intern();
         if (assertionsDisabled) {
            throw null;
         }
         labelTemplate = string4;
         if (assertionsDisabled) {
            throw null;
         }
      }
      catch (Throwable throwable) {
         // Any failure is thrown on unchecked, which makes class initialization fail.
         throw WrappedText.rethrow(throwable);
      }
   }

   @Override
   public void refresh() {
      int b = Flags.primaryFlag();
      super.refresh();
      int var4_3 = b;
      WrappedText lvar6_4 = this;
      // With the flag at zero the countdown runs. Elements appear only on the call that brings
      // remaining to exactly zero. A start value of 0 goes negative and returns early.
      if (var4_3 == 0) {
         if ((lvar6_4.remaining -= 1) != 0) {
            return;
         }
         if (WrappedText.assertionsDisabled) {
            throw null;
         }
         lvar6_4 = this;
         if (WrappedText.assertionsDisabled) {
            throw null;
         }
      }
      Iterator var7_7 = lvar6_4.elements.iterator();
      while (var7_7.hasNext()) {
         ((Element)var7_7.next()).visible = 1 != 0;
         // With the flag set, only the first element is made visible.
         if (var4_3 != 0) {
            break;
         }
      }
   }

   @Override
   public void draw(int n, int n2, float f) {
      this.drawDefaultBackground();
      this.drawString(this.fontRenderer, this.title, (float)(this.width / 2), 70.0F, 16777215);
      int n5 = 90;
      for (String var6_8 : (List<String>)this.wrappedLines) {
         this.drawString(this.fontRenderer, var6_8, (float)(this.width / 2), (float)n5, 16777215);
         // Each wrapped line sits one font line below the last, starting at y = 90, below the
         // title at 70.
         n5 += this.fontRenderer.lineHeight;
      }
      super.draw(n, n2, f);
   }

   private static PayloadException sizeCap(PayloadException payloadException) {
      // Returns its argument unchanged.
      return payloadException;
   }

   @Override
   public void initGui() {
      this.elements.add(new SlotWidget(0, this.width / 2 - 74, this.height / 6 + 96, this.label));
      // Clearing first keeps repeated initGui calls from stacking copies of the wrapped lines.
      this.wrappedLines.clear();
      this.wrappedLines.addAll(this.fontRenderer.splitText(this.textKey, this.width - 50));
   }

   // Decodes one-, two- and three-byte UTF-8 style sequences into a string
   private static String decodeBytes(byte[] byArray) {
      int n3 = 0;
      int n2;
      // The output never has more chars than input bytes, so the byte length is a safe array size,
      // and only the first n3 chars are returned.
      char[] cArray = new char[n2 = byArray.length];
      int n4 = 0;
      while (n4 < n2) {
         int n7 = 255 & byArray[n4];
         // Bytes below 192, including lone continuation bytes, become one char each.
         if (n7 < 192) {
            cArray[n3++] = (char)n7;
            if (WrappedText.assertionsDisabled) {
               throw null;
            }
         } else if (n7 < 224) {
            char n8 = (char)(((char)(n7 & 31)) << 6);
            ++n4;
            // Joins 5 bits with 6: 0xC3 0xA9 gives (3 << 6) | 41 = 233.
            cArray[n3++] = (char)(n8 | ((char)(byArray[n4] & 63)));
            if (WrappedText.assertionsDisabled) {
               throw null;
            }
         } else if (n4 < n2 - 2) {
            char n9 = (char)(((char)(n7 & 15)) << 12);
            ++n4;
            n9 = (char)(n9 | (char)(byArray[n4] & 63) << 6);
            ++n4;
            cArray[n3++] = (char)(n9 | (char)(byArray[n4] & 63));
         }
         ++n4;
         if (WrappedText.assertionsDisabled) {
            throw null;
         }
      }
      return new String(cArray, 0, n3);
   }

   public WrappedText(Screen screen, String string, String string2) {
      this.parent = screen;
      this.title = string;
      this.textKey = string2;
      // 74 ^ 0x4A is 0, so the template is formatted with an empty argument array.
      this.label = LocalizationHub.format(labelTemplate, new Object[74 ^ 0x4A]);
   }

   public void setRemaining(int n) {
      // Sets the countdown that refresh decrements, and hides all elements until it ends.
      this.remaining = n;
      Iterator iterator = this.elements.iterator();
      while (iterator.hasNext()) {
         Element paintedRegion = (Element)iterator.next();
         paintedRegion.visible = 0 != 0;
         if (!assertionsDisabled) continue;
         throw null;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
