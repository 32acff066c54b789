/*
 * Holds a table of colour entries, each with an index in 0..63 and packed 0xRRGGBB bits. Field
 * initializers run first, so KEY is computed before the static block. The static block then
 * decrypts the constructor's error text with DES, allocates byIndex, and builds every constant,
 * whose constructor stores itself in byIndex. scale returns an entry's colour dimmed by a
 * level-chosen factor as opaque ARGB. This order is required: byIndex and message must be set
 * before the first constructor runs, or registration fails with a NullPointerException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Category2 {
    /**
     * Read only through bits 0..23 by scale, so any upper byte is ignored.
     */
    public int bits;
    /**
     * Has 64 slots filled by the constructors. Here slots 36..63 stay null, because only indices
     * 0..35 are built.
     */
    public static final Category2[] byIndex;
    /**
     * Message for the IndexOutOfBoundsException the constructor throws. It is set in the static
     * block before any constant is built.
     */
    private static final String message;
    public final int index;
    // Key material for decrypting this class's constant strings.
    private static final long KEY = Bootstrap3.forClass(0x24015c9639fee909L ^ 0xb83096fd5205440dL,
            0xf4ce22b5a0722e85L ^ 0x5790babf6060ad61L, MethodHandles.lookup().lookupClass())
            .derive(0x830d50e332bfae6L ^ 0x830a9d5bb671ab6L);
    public static final Category2 noColor;
    public static final Category2 color1;
    public static final Category2 color2;
    public static final Category2 color3;
    public static final Category2 color4;
    public static final Category2 color5;
    public static final Category2 color6;
    public static final Category2 color7;
    public static final Category2 color8;
    public static final Category2 color9;
    public static final Category2 color10;
    public static final Category2 color11;
    public static final Category2 color12;
    public static final Category2 color13;
    public static final Category2 color14;
    public static final Category2 color15;
    public static final Category2 color16;
    public static final Category2 color17;
    public static final Category2 color18;
    public static final Category2 color19;
    public static final Category2 color20;
    public static final Category2 color21;
    public static final Category2 color22;
    public static final Category2 color23;
    public static final Category2 color24;
    public static final Category2 color25;
    public static final Category2 color26;
    public static final Category2 color27;
    public static final Category2 color28;
    public static final Category2 color29;
    public static final Category2 color30;
    public static final Category2 color31;
    public static final Category2 color32;
    public static final Category2 color33;
    public static final Category2 color34;
    public static final Category2 color35;

    /**
     * Accepts only indices 0..63, which matches the length of byIndex; any other index throws. A
     * second entry with an index already used replaces the first in byIndex.
     */
    private Category2(int i, int i2) {
        if ((i >= 0)) {
            if ((i <= 63)) {
                this.index = i;
                this.bits = i2;
                Category2.byIndex[i] = this;
                return;
            }
        }
        throw new IndexOutOfBoundsException(Category2.message);
    }

    /**
     * Picks a factor out of 255: ia 0 gives 180, 1 gives 220, 2 gives 255 (unchanged), 3 gives
     * 135, and any other value gives 220. Each channel is multiplied by the factor and divided by
     * 255 with truncation, and alpha is forced to 0xFF. Example: color1 0x7FB238 at ia 3 gives red
     * 127*135/255=67, green 178*135/255=94, blue 56*135/255=29, so 0xFF435E1D.
     */
    public int scale(int ia) {
        int factor = 220;
        if (ia == 3) {
            factor = 135;
        }
        if (ia == 2) {
            factor = 255;
        }
        if (ia == 1) {
            factor = 220;
        }
        if (ia == 0) {
            factor = 180;
        }
        // At most 255*255 before the division, so int arithmetic cannot overflow.
        int red = (bits >> 16 & 0xFF) * factor / 0xFF;
        int green = (bits >> 8 & 0xFF) * factor / 0xFF;
        int blue = (bits & 0xFF) * factor / 0xFF;
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Decodes modified UTF-8. Lead bytes below 0xC0 become one char, 0xC0..0xDF start a two-byte
     * sequence, and higher bytes a three-byte one, each continuation adding its low 6 bits.
     * Example: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. Each char uses at least one byte, so an
     * array of byte length is always big enough; count is how many chars were written.
     */
    private static String fromModifiedUtf8(byte[] byteArray) {
        int count = 0;
        int length = byteArray.length;
        char[] cArray = new char[length];
        int n = 0;
        while (n < length) {
            int n3 = byteArray[n] & 0xFF;
            if (n3 < 192) {
                cArray[count++] = (char) n3;
            } else if (n3 < 224) {
                char high = (char) ((char) (n3 & 0x1F) << 6);
                n++;
                cArray[count++] = (char) (high | (char) (byteArray[n] & 0x3F));
            } else if (n < length - 2) {
                char high = (char) ((char) (n3 & 0xF) << 12);
                n++;
                char middle = (char) (high | (char) (byteArray[n] & 0x3F) << 6);
                n++;
                cArray[count++] = (char) (middle | (char) (byteArray[n] & 0x3F));
            }
            n++;
        }
        return new String(cArray, 0, count);
    }

    static {
        try {
            // Builds the 64-bit DES key value from KEY.
            long l = KEY ^ (0xdb2497700898ede3L ^ 0xdb24caeeb693e6d5L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Splits l into 8 key bytes, most significant first. Shifting left by i bytes and then
            // right by 56 keeps byte i.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte) (l << i * 8 >>> 56);
            }
            IvParameterSpec spec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), spec);
            // ISO-8859-1 maps each char of the constant to one byte, so the ciphertext bytes pass
            // through unchanged. The plaintext is decoded and interned.
            message = fromModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // Must be allocated before the first constructor below, because each constructor
            // writes into it.
            byIndex = new Category2[64];
            noColor = new Category2(0, 0);
            color1 = new Category2(1, 0x7FB238);
            color2 = new Category2(2, 0xF7E9A3);
            color3 = new Category2(3, 0xC7C7C7);
            color4 = new Category2(4, 0xFF0000);
            color5 = new Category2(5, 0xA0A0FF);
            color6 = new Category2(6, 0xA7A7A7);
            color7 = new Category2(7, 0x007C00);
            color8 = new Category2(8, 0xFFFFFF);
            color9 = new Category2(9, 0xA4A8B8);
            color10 = new Category2(10, 0xB76A2F);
            color11 = new Category2(11, 0x707070);
            color12 = new Category2(12, 0x4040FF);
            color13 = new Category2(13, 0x685332);
            color14 = new Category2(14, 0xFFFCF5);
            color15 = new Category2(15, 0xD87F33);
            color16 = new Category2(16, 0xB24CD8);
            color17 = new Category2(17, 0x6699D8);
            color18 = new Category2(18, 0xE5E533);
            color19 = new Category2(19, 0x7FCC19);
            color20 = new Category2(20, 0xF27FA5);
            color21 = new Category2(21, 0x4C4C4C);
            color22 = new Category2(22, 0x999999);
            color23 = new Category2(23, 0x4C7F99);
            color24 = new Category2(24, 0x7F3FB2);
            color25 = new Category2(25, 0x334CB2);
            color26 = new Category2(26, 0x664C33);
            color27 = new Category2(27, 0x667F33);
            color28 = new Category2(28, 0x993333);
            color29 = new Category2(29, 0x191919);
            color30 = new Category2(30, 0xFAEE4D);
            color31 = new Category2(31, 0x5CDBD5);
            color32 = new Category2(32, 0x4A80FF);
            color33 = new Category2(33, 0x00D93A);
            color34 = new Category2(34, 0x15141F);
            color35 = new Category2(35, 0x700200);
        }
        catch (Throwable throwable) {
            // Any failure, such as a missing DES provider or a padding error, is rethrown as is
            // with no checked wrapper, so class initialization fails with it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to the inferred T is unchecked under erasure, so checked exceptions can leave
     * without a throws clause. It never returns; the RuntimeException return type only lets
     * callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
