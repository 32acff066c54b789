/*
 * Renders RandomWalker entities with a SegmentedModel and a 0.25 shadow, stretching each one by
 * its size and squish. The texture identifier is built once in the static initializer by DES
 * decryption and byte decoding, and getDisplayName returns that same identifier for every entity.
 * Any failure during class initialization is thrown on through rethrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SnowballRenderer extends EntityRenderer
{

   public static boolean disabled;
   private static final ResourceIdentifier texture;

   // Decrypts the texture location once when the class is loaded
   static
   {
      try
      {
         final java.lang.invoke.MethodHandles.Lookup callsite = MethodHandles.lookup();
         String hidden;

         // The 64-bit key comes from Bootstrap3 combined with a constant XOR.
         final long key = Bootstrap3.create(0x5cecbcd9ed6ddcd1L ^ 0x47dce0e0059afe55L, 0x5ee59ac7857e38e6L ^ 0x3460c19e6abbb06cL, callsite.lookupClass()).scale(0x9ec8335cf471083eL ^ 0x9ec8c3f3004f4473L) ^ (0x893d28ddf96eae51L ^ 0x893d2ae457bc4a7bL);
         final Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory secret = SecretKeyFactory.getInstance("DES");
         final byte[] key_block = new byte[8];
         long a = key;
         key_block[0] = (byte) (a >>> 56L);
         // Splits the key big-endian: byte i holds bits 63-8i down to 56-8i, so 0x0102030405060708
         // becomes 01, 02, ... 08.
         for(int i = 1; i < 8; ++i)
         {
            key_block[i] = (byte) (a << (i * 8) >>> 56L);
         }
         des.init(mode, secret.generateSecret(new DESKeySpec(key_block)), new IvParameterSpec(new byte[8]));
         // intern makes the result share one instance with any equal string.
         hidden = SnowballRenderer.decodeBytes(des.doFinal("".getBytes("ISO-8859-1"))).intern();
         texture = new ResourceIdentifier(hidden);
      }
      catch(final Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }
   
   // Turns the decrypted bytes back into characters, reading one to three bytes per character
   private static String decodeBytes(final byte[] iso8859)
   {
      int position = 0;
      // Each character consumes at least one byte, so the input length bounds the output; position
      // counts the chars written.
      final char[] bytes = new char[iso8859.length];
      for(int i = 0, length = iso8859.length; i < length; ++i)
      {
         int value;
         if((value = iso8859[i] & 255) < 192)
         {
            bytes[position++] = (char) value;
         }
         else if(value < 224)
         {
            final char high = (char) (((value & 31) << 6));
            // Two-byte form takes five low bits of the lead byte and six of the next, e.g. 0xC3
            // 0xA9 gives (3<<6)|41 = 233.
            bytes[position++] = (char) (high | (char) (iso8859[++i] & 63));
         }
         else if(i < length - 2)
         {
            // The three-byte form is taken only when two bytes follow; a lead byte of 224 or more
            // near the end is dropped.
            final char high = (char) ((value & 15) << 12);
            final char middle = (char) ((iso8859[++i] & 63) << 6);
            bytes[position++] = (char) (high | middle | (char) (iso8859[++i] & 63));
         }
      }
      return new String(bytes, 0, position);
   }
   
   @Override
   protected ResourceIdentifier getDisplayName(Entity2 entity)
   {
      return this.getName((RandomWalker) entity);
   }

   protected ResourceIdentifier getName(RandomWalker entity)
   {
      return texture;
   }

   public SnowballRenderer(EntityRenderManager e)
   {
      super(e, new SegmentedModel(), 0.25F);
   }
   
   @Override
   protected void applyPreRenderTransform(LivingEntity entity, float partialTicks)
   {
      this.applyScale((RandomWalker) entity, partialTicks);
   }

   protected void applyScale(RandomWalker entitylivingbaseIn, float partialTickTime)
   {
      int i = entitylivingbaseIn.getSize();
      // f = 1/(1 + s/(size*0.5 + 1)), where s blends squish and prevSquish; size 2 and s 0.5 give
      // f = 0.8, so x and z scale by 1.6 and y by 2.5.
      float f = 1.0F / (1.0F + (entitylivingbaseIn.squish + (entitylivingbaseIn.prevSquish - entitylivingbaseIn.squish) * partialTickTime) / ((float) i * 0.5F + 1.0F));
      float f1 = (float) i;
      GlStateManager.scale(f * f1, 1.0F / f * f1, f * f1);
   }

   /**
    * Erasure lets the cast pass, so checked exceptions leave unwrapped; the RuntimeException
    * return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
