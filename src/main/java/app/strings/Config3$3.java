/*
 * Callable that reports the scaled layout of a ScaledResolution together with both font renderers
 * from the owner's state. Its static initializer runs once at class load: it turns the Bootstrap3
 * value in key into DES key bytes, decrypts an embedded byte string in CBC mode and decodes the
 * plaintext as modified UTF-8 into format. call then reads width, height and scale from stats and
 * both renderers through Config3.getState, and passes them to String.format in one fixed order.
 * The pattern and that order must stay in step.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Config3$3 implements Callable {
   /**
    * Declared before the static block, so it already holds its Bootstrap3 result when that block
    * derives the DES key from it.
    */
   private static final long key = Bootstrap3.bootstrap(
         0x6e0cf74777331fbL ^ 0x8fb827d3db6f4414L,
         0x8f20b4ab644ed07cL ^ 0x890f79c6cda16652L,
         MethodHandles.lookup().lookupClass()
      )
      .scale(0xa7832f51feb1293eL ^ 0xa783f92bba1d3113L);
   private static boolean assertionsOff;
   private static final String format;
   /**
    * Captured at construction, so width, height and scale come from this one ScaledResolution on
    * every call.
    */
   final ScaledResolution stats;
   final Config3 owner;

   // Decrypts the format string with a DES key derived from the class key.
   static {
      try {
         long localKey = key ^ (0xe06fc7392fc299c9L ^ 0xe06ffd7cc5faa938L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1421070917 ^ 1421070919);
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-1772460282 ^ -1772460274)];
         // The first key byte comes from the high end of localKey through an unsigned right shift.
         keyBytes[(int)((long)837312475 ^ 837312475)] = (byte)((int)(localKey >>> (int)((long)-151823714 ^ -151823706)));
         int index = (int)((long)1061968611 ^ 1061968610);

         // Each remaining byte is cut from localKey by a left shift that grows with index and then
         // an unsigned right shift, so each slot takes a different byte of the long.
         while (index < (int)((long)-174215524 ^ -174215532)) {
            keyBytes[index] = (byte)((int)(localKey << index * (int)((long)-444855259 ^ -444855251)
                  >>> (int)((long)-1256982701 ^ -1256982677)));
            index++;
            if (assertionsOff) {
               throw null;
            }
         }

         // DESKeySpec uses only the first eight bytes and throws if the array is shorter.
         DESKeySpec ks = new DESKeySpec(keyBytes);
         AlgorithmParameterSpec ps = new IvParameterSpec(new byte[(int)((long)-206787672 ^ -206787680)]);
         cipher.init(mode, skf.generateSecret(ks), ps);
         int unusedFlag = (int)((long)-1340132661 ^ 1340132660);
         if (assertionsOff) {
            throw null;
         }

         // Each char of the ISO-8859-1 string maps to one byte, so the cipher input is the
         // embedded bytes unchanged.
         byte[] embedded = cipher.doFinal("".getBytes("ISO-8859-1"));
         String formatString = decodeString(embedded).intern();
         if (assertionsOff) {
            throw null;
         }

         format = formatString;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions from cipher setup escape the static block, where the
         // JVM wraps them in ExceptionInInitializerError and the class fails to load.
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeString(byte[] b) {
      int i = (int)((long)1665714582 ^ 1665714582);
      int s = b.length;
      // Each byte sequence produces at most one char, so the byte count is an upper bound on the
      // chars needed.
      char[] c = new char[s];
      int j = (int)((long)30204173 ^ 30204173);

      while (j < s) {
         int byteMask = (int)((long)-125579120 ^ -125579153);
         // Masking removes sign extension so the byte compares as an unsigned value against the
         // lead-byte ranges.
         int value = byteMask & b[j];
         if (value < (int)((long)535642439 ^ 535642503)) {
            c[i++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (int)((long)861350285 ^ 861350253)) {
            c[i++] = (char)(((char)(value & (int)((long)1579451865 ^ 1579451846)) << (int)((long)1891180181 ^ 1891180179))
               | (char)(b[++j] & (int)((long)-2001685043 ^ -2001685006)));
            if (assertionsOff) {
               throw null;
            }
         } else if (j < s - (int)((long)-784845608 ^ -784845606)) {
            c[i++] = (char)(
               ((char)(((char)(value & (int)((long)-191620224 ^ -191620209))) << (int)((long)382640240 ^ 382640252))
                     | ((char)(b[++j] & (int)((long)-1192817130 ^ -1192817111))) << (int)((long)-404403363 ^ -404403365))
                  | ((char)(b[++j] & (int)((long)-1859942514 ^ -1859942479)))
            );
         }

         // Continuation bytes were consumed with ++j inside the branches, so one more step lands
         // on the next lead byte.
         j++;
         if (assertionsOff) {
            throw null;
         }
      }

      // The string is cut to the i chars actually written.
      return new String(c, (int)((long)1889472571 ^ 1889472571), i);
   }

   // Formats the layout dimensions, both font renderers and the scale.
   @Override
   public String call() {
      long localKey = key ^ (0x76057ff3b5132af5L ^ 0x76057756124ed52cL);
      String formatString = format;
      int position = (int)((long)436581916 ^ 436581913);
      Object[] args = new Object[position];
      position = (int)((long)2036934682 ^ 2036934682);
      // Argument positions must line up with the specifiers of the decrypted pattern, in this
      // order.
      args[position] = this.stats.getWidth();
      position = (int)((long)2069699191 ^ 2069699190);
      args[position] = this.stats.getHeight();
      position = (int)((long)-1076361006 ^ -1076361008);
      // Both renderers are fetched through Config3.getState on each call, so the report reflects
      // the owner's state at that moment.
      args[position] = Config3.getState(this.owner).fontRenderer;
      position = (int)((long)-103959812 ^ -103959809);
      args[position] = Config3.getState(this.owner).unicodeFontRenderer;
      position = (int)((long)-99681505 ^ -99681509);
      args[position] = this.stats.getScale();
      return String.format(formatString, args);
   }

   Config3$3(Config3 owner, ScaledResolution stats) {
      this.owner = owner;
      this.stats = stats;
   }

   /**
    * T is inferred as an unchecked type at the call site, so any Throwable passes through
    * undeclared; returning RuntimeException lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }
}
