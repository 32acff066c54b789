/*
 * Draws two side-by-side pieces of the tailModel near the head of one player, chosen by comparing
 * the entity's name with TARGET_NAME. TARGET_NAME is set once during class initialization: a byte
 * literal is decrypted with a DES key derived from Bootstrap3.create, and the result is passed
 * through decodeString. render forwards its arguments unchanged to renderTail. renderTail checks
 * the name, the Player type and visibility, then binds a texture and draws each piece inside its
 * own pushed matrix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TailRenderer implements RenderLayer {
   private static final String TARGET_NAME;

   private final TileEntityRenderer tailModel;

   public TailRenderer(TileEntityRenderer tailModel) {
      this.tailModel = tailModel;
   }

   @Override
   public boolean shouldRender() {
      return true;
   }

   @Override
   public void render(LivingEntity boss, float swingAmount, float limbSwing ,float animationScale, float headpitch,
                        float headYaw, float unusedParameter, float scale) {
      renderTail(boss, swingAmount, limbSwing, animationScale, headpitch, headYaw, unusedParameter, scale);
   }


   public void renderTail(LivingEntity target, float swingAmount, float limbSwing ,float animationScale, float headpitch,
                          float headYaw, float unusedParameter, float scale) {
      // Flags.proceed() runs on every call, before and regardless of the name check.
      Flags.proceed();
      // All three conditions must hold; for any other entity the method returns without touching
      // GL state.
      if (target.getName().equals(TARGET_NAME)) {
         if (target instanceof Player) {
            if (!target.isInvisible()) {
               this.tailModel.bindTexture(Codec.selectFor(target.getUniqueID())); // the default skin: no skins are fetched

               for(int i = 0; i < 2; i++) {
                  // This is head yaw relative to the body, each interpolated by animationScale.
                  // For example, prev 10 and current 20 at 0.5 give 15, and body prev 5 and
                  // current 15 give 10, so yaw is 5.
                  float yaw = target.prevYaw + (target.yaw - target.prevYaw) * animationScale - (target.prevBodyYaw + (target.bodyYaw - target.prevBodyYaw) * animationScale);
                  float pitch = target.prevPitch + (target.pitch - target.prevPitch) * animationScale;
                  GlStateManager.pushMatrix();
                  GlStateManager.rotate(yaw, 0.0F, 1.0F, 0.0F);
                  GlStateManager.rotate(pitch, 1.0F, 0.0F, 0.0F);
                  // i = 0 and 1 give offsets of -0.375 and +0.375, one piece on each side. The
                  // offsets are applied in the rotated frame, and then the rotations are reversed,
                  // so each piece keeps the body's orientation.
                  GlStateManager.translate((float) (i * 2 - 1) * 0.375F, 0.0F, 0.0F);
                  GlStateManager.translate(0.0F, -0.375F, 0.0F);
                  GlStateManager.rotate(-pitch, 1.0F, 0.0F, 0.0F);
                  GlStateManager.rotate(-yaw, 0.0F, 1.0F, 0.0F);
                  // 1.3333334 is 4/3 as a float. The scale comes after the translations, so it
                  // enlarges the piece without moving its offset.
                  float size = 1.3333334F;
                  GlStateManager.scale(size, size, size);
                  this.tailModel.getRenderState().animateHead(0.0625F);
                  // Popping on each pass keeps the rotations, offsets and scale from leaking into
                  // the second piece or into later layers.
                  GlStateManager.popMatrix();
               }
            }
         }
      }
   }

   /**
    * Decodes by the same rules as ItemLayerRenderer2.decodeString. Bytes below 0xC0 give one char
    * each, and higher bytes start two- or three-byte sequences. A three-byte lead without two
    * following bytes is dropped.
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
      // The seed is computed into a local rather than a static field. It is then XORed with a
      // second constant, and its eight bytes, most significant first, form the DES key.
      long key = Bootstrap3.create(0x5e668a7477a6fde3L^0xf710e1c4ecc2f68aL, 0x44db215192255e7eL^0xb367df136412bf98L, MethodHandles.lookup().lookupClass()).scale(0xa93fcd3dffce9d85L^0xa93f93e004641fa4L);
      Cipher c;
      try {
         // derives the DES key from the seed and decrypts the name constant
         key ^= 0xdcbc6e6363e08093L^0xdcbc031b8b578903L;
         c = Cipher.getInstance("DES/CBC/PKCS5Padding");
         c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{ (byte)(key>>>56), ((byte)(key<<1*8 >>> 56)), ((byte)(key<<2*8 >>> 56)), ((byte)(key<<3*8 >>> 56)), ((byte)(key<<4*8 >>> 56)), ((byte)(key<<5*8 >>> 56)), ((byte)(key<<6*8 >>> 56)), ((byte)(key<<7*8 >>> 56)) })), new IvParameterSpec(new byte[8]));
         // The literal is mapped byte for byte through ISO-8859-1, then decrypted, decoded and
         // interned. A Throwable at any step stops the class from initializing.
         TARGET_NAME = decodeString(c.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (final Throwable $ex) {
         throw rethrow($ex);
      }
   }
   
   /**
    * The RuntimeException return type lets the static block write throw and still satisfy definite
    * assignment of the final field. The unchecked cast passes checked exceptions through
    * unwrapped.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
      throw (T) x;
   }
}
