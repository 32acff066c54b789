/*
 * Builds and draws a jellyfish-shaped model made of one large core box with tentacles hanging
 * below it. The constructor lays the tentacles out in a small grid under the core and gives them
 * heights from a fixed-seed Random, so every instance gets the same heights. render first calls
 * setRotationAngles, which swings each tentacle about X with a sine of par3. It then draws the
 * core and every tentacle inside a matrix push/pop that lifts the whole model by 0.6.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class JellyfishModel extends ModelBase {
   /**
    * Sized and fully filled in the constructor; render and setRotationAngles both walk every slot,
    * so an unfilled slot would fail there.
    */
   ModelPart[] tentacles;
   private static final long cipherKey;
   ModelPart core;
   public static boolean assertionsDisabled;

   @Override
   public void render(final Entity2 entity, final float par2, final float par3, final float par4, final float par5, final float par6, final float par7) {
      final long key = JellyfishModel.cipherKey ^ (0x4670e0c88fa49db7L ^ 0x4670e9dae04fcb47L);
      // Angles are set before any drawing, so the parts are drawn in this frame's pose rather than
      // the previous one.
      this.setRotationAngles(par2, par3, par4, par5, par6, par7, entity);
      // The push/pop pair keeps the 0.6 lift from carrying over into whatever is drawn after this
      // model.
      GlStateManager.pushMatrix();
      GlStateManager.translate(0.0f, 0.6f, 0.0f);
      this.core.renderPart(par7);
      final ModelPart[] tentacles = this.tentacles;
      for (int length = tentacles.length, i = -1110091354 ^ -1110091354; i < length; ++i) {
         final ModelPart part = tentacles[i];
         try {
            part.renderPart(par7);
         } catch (final PayloadException failure) {
            throw rethrow(failure);
         }
      }
      GlStateManager.popMatrix();
   }

   public JellyfishModel() {
      final long key = JellyfishModel.cipherKey ^ (0x4e61c43a02cf8dbbL ^ 0x4e61d0d776ec09a3L);
      this.tentacles = new ModelPart[-1450598521 ^ -1450598514];
      final int baseY = -131853669 ^ 131853675;
      this.core = new ModelPart(this, -729692160 ^ -729692160, -107946735 ^ -107946735);
      this.core.addBox(-8.0f, -8.0f, -8.0f, 2071903565 ^ 2071903581, 297912851 ^ 297912835, 1178497453 ^ 1178497469);
      final ModelPart core = this.core;
      core.rotationPointY += (float)((1811553436 ^ 1811553412) + baseY);
      // A fixed seed makes the height sequence repeat identically for every JellyfishModel and
      // every run.
      final Random random = new Random(0x977a477e28b12d08L ^ 0x977a477e28b12b74L);
      // tentacles hang in rows of three, every other row shifted by half a step
      int i = -1939058635 ^ -1939058635;
      while (i < this.tentacles.length) {
         this.tentacles[i] = new ModelPart(this, 1287658721 ^ 1287658721, 1111419341 ^ 1111419341);
         // Column index from i modulo the row length, pulled back by half a step for odd rows (row
         // number i divided by the row length, taken mod 2), plus 0.25 to centre the pattern.
         final float variance1 = i % (1523904660 ^ 1523904663) - i / (-377410860 ^ -377410857) % (-1307997749 ^ -1307997751) * 0.5f + 0.25f;
         final float variance2 = i / (-1035941580 ^ -1035941577);
         // Dividing by 2 and multiplying by 2 cancel, so this is just variance1 - 1; for example,
         // variance1 = 1.25 gives 0.25, and xTarget below becomes 1.25.
         final float one = variance1 / 2.0f * 2.0f - 1.0f;
         final float one2 = variance2 / 2.0f * 2.0f - 1.0f;
         final float xTarget = one * 5.0f;
         final float z = one2 * 5.0f;
         // Each height is the random draw plus a fixed minimum, so no tentacle falls below that
         // minimum length.
         final int height = random.nextInt(-1051837824 ^ -1051837817) + (2096416490 ^ 2096416482);
         this.tentacles[i].addBox(-1.0f, 0.0f, -1.0f, -1909828792 ^ -1909828790, height, -49246857 ^ -49246859);
         this.tentacles[i].rotationPointX = xTarget;
         this.tentacles[i].rotationPointZ = z;
         // All tentacles share one hanging Y, taken relative to the same baseY offset used for the
         // core.
         this.tentacles[i].rotationPointY = (-1229439661 ^ -1229439668) + baseY;
         ++i;
      }
   }

   @Override
   public void setRotationAngles(final float par1, final float par2, final float par3, final float par4, final float par5, final float par6, final Entity2 e) {
      final long key = JellyfishModel.cipherKey ^ (0xb37e6b2484fe2757L ^ 0xb37e2581eb6eb70aL);
      int i = -219822195 ^ -219822195;
      try {
         while (i < this.tentacles.length) {
            // The angle stays within 0.2..0.6 radians; adding i shifts each tentacle's phase so
            // they do not swing together. With par3 = 0 and i = 0 the angle is 0.4.
            this.tentacles[i].rotateAngleX = 0.2f * MathHelper.fastSin(par3 * 0.3f + i) + 0.4f;
            ++i;
            if (JellyfishModel.assertionsDisabled) {
               throw null;
            }
         }
      } catch (final PayloadException failure) {
         throw rethrow(failure);
      }
   }

   /**
    * Returns its argument unchanged, so a caller can write "throw rethrow(e)".
    */
   private static PayloadException rethrow(final PayloadException failure) {
      return failure;
   }

   static {
      cipherKey = Bootstrap3.create(0x6f2781325974152fL ^ 0xb48a15d34368bf0dL, 0x726faa3a369f709aL ^ 0x741e50dc91151c9eL, MethodHandles.lookup().lookupClass()).scale(0x5bf0c2becf9f3659L ^ 0x5bf0501e65765d3cL);
   }
}
