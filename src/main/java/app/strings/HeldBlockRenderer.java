/*
 * Draws an extra layer on AttackingCreature entities. A second PlayerModel, built with 2.0F, takes
 * its attributes from the holder's model and is drawn with additive blending. Its texture scrolls
 * with the entity's age. The texture location is resolved once in the static initializer, which
 * decrypts stored bytes with DES and decodes them into a string. Any failure there is rethrown
 * unchecked through sneakyThrow, so the class fails to initialize. renderHeld only draws when the
 * entity's state flag is set, and afterwards it resets the texture matrix, blending and colour.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeldBlockRenderer implements RenderLayer {
   private final PaintingRenderer modelHolder;
   public static boolean assertionsDisabled;
   private final PlayerModel modelRenderer = new PlayerModel(2.0F);
   private static final long seed = Bootstrap3.create(0xC92355BE3B570013L ^ 0xC298DA280D85F937L, 0xE1169A03562EA7ADL ^ 0x6C85B7C56D82EE49L, MethodHandles.lookup().lookupClass()).scale(0x1EDAABFD73124D8AL ^ 0x1EDA79821E29FDB5L);
   private static final ResourceIdentifier texture;

   // the texture location is stored DES-encrypted with a key derived from the seed
   static {
      try {
         long keyBits = seed ^ (0xC6C5AD0A2FD26E04L ^ 0xC6C5818740C83054L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         byte mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // keyBits is split big-endian into eight bytes, with byte i taking bits 56-8i to 63-8i. A
         // value 0x0102030405060708 would give bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(keyBits << index * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         byte[] decrypted = cipher.doFinal("".getBytes("ISO-8859-1"));
         // The decrypted bytes are turned into text by decodeBytesToString rather than by a
         // Charset.
         String path = decodeBytesToString(decrypted);
         // Interning makes the path the canonical String instance for its text.
         path = path.intern();
         String p = path;
         texture = new ResourceIdentifier(p);
      } catch (Throwable thrown) {
         // sneakyThrow rethrows the original Throwable unchanged. The throw only satisfies the
         // compiler, since sneakyThrow never returns.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes UTF-8-style bytes into chars. A byte below 192 is one char, 192..223 starts a
    * two-byte sequence, and 224 or more starts a three-byte one, with each trailing byte giving 6
    * bits. For example 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A three-byte lead without two bytes
    * after it is dropped. The array is sized to the byte count, and length counts only the chars
    * written.
    */
   private static String decodeBytesToString(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];
      int index = 0;
      int offset = 0;

      for(int size = bytes.length; index < size; ++index) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            chars[length++] = (char)((31 & value) << 6 | 63 & bytes[++index]);
         } else if (index < size - 2) {
            chars[length++] = (char)((15 & value) << 12 | (63 & bytes[++index]) << 6 | 63 & bytes[++index]);
         }
      }

      String result = new String(chars, offset, length);
      return result;
   }

   public HeldBlockRenderer(PaintingRenderer modelHolder) {
      this.modelHolder = modelHolder;
   }

   public void renderHeld(AttackingCreature entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      long key = seed ^ (0x1B0AA827FCFB247DL ^ 0x1B0A9CD77D3437CEL);
      // Nothing is drawn, and no GL state is touched, unless the entity's state flag is set.
      boolean enabled = entity.isStateFlagSet();
      if (!enabled) {
         return;
      }

      // setBlend receives true for a visible entity and false for an invisible one.
      enabled = !entity.isInvisible();

      GlStateManager.setBlend(enabled);
      this.modelHolder.bindTexture(texture);
      // 5890 is GL_TEXTURE and 5888 is GL_MODELVIEW. The texture matrix is moved 0.01 per tick on
      // both axes, so at 150 ticks the offset is 1.5 and the pattern scrolls diagonally. Modelview
      // is then selected again for drawing.
      GlStateManager.setMatrixMode(5890);
      GlStateManager.loadIdentity();
      float ticks = entity.ticksExisted + partialTicks;
      GlStateManager.translate(ticks * 0.01F, ticks * 0.01F, 0.0F);
      GlStateManager.setMatrixMode(5888);
      GlStateManager.enableLighting();
      // A half-intensity colour with blendFunc(1, 1), which is GL_ONE and GL_ONE, adds this layer
      // onto what is already drawn.
      GlStateManager.color(0.5F, 0.5F, 0.5F, 1.0F);
      GlStateManager.enableDepth();
      GlStateManager.blendFunc(1, 1);
      // The overlay model takes over the attributes of the holder's model before it is rendered
      // with the same arguments.
      this.modelRenderer.setModelAttributes(this.modelHolder.getRenderer());
      this.modelRenderer.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
      // Restores the identity texture matrix, blending and colour so later draws get neither the
      // scroll nor the additive blend.
      GlStateManager.setMatrixMode(5890);
      GlStateManager.loadIdentity();
      GlStateManager.setMatrixMode(5888);
      GlStateManager.disableBlend();
      GlStateManager.resetColor();
   }

   @Override
   public boolean shouldRender() {
      return false;
   }

   @Override
   public void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // The cast is unconditional, so a LivingEntity that is not an AttackingCreature throws
      // ClassCastException.
      this.renderHeld((AttackingCreature)entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
