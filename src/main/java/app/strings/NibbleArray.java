/*
 * Stores 4096 four-bit values packed two per byte in a 2048-byte array, addressed by coordinates
 * through getIndex or directly by a flat index. A flat index selects byte index >> 1, and its low
 * bit picks the nibble: even indices use the low four bits, odd ones the high four. The getters
 * and setters share this layout through byteIndex and isEvenIndex. The static initializer builds
 * LENGTH_ERROR_PREFIX with a DES cipher and decodeUtf8, which the array-taking constructor uses to
 * report a wrong array length.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NibbleArray {
   /**
    * Holds two nibbles per byte. getData returns this same array, so writes through it change the
    * stored nibbles.
    */
   private final byte[] data;
   /**
    * Text placed before the rejected length in the constructor's IllegalArgumentException; set
    * once by the static initializer.
    */
   private static final String LENGTH_ERROR_PREFIX;
   // Class-specific key computed once at load time.
   private static final long KEY = Bootstrap3.create(0x97a9ff8245fbdb12L ^ 0x1bd9ccdd36517d9cL,
         0x93b3f1e36cc7bd32L ^ 0xd6c75af52fc0d69aL, MethodHandles.lookup().lookupClass())
         .mix(0x473473801691f8abL ^ 0x4734c92a19d0cb81L);
   private static boolean assertionsOff;

   static {
      // Fills the DES key bytes from a seed derived from KEY, runs a DES/CBC/PKCS5Padding cipher
      // over the ISO-8859-1 bytes of a literal, then turns the output into text with decodeUtf8
      // and interns it.
      try {
         long seed = KEY ^ (0x11e0eadf68ab3aefL ^ 0x11e0c50d531f03a0L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 1340011244 ^ 1340011246);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1044028467 ^ 1044028475)];
         keyBytes[(int) ((long) 1883737040 ^ 1883737040)] = (byte) (int) (seed >>> (int) ((long) 1950931392 ^ 1950931448));
         int i = (int) ((long) -1384252732 ^ -1384252731);
         while (i < (int) ((long) -69420530 ^ -69420538)) {
            keyBytes[i] = (byte) (int) (seed << i * (int) ((long) 1080035040 ^ 1080035048)
                  >>> (int) ((long) -1809844783 ^ -1809844759));
            i++;
            if (assertionsOff) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -257390190 ^ -257390182)]));
         int unused = (int) ((long) 369284481 ^ -369284482);
         if (assertionsOff) {
            throw null;
         }
         String message = decodeUtf8(cipher.doFinal(""
               .getBytes("ISO-8859-1"))).intern();
         if (assertionsOff) {
            throw null;
         }
         LENGTH_ERROR_PREFIX = message;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable t) {
         // A checked exception from the cipher or charset lookup is rethrown undeclared through
         // sneakyThrow; escaping a static initializer, it makes class initialization fail.
         throw sneakyThrow(t);
      }
   }

   private static IllegalArgumentException passThrough(IllegalArgumentException e) {
      return e;
   }

   public int getNibble(int x, int y, int z) {
      // Example: (x=3, y=1, z=2) gives index 256 | 32 | 3 = 291, which is odd, so the value is the
      // high nibble of byte 145.
      return this.getNibbleAt(this.getIndex(x, y, z));
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the original throwable propagates unwrapped; the
      // RuntimeException return type only lets callers write `throw sneakyThrow(t)`.
      throw (T) thrown;
   }

   public void setNibbleAt(int index, int value) {
      long key = KEY ^ (0x187e5537b24c1af9L ^ 0x187e3f5579830afcL);
      int flag = Flags.controlState();
      int offset = this.byteIndex(index);
      NibbleArray target;
      label1: {
         label2: {
            try {
               target = this;
               // A nonzero controlState() jumps straight to the odd-index write, whatever the
               // parity of index.
               if (flag != 0) {
                  break label1;
               }

               if (!target.isEvenIndex(index)) {
                  break label2;
               }

               if (assertionsOff) {
                  throw null;
               }

               // Even index: keeps the high nibble (mask 0xF0) and stores value & 15 in the low
               // nibble; higher bits of value are dropped.
               this.data[offset] = (byte) (this.data[offset] & (int) ((long) -1382305008 ^ -1382304800)
                     | value & (int) ((long) 554689280 ^ 554689295));
               if (flag == 0) {
                  return;
               }

               if (assertionsOff) {
                  throw null;
               }
            } catch (IllegalArgumentException e) {
               throw passThrough(e);
            }
         }

         target = this;
         if (assertionsOff) {
            throw null;
         }
      }

      // Odd index: keeps the low nibble (mask 0x0F) and stores value & 15 shifted left 4. Example:
      // index 291 with value 9 sets bits 4 to 7 of byte 145 to 1001.
      target.data[offset] = (byte) (this.data[offset] & (int) ((long) 405702876 ^ 405702867)
            | (value & (int) ((long) -1421065809 ^ -1421065824)) << (int) ((long) 1722652706 ^ 1722652710));
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeUtf8(byte[] bytes) {
      int count = (int) ((long) -1721681709 ^ -1721681709);
      int length = bytes.length;
      // Each char uses at least one byte, so the byte count bounds the char count; only the first
      // count chars end up in the string.
      char[] chars = new char[length];
      int pos = (int) ((long) 380036914 ^ 380036914);

      while (pos < length) {
         // The & 255 undoes Java's signed byte. Values below 192 become one char each, so bytes
         // 0x80 to 0xBF pass through unchanged.
         int b = (int) ((long) 1810648363 ^ 1810648532) & bytes[pos];
         if (b < (int) ((long) -732520737 ^ -732520929)) {
            chars[count++] = (char) b;
            if (assertionsOff) {
               throw null;
            }
         } else if (b < (int) ((long) 818099011 ^ 818099107)) {
            // Lead bytes 192 to 223 give their low 5 bits << 6 joined with the next byte's low 6
            // bits: 0xC3 0xA9 gives 0xC0 | 0x29 = 0xE9. If such a byte is last, reading bytes[pos]
            // throws ArrayIndexOutOfBoundsException.
            char high = (char) ((char) (b & (int) ((long) -428773018 ^ -428772999))
                  << (int) ((long) -1680242929 ^ -1680242935));
            pos++;
            char c = (char) (high | (char) (bytes[pos] & (int) ((long) -1522904341 ^ -1522904364)));
            chars[count++] = c;
            if (assertionsOff) {
               throw null;
            }
         } else if (pos < length - (int) ((long) 190647112 ^ 190647114)) {
            // Bytes from 224 up take the three-byte form (4 bits << 12, 6 bits << 6, 6 bits) only
            // when two more bytes follow; otherwise the byte is skipped and adds no char.
            char high = (char) ((char) (b & (int) ((long) -850677821 ^ -850677812))
                  << (int) ((long) -684246356 ^ -684246368));
            pos++;
            char middle = (char) (high | (char) (bytes[pos] & (int) ((long) 570744704 ^ 570744767))
                  << (int) ((long) -1394441856 ^ -1394441850));
            pos++;
            char c = (char) (middle | (char) (bytes[pos] & (int) ((long) 1251634773 ^ 1251634794)));
            chars[count++] = c;
         }

         pos++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) -413763335 ^ -413763335), count);
   }

   public int getNibbleAt(int index) {
      long key = KEY ^ (0x883b68e3675a7f13L ^ 0x883b282848eddf65L);
      int flag = Flags.controlState();
      int offset = this.byteIndex(index);
      int value;
      label1: {
         label2: {
            try {
               value = this.isEvenIndex(index) ? 1 : 0;
               // A nonzero controlState() skips the byte read and returns the parity flag itself,
               // 1 for even and 0 for odd.
               if (flag != 0) {
                  break label1;
               }

               if (value == 0) {
                  break label2;
               }

               if (assertionsOff) {
                  throw null;
               }

               // Even index: the low nibble of the byte.
               int result = this.data[offset] & (int) ((long) 271418056 ^ 271418055);
               if (assertionsOff) {
                  throw null;
               }

               return result;
            } catch (IllegalArgumentException e) {
               throw passThrough(e);
            }
         }

         // Odd index: the shift brings the high nibble down; any sign extension from a negative
         // byte is cut off by the & 15 below.
         value = this.data[offset] >> (int) ((long) -774313473 ^ -774313477);
      }

      return value & (int) ((long) -31831704 ^ -31831705);
   }

   public byte[] getData() {
      return this.data;
   }

   private boolean isEvenIndex(int index) {
      long key = KEY ^ (0x49292dc481dfcccbL ^ 0x49297901baf6053bL);
      int result;
      try {
         // Low bit 0 means even, which selects the low nibble of the shared byte.
         if ((index & (int) ((long) 888201129 ^ 888201128)) == 0) {
            result = (int) ((long) -1699263251 ^ -1699263252);
            if (assertionsOff) {
               throw null;
            }

            return result != 0;
         }
      } catch (IllegalArgumentException e) {
         throw passThrough(e);
      }

      result = (int) ((long) 220501910 ^ 220501910);
      return result != 0;
   }

   private int getIndex(int x, int y, int z) {
      // Puts x in bits 0-3, z in bits 4-7 and y from bit 8 up, so coordinates 0-15 map onto
      // 0-4095. The parts are ORed, so an x or z outside 0-15 spills into the other fields.
      return y << (int) ((long) 899491653 ^ 899491661) | z << (int) ((long) 926048716 ^ 926048712) | x;
   }

   private int byteIndex(int index) {
      // Two nibbles share a byte, so index 291 maps to byte 145.
      return index >> (int) ((long) 876294482 ^ 876294483);
   }

   public void setNibble(int x, int y, int z, int value) {
      this.setNibbleAt(this.getIndex(x, y, z), value);
   }

   public NibbleArray() {
      // 2048 bytes hold 4096 nibbles, matching the 0-4095 range getIndex produces.
      this.data = new byte[(int) ((long) 915333428 ^ 915335476)];
   }

   public NibbleArray(byte[] data) {
      long key = KEY ^ (0x702f699e97ce3ae5L ^ 0x702f7b27f194317bL);
      // The field is assigned before the check. Any length other than 2048 throws
      // IllegalArgumentException with LENGTH_ERROR_PREFIX followed by the actual length.
      this.data = data;
      if (data.length != (int) ((long) -1882767993 ^ -1882770041)) {
         throw new IllegalArgumentException(LENGTH_ERROR_PREFIX + data.length);
      }
   }
}
