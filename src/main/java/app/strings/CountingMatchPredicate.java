/*
 * Tests an entity against a map of scoreboard objective names to integer bounds, for use as a
 * Guava predicate. For each entry, matches resolves the objective from world 0's scoreboard, picks
 * the entity's score holder name and compares the stored score with the bound. The class's static
 * initializer must set suffix before any entry is checked, because the key parsing in matches
 * depends on it. The first entry that fails ends the check with false.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class CountingMatchPredicate implements Predicate {
   private static final String suffix;
   /**
    * Keys are objective names, optionally ending in suffix; values are Integer bounds, unboxed per
    * entry in matches.
    */
   final Map thresholds;
   private static final long key = Bootstrap3.create(0xcf3f4354e9e8162dL ^ 0x91437a34ff81ecedL, 0x6ad48421d1f47424L ^ 0x46a7a77ea7d99a8eL, MethodHandles.lookup().lookupClass()).scale(0xd64c0bc52f3b43d0L ^ 0xd64c92344156c3a0L);
   private static boolean assertionsOff;

   @Override
   public boolean apply(Object entity) {
      // Casts to Entity2, so an argument of another type throws ClassCastException instead of
      // returning false.
      return this.matches((Entity2)entity);
   }

   CountingMatchPredicate(Map thresholds) {
      this.thresholds = thresholds;
   }

   /**
    * Returns false at the first failing entry and true only after every entry passes, so an empty
    * map matches every entity.
    */
   public boolean matches(Entity2 entity) {
      long seed = key ^ (0xb7d7af5a5e088e37L ^ 0xb7d780498c5367b5L);
      GraphRegistry scoreboard = Server.getInstance().getWorld(0).getScoreboard();
      Iterator iterator = this.thresholds.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         String objectiveName = (String)entry.getKey();
         boolean lowerBound = false;

         try {
            // a key with the suffix holds a lower bound, any other key an upper bound
            if (objectiveName.endsWith(suffix) && objectiveName.length() > 4) {
               lowerBound = true;
               // Removes the last four characters; the length check above keeps a key of four or
               // fewer characters whole and treats it as an upper bound.
               objectiveName = objectiveName.substring(0, objectiveName.length() - 4);
            }
         } catch (PayloadException e) {
            throw wrap(e);
         }

         // An objective missing from the scoreboard fails the match instead of skipping the entry.
         ProgressEntry objective = scoreboard.getNode(objectiveName);
         if (objective == null) {
            return false;
         }

         String holder;
         try {
            // Players are looked up by name, other entities by the string form of their custom
            // name.
            if (entity instanceof ServerPlayer) {
               holder = entity.getName();
            } else {
               holder = entity.getCustomName().toString();
            }
         } catch (PayloadException e) {
            throw wrap(e);
         }

         // Checked before getOrCreateLink so that an entity with no score fails rather than
         // getting a new score entry.
         if (!scoreboard.hasLink(holder, objective)) {
            return false;
         }

         int score = scoreboard.getOrCreateLink(holder, objective).getCriterion();
         int threshold = (Integer)entry.getValue();

         try {
            // Both bounds are inclusive: with threshold 5, a lower bound rejects a score of 4 and
            // accepts 5; an upper bound rejects 6 and accepts 5.
            if (lowerBound ? score < threshold : score > threshold) {
               return false;
            }
         } catch (PayloadException e) {
            throw wrap(e);
         }
      }

      return true;
   }

   /**
    * Returns its argument unchanged; callers throw the result.
    */
   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }

   static {
      try {
         // Derives suffix: the seed gives an 8-byte DES key, a zero IV is used for CBC decryption,
         // and the plaintext goes through decodeChars before it is interned. Any failure is
         // rethrown unchecked, so the class fails to initialize.
         long seed = key ^ (0xcadff5ae29c89971L ^ 0xcadfae7019921413L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int index = 1;

         while (index < 8) {
            // Takes bytes from the most significant end: at index 1 the shift by 8 then 56 keeps
            // bits 55 to 48 of seed.
            keyBytes[index] = (byte)((int)(seed << index * 8 >>> 56));
            index++;
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         byte[] plain = cipher.doFinal("".getBytes("ISO-8859-1"));
         suffix = decodeChars(plain).intern();
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Decodes one char per lead byte: below 192 the byte itself, 192 to 223 a two-byte form with 5
    * plus 6 bits, otherwise a three-byte form with 4, 6 and 6 bits. For example, bytes 0xC3 0xA9
    * give (3 << 6) | 41 = 233.
    */
   private static String decodeChars(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)((char)(bytes[index] & 63) << 6);
            char combined = (char)(high | middle);
            index++;
            chars[count++] = (char)(combined | (char)(bytes[index] & 63));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast to T lets a checked Throwable propagate without a throws clause; the
    * RuntimeException return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
