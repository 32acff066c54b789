/*
 * Caches line-of-sight results per target for its owner until clear is called. Targets seen by the
 * first check go into confirmed, and the others into pending. Later checks answer from those lists
 * without tracing again. The static initializer produces the profiler section name that wraps each
 * real visibility check.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VisibilityTracker {
   private static final long seed = Bootstrap3.create(0x32f0836d06eac1edL ^ 0x242b571b73782e9L, 0xe6dc188750033a82L ^ 0xf3728d9e74c8ea5L, MethodHandles.lookup().lookupClass()).scale(0x7f5357d02603ad8dL ^ 0x7f5325b8c1b4a645L);
   private static final String secret;
   Creature owner;
   /**
    * Lists are searched with contains, which uses equals and takes linear time, so each lookup
    * grows with the number of targets checked since the last clear.
    */
   List confirmed = Lists.newArrayList();
   List pending = Lists.newArrayList();

   // Decrypts the section name with a DES key derived from the seed.
   static {
      try {
         long key = seed ^ (0x9b01fbcea3ba029dL ^ 0x9b018cc99e78ad75L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key bytes are the long's bytes, most significant first. For example,
         // 0x0102030405060708 gives 01 through 08.
         keyBytes[0] = (byte)(key >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         secret = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure escapes class initialization unchecked, so the class cannot be used
         // afterwards.
         throw rethrow(thrown);
      }
   }

   public void clear() {
      this.confirmed.clear();
      this.pending.clear();
   }

   public boolean checkVisible(Entity2 target) {
      long methodKey = seed ^ (0x802e27a7a42411f2L ^ 0x802e4f494edc3ceaL);
      Flags.bGlobalFlag1();
      if (this.confirmed.contains(target)) {
         return true;
      } else {
         if (this.pending.contains(target)) {
            // This constant expression is always false, so targets already found not visible stay
            // not visible until clear.
            return (677142743 == 0 | 677142752 == 0) & (677142743 != 1 | 677142752 != 1);
         } else {
            // Only uncached targets reach the actual trace, and the trace is timed under the
            // secret profiler section.
            this.owner.world.profiler.startSection(secret);
            boolean visible = this.owner.canEntityBeSeen(target);
            this.owner.world.profiler.endSection();

            if (visible) {
               this.confirmed.add(target);
            } else {
               this.pending.add(target);
            }

            return visible;
         }
      }
   }

   public VisibilityTracker(Creature owner) {
      this.owner = owner;
   }

   // Decodes the decrypted bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int charCount = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      // Each lead byte selects a one-, two- or three-byte form and advances index past the bytes
      // it consumes. A three-byte lead without two bytes after it is dropped.
      for(int length = bytes.length; index < length; ++index) {
         int value;
         if ((value = (-67009596 ^ -67009733) & bytes[index]) < (-1983374897 ^ -1983375089)) {
            chars[charCount++] = (char)value;
         } else if (value < (-924174663 ^ -924174759)) {
            chars[charCount++] = (char)((char)((char)(value & (-1284388537 ^ -1284388520)) << (1924171807 ^ 1924171801)) | (char)(bytes[++index] & (1415007192 ^ 1415007207)));
         } else if (index < length - (1731826324 ^ 1731826326)) {
            chars[charCount++] = (char)((char)((char)(value & (434854607 ^ 434854592)) << (1378928020 ^ 1378928024)) | (char)((char)(bytes[++index] & (-391674794 ^ -391674775)) << (1901506411 ^ 1901506413)) | (char)(bytes[++index] & (766117957 ^ 766118010)));
         }
      }

      // The char array was sized to bytes.length because every char uses at least one byte; only
      // the first charCount chars are kept, starting at offset 0 (a number XORed with itself).
      return new String(chars, (int)(1350369403 ^ 1350369403), charCount);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
