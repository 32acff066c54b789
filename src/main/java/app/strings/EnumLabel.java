/*
 * A UI element whose text comes from a Phase. The text is the phase's template formatted with no
 * arguments, then a class-wide suffix decrypted once at class load, then a value chosen per phase
 * from MapView or MapViewSettings. The constructor builds this text before it stores the kind, and
 * passes the phase ordinal to Element. updateLabel rebuilds the text later from the stored kind.
 * Class initialization must succeed before any label is built, because buildLabel reads the
 * decrypted suffix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnumLabel extends Element {
   public static boolean assertionsDisabled;
   private static final String label;
   /**
    * Computed once per class by Bootstrap3, with this class as the lookup class; the static
    * initializer and buildLabel each XOR it with their own constant.
    */
   private static final long seedKey = Bootstrap3.create(0xd70249714d34e7b7L ^ 0x39d484a5b5d72f7cL, 0x341838a7768fef36L ^ 0x285cc09c3983bfb5L, MethodHandles.lookup().lookupClass()).scale(0x4995012318cefd35L ^ 0x4995827fc5422bfdL);
   /**
    * Stays null until the constructor assigns it after super returns, so getKind returns null
    * during Element's construction.
    */
   private Phase kind = null;

   static {
      try {
         long keyBits = seedKey ^ (0x6cc13c0d59a6f5baL ^ 0x6cc16f5d58445871L);
         Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-601179012 ^ -601179020];
         // The first key byte takes the top bits of keyBits; the loop fills the remaining bytes
         // from successive shifted slices of the same 64-bit value.
         keyBytes[-1866942095 ^ -1866942095] = (byte)(int)(keyBits >>> (-873047336 ^ -873047328));

         for(int i = -510869103 ^ -510869104; i < (-208891688 ^ -208891696); ++i) {
            keyBytes[i] = (byte)(int)(keyBits << i * (-942534686 ^ -942534678) >>> (200677644 ^ 200677684));
            if (assertionsDisabled) {
               throw null;
            }
         }

         // The IV is a fresh zero-filled array, so the output depends only on the derived key and
         // the input bytes.
         des.init(1943586963 ^ 1943586961, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[234351005 ^ 234350997]));
         if (assertionsDisabled) {
            throw null;
         }

         byte[] decrypted = des.doFinal("".getBytes("ISO-8859-1"));
         // The cipher output is decoded as modified UTF-8 and interned, so every EnumLabel shares
         // one label instance.
         label = decodeModifiedUtf8(decrypted).intern();
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked crypto exceptions included, leaves the initializer unwrapped; the
         // JVM then reports it as ExceptionInInitializerError and the class cannot be used.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Every kind with a case appends a MapView or MapViewSettings value to the same base: LABEL_0
    * uses getLabel, LABEL_4 uses zoomLabel, DEFAULT_ITEM uses the config file name and the rest
    * use pickLabel. Kinds without a case reach itemFor after the try.
    */
   private static String buildLabel(Phase kind) {
      long keyBits = seedKey ^ (0xae5cac3074eaf06bL ^ 0xae5cf82572fbaf27L);
      String base = Strings2.format(kind.getTemplate(), new Object[-1305878555 ^ -1305878555]) + label;

      try {
         switch (kind) {
            case LABEL_0:
               return base + MapView.getLabel(MapViewSettings.LABEL_0);
            case LABEL_8:
               return base + MapView.pickLabel(MapViewSettings.LABEL_8);
            case LABEL_7:
               return base + MapView.pickLabel(MapViewSettings.LABEL_7);
            case LABEL_6:
               return base + MapView.pickLabel(MapViewSettings.LABEL_6);
            case LABEL_5:
               return base + MapView.pickLabel(MapViewSettings.LABEL_5);
            case LABEL_4:
               return base + MapView.zoomLabel(MapViewSettings.LABEL_4);
            case LABEL_3:
               return base + MapView.pickLabel(MapViewSettings.LABEL_3);
            case DEFAULT_ITEM:
               return base + MapViewSettings.configFile.getName();
            // Although it sits mid-switch, the break only leads to the itemFor fallback after the
            // try.
            default:
               break;
            case LABEL_2:
               return base + MapView.pickLabel(MapViewSettings.LABEL_2);
            case LABEL_1:
               return base + MapView.pickLabel(MapViewSettings.LABEL_1);
         }
      } catch (PayloadException e) {
         // rethrowChecked hands back the same PayloadException, so callers see the original
         // exception.
         throw rethrowChecked(e);
      }

      return base + MapViewSettings.itemFor(kind);
   }

   public void updateLabel() {
      this.text = buildLabel(this.kind);
   }

   /**
    * Sequence width comes from the lead byte: small values are one byte, a middle range takes two
    * bytes, and higher values take three. The char array is as long as the input because chars
    * never outnumber bytes, and length bounds the returned String.
    */
   private static String decodeModifiedUtf8(byte[] data) {
      int length = -793437641 ^ -793437641;
      char[] chars = new char[data.length];

      for(int i = -1404942283 ^ -1404942283; i < chars.length; ++i) {
         // Masking turns the signed byte into its unsigned value before the range checks.
         int b = (-1028450460 ^ -1028450405) & data[i];
         if (b < (1560293058 ^ 1560292866)) {
            chars[length++] = (char)b;
         } else if (b < (-588765275 ^ -588765371)) {
            chars[length++] = (char)((char)(b & (-1840890222 ^ -1840890227)) << (1363530826 ^ 1363530828) | (char)(data[++i] & (878600744 ^ 878600727)));
         } else if (i < chars.length - (1011513406 ^ 1011513404)) {
            chars[length++] = (char)((char)(b & (2094489323 ^ 2094489316)) << (-1562999387 ^ -1562999383) | (char)(data[++i] & (1128508753 ^ 1128508782)) << (867034244 ^ 867034242) | (char)(data[++i] & (1135782919 ^ 1135782968)));
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 1962279863 ^ 1962279863, length);
   }

   public Phase getKind() {
      return this.kind;
   }

   private static PayloadException rethrowChecked(PayloadException throwable) {
      return throwable;
   }

   /**
    * The label must be built before super runs, which is why the static buildLabel takes the kind
    * as a parameter rather than reading the field.
    */
   public EnumLabel(Phase kind, int x, int y, int width, int height) {
      super(kind.ordinal(), x, y, width, height, buildLabel(kind));
      this.kind = kind;
   }

   /**
    * T is inferred as an unchecked type at the call site, so checked throwables escape without a
    * throws clause. The RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
      throw (T)throwable;
   }
}
