/*
 * Supplies a one-line description of a tile entity through Callable.call, joining the text that
 * TileEntity.getClassNames() holds for the entity's runtime class, the static prefix text and that
 * class's canonical name. The prefix is built once when the class initialises: a seed from
 * Bootstrap3 is mixed into a DES key, a byte string is run through a DES/CBC cipher, and
 * charsFromBytes turns the result into chars. Any failure there is rethrown unchecked, so the
 * class fails to initialise rather than leaving prefix unset.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class TileEntity$1 implements Callable {
   private static boolean $assertionsOff;
   final TileEntity tileEntity;
   private static final long seed;
   private static final String prefix;

   TileEntity$1(TileEntity tileEntity) {
      this.tileEntity = tileEntity;
   }

   @Override
   public String call() {
      long key = seed ^ (0x8801dc16b57f3ba2L ^ 0x8801af573281dffdL);
      return (String)TileEntity.getClassNames().get(this.tileEntity.getClass()) + prefix + this.tileEntity.getClass().getCanonicalName();
   }

   static {
      // The seed depends on this class, because lookupClass() passes TileEntity$1 itself to
      // Bootstrap3.create.
      long seedValue = Bootstrap3.create(0xef05813b1755fcfbL ^ 0x71070f9eafbc94dL, 0x858dd117967e455eL ^ 0xfdc89a42303eb213L, MethodHandles.lookup().lookupClass()).scale(0x73b3c85a62cd8618L ^ 0x73b32ee9346d64abL);
      seed = seedValue;

      try {
         long key = seedValue ^ (0xda2d21ea4476c8e4L ^ 0xda2d4bb404917318L);
         byte[] keyBytes = new byte[-928640154 ^ -928640146];
         // The first key byte comes from the high end of the key through an unsigned right shift;
         // the loop fills the remaining bytes.
         keyBytes[-847300141 ^ -847300141] = (byte)((int)(key >>> (1639516106 ^ 1639516146)));

         // each further key byte is the top byte of the key shifted left by 8 bits per step
         for(int i = 1682109068 ^ 1682109069; i < (-397081975 ^ -397081983); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (100989872 ^ 100989880) >>> (1020089864 ^ 1020089904)));
            if ($assertionsOff) {
               throw null;
            }
         }

         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The IV is a freshly allocated byte array, so all of its bytes are zero.
         cipher.init(1613310909 ^ 1613310911, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-2017923239 ^ -2017923247]));
         int marker = 1330569132 ^ -1330569133;
         if ($assertionsOff) {
            throw null;
         }
         String encrypted = "";
         // ISO-8859-1 maps each char below 256 to exactly one byte, so the string's chars become
         // the cipher input byte for byte.
         byte[] decrypted = cipher.doFinal(encrypted.getBytes("ISO-8859-1"));
         String decoded = charsFromBytes(decrypted).intern();
         if ($assertionsOff) {
            throw null;
         }
         prefix = decoded;
         if ($assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   // decodes one-, two- and three-byte UTF-8 style sequences into chars
   private static String charsFromBytes(byte[] bytes) {
      int count = -1621453966 ^ -1621453966;
      int length = bytes.length;
      // Each output char consumes at least one input byte, so an array as long as the input cannot
      // overflow.
      char[] chars = new char[length];

      for(int i = 633549248 ^ 633549248; i < length; ++i) {
         int value;
         // A byte is sign-extended when widened to int, so it is masked before its range selects
         // the one-, two- or three-byte form.
         if ((value = (-136407883 ^ -136407990) & bytes[i]) < (-1689056444 ^ -1689056380)) {
            chars[count++] = (char)value;
            if ($assertionsOff) {
               throw null;
            }
         } else if (value < (-1039823764 ^ -1039823732)) {
            chars[count++] = (char)((char)(value & (-1788823598 ^ -1788823603)) << (552179160 ^ 552179166) | (char)(bytes[++i] & (-520652760 ^ -520652777)));
            if ($assertionsOff) {
               throw null;
            }
         } else if (i < length - (819771944 ^ 819771946)) {
            chars[count++] = (char)((char)(value & (-599188883 ^ -599188894)) << (1553495833 ^ 1553495829) | (char)(bytes[++i] & (-196633803 ^ -196633846)) << (2047943537 ^ 2047943543) | (char)(bytes[++i] & (-1191128877 ^ -1191128852)));
         }
         if ($assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 1962066530 ^ 1962066530, count);
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, leave a method that declares none;
    * returning RuntimeException lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
