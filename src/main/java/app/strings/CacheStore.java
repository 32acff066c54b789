/*
 * Supplies a save handler whose only real answer is the world name; every other lookup returns
 * null and every write, flush and close does nothing. The name is computed once in the static
 * initializer: a byte array is decrypted with DES in CBC mode, keyed from a long derived from the
 * class key, then decoded by decodeUtf8 and interned. Any failure there is rethrown unchanged
 * through sneakyThrow, so class initialization fails.
 */
package app.strings;

import java.io.File;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CacheStore implements WorldSaveHandler {
   private static final String worldName;
   /**
    * Declared before the static block, and static initializers run in textual order, so this key
    * is already set when the block derives the DES key from it.
    */
   private static final long key = Bootstrap3.create(0x5fbb6aa99e2d23fL ^ 0x30c3271abce69d57L, 0x77fc3abc1e0dcf70L ^ 0xe9b5d82e1f9f68f2L, MethodHandles.lookup().lookupClass()).derive(0xfba16eccaf891689L ^ 0xfba1ec76630e430eL);
   public static boolean assertionsDisabled;

   @Override
   public File getWorldDirectory() {
      return null;
   }

   @Override
   public ResourceProvider getResources() {
      return null;
   }

   @Override
   public String getWorldName() {
      long derivedKey = key ^ (0x33060be1d9aae010L ^ 0x3306435d3adf1063L);
      return worldName;
   }

   @Override
   public void writeEntry(EntryValue info, CompoundTag tag) {
   }

   @Override
   public void setEntry(EntryValue info) {
   }

   @Override
   public Backend open(WorldRenderer renderer) {
      return null;
   }

   @Override
   public void close() throws SecretException {
   }

   // decodes one-, two- and three-byte sequences; bytes below 0xC0 map straight to a char
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each char consumes at least one byte, so the byte count bounds the output; count tracks
      // how many chars were actually written.
      char[] chars = new char[length];

      for (int index = 0; index < length; index++) {
         int value = 0xFF & bytes[index];
         if (value < 0xC0) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            // A two-byte sequence joins five bits from the lead byte with six from the next, e.g.
            // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   public void flush() {
   }

   @Override
   public File getFile(String name) {
      return null;
   }

   @Override
   public EntryValue getEntry() {
      return null;
   }

   static {
      try {
         long derivedKey = key ^ (0x35674d1368c2fb26L ^ 0x3567252ee2e80d14L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The eight key bytes are taken big-endian: byte 0 is the top eight bits, and the loop
         // shifts byte i to the top and keeps it, so for i = 1 a left shift of 8 followed by an
         // unsigned shift of 56 isolates bits 55 to 48.
         keyBytes[0] = (byte) (derivedKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
         }

         // The IV is eight zero bytes, so decryption depends only on the key bytes and the
         // ciphertext.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         worldName = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is unchecked and erased, so any Throwable leaves undeclared; the
    * RuntimeException return type lets callers write throw sneakyThrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
