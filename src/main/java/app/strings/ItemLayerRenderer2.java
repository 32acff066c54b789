/*
 * Draws an extra pass of a MobRenderer2's main model over a SegmentedFlyingBoss, using the texture
 * held in a static field. That field is filled once at class initialization: KEY_SEED is computed
 * first, then the static block turns it into a DES key, decrypts a byte literal and passes the
 * result through decodeString. render only casts the entity and forwards its arguments. renderItem
 * changes GL state, draws the model and its overlay, then resets the state it touched.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemLayerRenderer2 implements RenderLayer {
   private final MobRenderer2 context;
   /**
    * It is declared before the static block, and static initializers run in textual order, so it
    * is already set when the block reads it.
    */
   private static final long KEY_SEED = Bootstrap3.create(0x767eff3577651d52L^0xeba67fdcd8a4255aL, 0x993f60727d83feedL^0x796534520bdf3ee8L, MethodHandles.lookup().lookupClass()).scale(0xc33252dd5a133e09L^0xc3323c28691e9ee4L);

   public ItemLayerRenderer2(MobRenderer2 context2) {
      this.context = context2;
   }

   private static final ResourceIdentifier texture;

   /**
    * Arguments arrive by position from render. That makes pitch hold render's fourth argument,
    * which goes only to renderOverlay, while the model's render receives the others with pitch
    * skipped.
    */
   public void renderItem(SegmentedFlyingBoss boss, float move, float swing, float pitch, float yaw, float roll, float scale, float scaleFactor) {
      this.context.bindTexture(texture);
      GlStateManager.enableBlend();
      GlStateManager.disableAlpha();
      GlStateManager.blendFunc(1, 1);
      GlStateManager.disableLighting();
      GlStateManager.depthFunc(514);
      // The packed value splits into two lightmap coordinates: 61680 % 65536 = 61680 and 61680 /
      // 65536 = 0.
      int color = 61680;
      int lightU = color % 65536;
      int lightV = color / 65536;
      TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, lightU / 1.0f, lightV / 1.0f);
      GlStateManager.enableLighting();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      if (Config.isShadersEnabled()) ShadersRender.beginFancyPass();
      this.context.getMainModel().render(boss, move, swing, yaw, roll, scale, scaleFactor);
      this.context.renderOverlay(boss, pitch);
      // Blending, alpha and the depth function are set to fixed values here, not to whatever was
      // active before the call.
      GlStateManager.disableBlend();
      GlStateManager.enableAlpha();
      GlStateManager.depthFunc(515);
   }

   @Override
   public boolean shouldRender() {
      return false;
   }

   @Override
   public void render(LivingEntity entity, float limbSwing, float swingAmount, float partialTicks, float ageInTicks, float headYaw, float headPitch, float scale) {
      renderItem((SegmentedFlyingBoss) entity, limbSwing, swingAmount, partialTicks, ageInTicks, headYaw, headPitch, scale);
   }

   /**
    * Rebuilds chars from a UTF-8 style byte stream. Bytes below 0xC0 become one char each,
    * 0xC0–0xDF start a two-byte sequence, and higher bytes start a three-byte sequence that is
    * dropped when fewer than two bytes follow. For example, {0x41, 0xC3, 0xA9} gives 'A' and (0x03
    * << 6) | 0x29 = 0xE9. The count u never exceeds the input length, so chars can be sized to it.
    */
   private static String decodeString(byte[] bytes) {
      int u = 0;
      int last = bytes.length;
      char[] chars = new char[last];
      for (int index = 0; index < last; index++) {
         int b = bytes[index] & 0xff;
         if (b < 0xc0)
            chars[u++] = (char)b;
         else if (b < 0xe0) {
            chars[u++] = (char)(((b & 0x1f) << 6) | (bytes[++index] & 0x3f));
         } else if (index < last - 2) {
            chars[u++] = (char)(((b&0x0f) << 12) | ((bytes[++index] & 0x3f) << 6) | (bytes[++index] & 0x3f));
         }
      }
      return new String(chars, 0, u);
   }
   
   static {
      long key = KEY_SEED;
      Cipher c;
      try {
         // derives the DES key from the seed and decrypts the texture path
         key ^= 0xe17dd386aebb3850L^0xe17dfe0316ccfc6dL;
         c = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The key bytes are taken most significant first, so a key of 0x0102030405060708 yields
         // bytes 01 through 08. The IV is eight zero bytes.
         c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{ (byte)(key>>>56), ((byte)(key<<1*8 >>> 56)), ((byte)(key<<2*8 >>> 56)), ((byte)(key<<3*8 >>> 56)), ((byte)(key<<4*8 >>> 56)), ((byte)(key<<5*8 >>> 56)), ((byte)(key<<6*8 >>> 56)), ((byte)(key<<7*8 >>> 56)) })), new IvParameterSpec(new byte[8]));
         // Reading the literal as ISO-8859-1 maps each char to exactly one byte. Interning makes
         // equal decoded strings share one instance.
         String decoded = decodeString(c.doFinal("".getBytes("ISO-8859-1"))).intern();
         texture = new ResourceIdentifier(decoded);
      } catch (final Throwable $ex) {
         throw rethrow($ex);
      }
   }
   /**
    * The RuntimeException return type lets the caller write throw, so the compiler sees the static
    * block end abruptly and accepts the final field as assigned. The unchecked cast lets any
    * Throwable pass through unwrapped.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
      throw (T) x;
   }
}
