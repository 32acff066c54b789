/*
 * Draws a container screen with a textured background and two text labels, one for each inventory
 * passed to the constructor. The background texture location is produced once, when the class
 * loads, by decrypting a byte sequence with DES and turning the result into a string with
 * decodeBytes. Any failure there is rethrown unchanged through rethrow, which stops the class from
 * initializing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class InfoPanel extends AbstractSlotScreen {
   private static final ResourceIdentifier headerStyle;
   private ItemContainer leftOwner;
   private ItemContainer rightOwner;

   @Override
   protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) {
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      this.minecraft.getTextureManager().bindTexture(headerStyle);
      // Centers the panel: with a screen width of 400 and xSize of 176, left is (400 - 176) / 2 =
      // 112.
      int left = (this.width - this.xSize) / 2;
      int top = (this.height - this.ySize) / 2;
      this.drawTexturedModalRect((float)left, (float)top, 0, 0, this.xSize, this.ySize);
   }

   @Override
   protected void drawForeground(int mouseX, int mouseY) {
      // The right container's text goes at the top; the left one's goes at ySize - 96 + 2, which
      // is 39 with the ySize of 133 set in the constructor.
      this.fontRenderer.drawStringUnicode(this.rightOwner.getSettings().getText(), 8.0F, 6.0F, 4210752);
      this.fontRenderer
         .drawStringUnicode(this.leftOwner.getSettings().getText(), 8.0F, this.ySize - 96 + 2, 4210752);
   }

   public InfoPanel(PlayerInventory leftOwner, ItemContainer rightOwner) {
      super(new InventoryContainer(leftOwner, rightOwner, GameClient.getInstance().player));
      this.leftOwner = leftOwner;
      this.rightOwner = rightOwner;
      this.showLabels = false;
      // Overrides the default height before any drawing, so both the background and the lower
      // label use 133.
      this.ySize = 133;
   }

   // Decrypts the texture location when the class is loaded.
   static {
      try {
         // The 64-bit key comes from Bootstrap3 for this class, XORed with a constant, and is then
         // split into 8 bytes, most significant byte first, for the DES key spec.
         long key = Bootstrap3.forClass(0x366d36a76528150bL ^ 0x8ec2fe8e2cf66a0bL, 0x82d50ca544a6e31aL ^ 0x7da5e930807df1baL,
               MethodHandles.lookup().lookupClass()).keyFor(0xc1625958be2b4584L ^ 0xc1624612290f9103L)
               ^ (0xc60a321ba27f4bd2L ^ 0xc60a6962c8029c39L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Decryption runs in CBC mode with an all-zero IV, and the plaintext is decoded and
         // interned before it becomes the resource identifier.
         String location = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         headerStyle = new ResourceIdentifier(location);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes UTF-8 like bytes; lead bytes below 192 are taken as single chars.
   private static String decodeBytes(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;

      // Reads one to three bytes per char: for example, 0xC3 0xA9 gives (3 << 6) | 41 = 233.
      for (int index = 0; index < bytes.length; index++) {
         int value = bytes[index] & 255;
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            index++;
            chars[count++] = (char)((value & 31) << 6 | bytes[index] & 63);
         } else if (index < bytes.length - 2) {
            index++;
            chars[count++] = (char)((value & 15) << 12 | (bytes[index] & 63) << 6 | bytes[index + 1] & 63);
            ++index;
         }
      }

      return new String(chars, 0, count);
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to the type variable T is not checked at run time, so the original throwable is
      // thrown as is; the RuntimeException return type lets callers write throw rethrow(...),
      // which tells the compiler the path ends.
      throw (T)thrown;
   }
}
