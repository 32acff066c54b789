/*
 * Renders a creature with a single texture identifier that is built once, when the class loads.
 * The static initializer derives a 64-bit value from Bootstrap3, splits it into an 8-byte DES key,
 * decrypts a byte string in CBC mode, decodes the plaintext with decodeBytes and wraps it in a
 * ResourceIdentifier. getEntityTexture and getModel return that shared identifier whatever entity
 * is passed. Any failure in the initializer is rethrown, so the class fails to load. The
 * constructor adds a ProxyRenderLayer after the parent setup.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LivingRenderer extends EntityRenderer {
   // When set, guarded paths throw.
   public static boolean halted;
   private static final ResourceIdentifier handle;

   // Decrypts the texture path with a DES key derived from the bootstrap value.
   static {
      try {
         // The key is the scaled Bootstrap3 result XORed with a fixed mask, so the same class
         // always yields the same key.
         long key = Bootstrap3.create(0xbcfed61ee29bb467L ^ 0x48c5135fcd1cc7b3L, 0xbcbd410c8ec0eff0L ^ 0xbac3a63c4388aa97L,
               MethodHandles.lookup().lookupClass()).scale(0xd2f4dc59f515caa7L ^ 0xd2f4c4aeeaef2d25L)
               ^ (0xc46e97fb0f1cec67L ^ 0xc46eaa361b8ccb15L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Bytes are taken big-endian: byte 0 is bits 63..56, and for index i the left shift by
         // 8*i brings byte i to the top before the unsigned shift down, so i = 1 takes bits
         // 55..48.
         keyBytes[0] = (byte) (int) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            index++;
            if (LivingRenderer.halted) {
               throw null;
            }
         }
         // The IV is 8 bytes, the DES block size, as CBC requires.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int spare = -1;
         if (LivingRenderer.halted) {
            throw null;
         }
         // doFinal strips PKCS5 padding and throws on a wrong key or bad padding; intern lets
         // equal strings share one instance.
         String path = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (LivingRenderer.halted) {
            throw null;
         }
         if (LivingRenderer.halted) {
            throw null;
         }
         handle = new ResourceIdentifier(path);
      } catch (Throwable thrown) {
         // sneakyThrow lets checked exceptions leave the initializer unwrapped, and the throw
         // keyword tells the compiler that handle is assigned on every path that completes.
         throw sneakyThrow(thrown);
      }
   }

   protected ResourceIdentifier getModel(Creature creature) {
      return handle;
   }

   public LivingRenderer(EntityRenderManager manager, ModelBase model, float scale) {
      super(manager, model, scale);
      this.addLayer(new ProxyRenderLayer(this));
   }

   // Decodes one-, two- and three-byte encoded characters.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Sized to the byte count, the most characters possible since each takes at least one byte;
      // count records how many are filled.
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int lead = 255 & bytes[index];
         // Lead values under 192 map straight to a char, so a stray continuation byte (128..191)
         // is kept as a Latin-1 character.
         if (lead < 192) {
            chars[count++] = (char) lead;
            if (halted) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char) ((char) (lead & 31) << 6);
            index++;
            // Two-byte form: 5 bits from the lead and 6 from the next byte, so 0xC3 0xA9 gives (3
            // << 6) | 41 = 233.
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
            if (halted) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (lead & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            // Example: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 44 = 0x20AC.
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }
         index++;
         if (halted) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   @Override
   protected ResourceIdentifier getEntityTexture(Entity2 entity) {
      // The cast means an entity that is not a Creature fails with ClassCastException.
      return this.getModel((Creature) entity);
   }

   /**
    * T is inferred as RuntimeException at call sites, so callers need no throws clause; the method
    * never returns normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
