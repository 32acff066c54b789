/*
 * Callable that builds one text line from a slot index, a slot count and the live mouse position.
 * The static initializer runs once at class load: it derives a DES key from the Bootstrap3 value
 * in key, decrypts an embedded byte string in CBC mode, decodes the result as modified UTF-8 and
 * stores it in format. Each call then fills an argument array in a fixed order and passes it to
 * String.format. The format pattern must therefore accept the four values call stores, in that
 * order.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Mouse;

class Config3$2 implements Callable {
   private static final String format;
   final int slotIndex;
   final int slotCount;
   private static boolean assertionsOff;
   /**
    * Static initializers run in textual order, so this value is set before the static block below
    * reads it to build the DES key.
    */
   private static final long key = Bootstrap3.bootstrap(
         0x44523a1b7542f0a4L ^ 0xf1da66c3be807fceL,
         0x36d03503c95ba423L ^ 0x602e5e31518cafc3L,
         MethodHandles.lookup().lookupClass()
      )
      .scale(0xc8079372ba182010L ^ 0xc807bb8bafb7026eL);
   final Config3 owner;

   // Decrypts the format string with a DES key derived from the class key.
   static {
      try {
         long localKey = key ^ (0x7c23b27193d2b81fL ^ 0x7c23e7d43e16ee0eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-1585999637 ^ -1585999639);
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)1713372301 ^ 1713372293)];
         // Slot zero takes a byte from the top of localKey through an unsigned right shift.
         keyBytes[(int)((long)1633959368 ^ 1633959368)] = (byte)((int)(localKey >>> (int)((long)-1299208537 ^ -1299208545)));
         int index = (int)((long)2145029331 ^ 2145029330);

         // Each later slot shifts localKey left by a multiple of index and then unsigned-right, so
         // each slot takes a different byte of the long.
         while (index < (int)((long)658398030 ^ 658398022)) {
            keyBytes[index] = (byte)((int)(localKey << index * (int)((long)1252472759 ^ 1252472767)
                  >>> (int)((long)-26122825 ^ -26122865)));
            index++;
            if (assertionsOff) {
               throw null;
            }
         }

         // DESKeySpec reads the first eight bytes of the array and throws if fewer are present.
         DESKeySpec ks = new DESKeySpec(keyBytes);
         AlgorithmParameterSpec ps = new IvParameterSpec(new byte[(int)((long)-495239434 ^ -495239426)]);
         cipher.init(mode, skf.generateSecret(ks), ps);
         int unusedFlag = (int)((long)-1547231651 ^ 1547231650);
         if (assertionsOff) {
            throw null;
         }

         // ISO-8859-1 maps each char to exactly one byte, so the string's chars reach the cipher
         // as raw bytes with no charset change.
         byte[] embedded = cipher.doFinal("".getBytes("ISO-8859-1"));
         // Interning makes equal decoded strings share one instance.
         String formatString = decodeString(embedded).intern();
         if (assertionsOff) {
            throw null;
         }

         format = formatString;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Checked cipher exceptions leave through rethrow without being declared, and the JVM
         // wraps any non-Error throwable from a static initializer in ExceptionInInitializerError,
         // so the class then cannot be used.
         throw rethrow(thrown);
      }
   }

   /**
    * The three values are final and captured once, so every later call formats the same slot index
    * and count.
    */
   Config3$2(Config3 owner, int slotIndex, int slotCount) {
      this.owner = owner;
      this.slotIndex = slotIndex;
      this.slotCount = slotCount;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeString(byte[] b) {
      // i counts chars written, while j walks the bytes; c is sized to the byte count because each
      // byte sequence yields at most one char.
      int i = (int)((long)-1244569827 ^ -1244569827);
      int s = b.length;
      char[] c = new char[s];
      int j = (int)((long)-2045449255 ^ -2045449255);

      while (j < s) {
         int byteMask = (int)((long)-2067223922 ^ -2067223951);
         // The mask turns the signed byte into a non-negative value, so the range tests below
         // select the one-, two- or three-byte form by the lead byte.
         int value = byteMask & b[j];
         if (value < (int)((long)-1267757377 ^ -1267757441)) {
            c[i++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (int)((long)242680677 ^ 242680709)) {
            c[i++] = (char)(((char)(value & (int)((long)-1402988750 ^ -1402988755)) << (int)((long)171445640 ^ 171445646)) | (char)(b[++j] & (int)((long)-1140603057 ^ -1140603024)));
            if (assertionsOff) {
               throw null;
            }
         } else if (j < s - (int)((long)564848220 ^ 564848222)) {
            c[i++] = (char)(
               ((char)(((char)(value & (int)((long)-837565056 ^ -837565041))) << (int)((long)-295237970 ^ -295237982))
                     | ((char)(b[++j] & (int)((long)1320726338 ^ 1320726397))) << (int)((long)971779880 ^ 971779886))
                  | ((char)(b[++j] & (int)((long)-446518722 ^ -446518783)))
            );
         }

         // The multi-byte branches already advanced j past their continuation bytes with ++j, so
         // this step moves to the next lead byte.
         j++;
         if (assertionsOff) {
            throw null;
         }
      }

      // Only the first i chars are used, because multi-byte sequences leave the tail of c
      // unfilled.
      return new String(c, (int)((long)-1087092579 ^ -1087092579), i);
   }

   // Formats the slot details together with the current mouse position.
   @Override
   public String call() {
      long localKey = key ^ (0x8b28669b7d3810fcL ^ 0x8b281aea5d11e4e2L);
      String formatString = format;
      int position = (int)((long)378484803 ^ 378484807);
      Object[] args = new Object[position];
      position = (int)((long)-780591264 ^ -780591264);
      // The order of these positions must match the order of the format pattern's specifiers.
      args[position] = this.slotIndex;
      position = (int)((long)-444669773 ^ -444669774);
      args[position] = this.slotCount;
      position = (int)((long)-1204396819 ^ -1204396817);
      // Mouse.getX and Mouse.getY are read on each call, so the output shows the pointer position
      // when call runs, not when the object was built.
      args[position] = Mouse.getX();
      position = (int)((long)809783574 ^ 809783573);
      args[position] = Mouse.getY();
      return String.format(formatString, args);
   }

   /**
    * At the call site T is inferred as an unchecked type, so a checked Throwable passes without a
    * throws clause; the return type lets callers write throw rethrow(t), which tells the compiler
    * the block ends there.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }
}
