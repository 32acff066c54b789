/*
 * A smoke puff particle that plays a 16-frame animation from a 4×4 sprite sheet over a short
 * random lifetime. It draws its own camera-facing quad straight away with lighting switched off.
 * The texture location is built once, when the class loads, by decrypting data with a DES key made
 * from the key field. Both render and tick branch on Flags.modeFlag(): only when it is 0 is the
 * texture bound and does the particle live until maxLife.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SmokeParticle4 extends Particle {
   private static final long key = Bootstrap3.create(0xba45295250da4e0bL ^ 0xfff8224b5444b5f7L, 0xce3e76dc51000b93L ^ 0x45476897732b965fL, MethodHandles.lookup().lookupClass()).scale(0xd05593c3b8c5026bL ^ 0xd0550cdb5bfe63e9L);
   private Pipeline pipeline;
   private static final ResourceIdentifier texture;
   private float size;
   /**
    * Lifetime of 6 to 9 ticks, set in the constructor.
    */
   private int maxLife;
   private int life;
   public static boolean assertionsDisabled;

   @Override
   public void render(BufferBuilder input, Entity2 viewer, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
      int flag = Flags.modeFlag();
      // Maps the life fraction onto frames 0 to 15; for example life 3, partialTicks 0.5 and
      // maxLife 7 give 7.
      int frame = (int)((this.life + partialTicks) * 15.0F / this.maxLife);
      int index = frame;
      int columns = 15;
      if (flag == 0) {
         // Past the last frame nothing is drawn.
         if (index > columns) {
            return;
         }
         if (assertionsDisabled) {
            throw null;
         }
         this.pipeline.activate(texture);
         index = frame;
         columns = 4;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // The sprite sheet holds 4x4 frames
      float minU = index % columns / 4.0F;
      // Slightly less than one 0.25 cell, so sampling stays inside the frame.
      float maxU = minU + 0.24975F;
      float minV = frame / 4 / 4.0F;
      float maxV = minV + 0.24975F;
      float quadSize = 2.0F * this.size;
      // Interpolated position relative to the view offset, so the quad is placed in camera space.
      float interpX = (float)(this.prevPosX + (this.posX - this.prevPosX) * partialTicks - viewOffsetX);
      float interpY = (float)(this.prevPosY + (this.posY - this.prevPosY) * partialTicks - viewOffsetY);
      float interpZ = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * partialTicks - viewOffsetZ);
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableLighting();
      Lighting.resetLighting();
      input.beginDefault();
      input.setRgbaFloat(this.red, this.green, this.blue, 1.0F);
      input.setColor(0.0F, 1.0F, 0.0F);
      input.setDepth(240);
      // The four corners are built from the camera rotation vectors scaled by quadSize, giving a
      // quad that always faces the viewer.
      input.addTexturedQuad(interpX - rotationX * quadSize - rotationXY * quadSize, interpY - rotationZ * quadSize, interpZ - rotationYZ * quadSize - rotationXZ * quadSize, maxU, maxV);
      input.addTexturedQuad(interpX - rotationX * quadSize + rotationXY * quadSize, interpY + rotationZ * quadSize, interpZ - rotationYZ * quadSize + rotationXZ * quadSize, maxU, minV);
      input.addTexturedQuad(interpX + rotationX * quadSize + rotationXY * quadSize, interpY + rotationZ * quadSize, interpZ + rotationYZ * quadSize + rotationXZ * quadSize, minU, minV);
      input.addTexturedQuad(interpX + rotationX * quadSize - rotationXY * quadSize, interpY - rotationZ * quadSize, interpZ + rotationYZ * quadSize - rotationXZ * quadSize, minU, maxV);
      // Draws at once, so the lighting change and colour apply only to this quad; lighting is
      // enabled again afterwards.
      Tessellator.getDefault().draw();
      GlStateManager.setOffset(0.0F, 0.0F);
      GlStateManager.enableLighting();
   }

   @Override
   public int getBrightnessForRender(float par1) {
      // Constant brightness, whatever the partial tick.
      return 61680;
   }

   protected SmokeParticle4(Pipeline pipeline, World world, double x, double y, double z, double sizeFactor, double speedY, double speedZ) {
      super(world, x, y, z, 0.0D, 0.0D, 0.0D);
      this.pipeline = pipeline;
      this.maxLife = 6 + this.rand.nextInt(4);
      // One random grey level from 0.4 to 1.0 is used for all three channels.
      this.green = this.blue = this.red = this.rand.nextFloat() * 0.6F + 0.4F;
      // A larger sizeFactor gives a smaller puff; 0.4 gives 0.8.
      this.size = 1.0F - (float)sizeFactor * 0.5F;
   }

   private static PayloadException rethrowPayload(PayloadException exception) {
      return exception;
   }

   @Override
   public void tick() {
      int flag = Flags.modeFlag();
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      this.life += 1;
      if (flag == 0) {
         // In mode 0 the particle is removed exactly when life reaches maxLife; in any other mode
         // it is removed on its first tick.
         if (this.life != this.maxLife) {
            return;
         }
         if (assertionsDisabled) {
            throw null;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      this.remove();
   }

   @Override
   public int getRenderPass() {
      // Render pass 3 is reported to the caller.
      return 3;
   }

   // Decrypts the texture location
   static {
      try {
         // Derives the 64-bit key material from the key field.
         long seed = key ^ (0xec8acc24628c7f07L ^ 0xec8aa5da81ffd6dfL);
         Cipher decryptor;
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int index = 1;

         while(index < 8) {
            // Unpacks the long into 8 bytes, most significant first: byte i takes bits 56 − 8i to
            // 63 − 8i.
            keyBytes[index] = (byte)((int)(seed << index * 8 >>> 56));
            ++index;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         // The decrypted bytes are decoded into a string, which is interned and used as the
         // resource path.
         String name = decodeString(decryptor.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         String path = name;
         if (assertionsDisabled) {
            throw null;
         }

         texture = new ResourceIdentifier(path);
      } catch (Throwable error) {
         // Any failure is rethrown unchecked, so the class fails to initialise.
         throw sneakyThrow(error);
      }
   }

   /**
    * Decodes a UTF-8-style byte sequence, one to three bytes per char; the char array can be as
    * long as the input because each char uses at least one byte.
    */
   private static String decodeString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      while(index < bytes.length) {
         int value = 255 & bytes[index];
         // Values below 192, including 0x80 to 0xBF, are taken as one char each.
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: 5 bits from the lead byte and 6 from the next; for example C3 A9
            // gives (3 << 6) | 0x29 = 233.
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < bytes.length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
