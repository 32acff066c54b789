/*
 * Renders an upright creature with WalkingLegsModel, using one texture identifier that is
 * decrypted once at class load. The static initializer derives a 64-bit value from Bootstrap3,
 * turns it into an 8-byte DES key, decrypts with a zero IV, decodes the bytes with decodeBytes and
 * stores the result as a ResourceIdentifier. getTextureFor and getMobTexture both forward to
 * getOwnedTexture, which returns that shared handle. The constructor stacks a held-item layer and
 * an armor layer whose models are overridden.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StructureRenderer extends BillboardRenderer {
   private static final ResourceIdentifier handle;
   // When set, guarded paths throw.
   public static boolean halted;

   // Decrypts the texture path with a DES key derived from the bootstrap value.
   static {
      try {
         // The scaled Bootstrap3 value is XORed with a fixed mask; neither input depends on
         // runtime state beyond this class.
         long key = Bootstrap3.create(0xa6a12ccadfbb521eL ^ 0x7b57b4b55f427bbdL, 0x9f09381897eda209L ^ 0xcf34191c64ac3a27L,
               MethodHandles.lookup().lookupClass()).scale(0x1cd65996aa36ad1aL ^ 0x1cd62360f8bea259L)
               ^ (0x4727ae29252e1075L ^ 0x4727ea4a4cdad00fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Big-endian split: byte i comes from shifting left by 8*i and then unsigned right by 56,
         // so index 7 takes the lowest 8 bits.
         keyBytes[0] = (byte) (int) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            index++;
            if (StructureRenderer.halted) {
               throw null;
            }
         }
         // DES in CBC mode needs an 8-byte IV, one block.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int spare = -1;
         if (StructureRenderer.halted) {
            throw null;
         }
         // A wrong key or damaged padding makes doFinal throw, which the catch rethrows so the
         // class fails to initialise.
         String path = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (StructureRenderer.halted) {
            throw null;
         }
         if (StructureRenderer.halted) {
            throw null;
         }
         handle = new ResourceIdentifier(path);
      } catch (Throwable thrown) {
         // Rethrown unwrapped through sneakyThrow; using throw keeps handle definitely assigned
         // for the compiler.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes one-, two- and three-byte encoded characters.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each character uses at least one byte, so byte length is an upper bound; count marks how
      // many slots are filled.
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int lead = 255 & bytes[index];
         // Values below 192 pass through as single chars, including continuation bytes that appear
         // without a lead.
         if (lead < 192) {
            chars[count++] = (char) lead;
            if (halted) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char) ((char) (lead & 31) << 6);
            index++;
            // Two-byte sequence: lead low 5 bits shifted by 6, OR the next byte's low 6 bits, so
            // 0xC3 0xA9 gives 233.
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
            if (halted) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (lead & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            // Four low bits of the lead, then 6 bits from each of the next two, so 0xE2 0x82 0xAC
            // gives 0x20AC.
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }
         // Moves past the last byte that the branch above consumed.
         index++;
         if (halted) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   @Override
   protected ResourceIdentifier getTextureFor(Creature entity) {
      // Casting to EntityEnderman means any other Creature passed here throws ClassCastException.
      return this.getOwnedTexture((EntityEnderman) entity);
   }

   protected ResourceIdentifier getOwnedTexture(EntityEnderman creature) {
      return handle;
   }

   protected ResourceIdentifier getMobTexture(Creature mob) {
      return this.getOwnedTexture((EntityEnderman) mob);
   }

   public StructureRenderer(EntityRenderManager manager) {
      // The two float arguments are passed unchanged to BillboardRenderer; 0.5F sits in the same
      // position as the scale in LivingRenderer's parent call.
      super(manager, new WalkingLegsModel(), 0.5F, 1.0F);
      this.addLayer(new ItemHoldRenderer(this));
      // The anonymous subclass replaces initModels so the armor layer draws WalkingLegsModel
      // shapes, not its default models.
      this.addLayer(new ArmorLayerRenderer(this) {
         @Override
         protected void initModels() {
            // altModel is sized 0.5 and normalModel 1.0, both created with the true flag.
            this.altModel = new WalkingLegsModel(0.5F, true);
            this.normalModel = new WalkingLegsModel(1.0F, true);
         }
      });
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The method never returns; its return type only allows callers to write throw.
      throw (T) thrown;
   }
}
