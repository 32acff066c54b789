/*
 * Lets a creature choose and keep an attack target. findTarget searches the world around the mob
 * within its follow range for entities of targetClass that pass TargetPredicate, sorts them with
 * targetSorter and stores the first. start then hands that entity to the mob, so findTarget has to
 * succeed before start is called. canContinue keeps the current attack target only while it is
 * alive, within range and, for a ServerPlayer, not reported as moving by its controller. A static
 * initializer decrypts the warning text that the constructor logs for Mob instances.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NearestTargetGoal3 extends Goal2 {
   private Class targetClass;
   /**
    * Set only by a successful findTarget. It stays null until then, and start would pass that null
    * to the mob.
    */
   private LivingEntity target;
   private static final Logger logger = LogManager.getLogger();
   private Creature mob;
   private final Predicate targetPredicate;
   /**
    * Assigned once, in the static initializer below. It is logged when the goal is built for a
    * Mob.
    */
   private static final String warning;
   private static final long key = Bootstrap3.create(
           0xdead4def7d0c4db3L ^ 0xe25b634956604055L,
           0xb403d01c06edb5a7L ^ 0xf77e87d89fa0607L,
           MethodHandles.lookup().lookupClass()
   ).scale(0x21922e176f47b512L ^ 0x2192c6b353a04c57L);
   public static boolean assertionsDisabled;
   private final DistanceComparator targetSorter;

   @Override
   public void start() {
      this.mob.setAttackTarget(this.target);
      super.start();
   }

   @Override
   public void clearTarget() {
      // Passing null clears the mob's attack target.
      this.mob.setAttackTarget((LivingEntity)null);
      super.start();
   }

   public NearestTargetGoal3(Creature mob, Class targetClass) {
      super();
      this.mob = mob;
      this.targetClass = targetClass;
      if (mob instanceof Mob) {
         logger.warn(warning);
      }

      // The predicate keeps a reference to this goal and reads the follow range and mob through it
      // at filter time.
      this.targetPredicate = new TargetPredicate(this);
      this.targetSorter = new DistanceComparator(mob);
   }

   protected double getFollowRange() {
      long seed = key ^ (0x1c46ae00688aa333L ^ 0x1c46bbf87735cd61L);
      IAttributeInstance attribute = this.mob.getEntityAttribute(Attributes3.followRange);
      // When the mob has no follow-range attribute instance, a range of 16 is used.
      return attribute == null?16.0D:attribute.getValue();
   }

   @Override
   public boolean canContinue() {
      long seed = key ^ (0xed6a2eb157d57ad4L ^ 0xed6a32dd660f4ec7L);
      LivingEntity owner = this.mob.getAttackTarget();
      if(owner == null) {
         return false;
      } else if(!owner.isAlive()) {
         return false;
      } else {
         double range = this.getFollowRange();
         // Squared values are compared to avoid a square root. For example, a range of 16 drops
         // any target more than 256 squared units away.
         if(this.mob.getDistanceSqToEntity(owner) > range * range) {
            return false;
         } else {
            if(owner instanceof ServerPlayer && ((ServerPlayer)owner).gameModeController.isMoving()) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public boolean findTarget() {
      long seed = key ^ (0x3b6f0def4aacdbdL ^ 0x3b6ce3ec261ff0fL);
      double range = this.getFollowRange();
      // The search box grows by the range on x and z but only by 4 on y. TargetPredicate then
      // applies the exact distance limit to each candidate.
      List candidates = this.mob.world.getEntitiesOfType(this.targetClass, this.mob.getBoundingBox().inflate(range, 4.0D, range), this.targetPredicate);
      Collections.sort(candidates, this.targetSorter);
      if(candidates.isEmpty()) {
         return false;
      } else {
         // The stored target is the first candidate in the order imposed by targetSorter.
         this.target = (LivingEntity)candidates.get(0);
         return true;
      }
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars. The output can be shorter than the
    * input, so only the first count chars form the string. For example, 0xC3 0xA9 gives (3 << 6) |
    * 0x29 = 233. A three-byte lead byte is skipped when fewer than two bytes follow it.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];

      for(int index = 0; index < chars.length; ++index) {
         int value;
         if((value = bytes[index] & 255) < 128) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            chars[count++] = (char)((value & 31) << 6 | bytes[++index] & 63);
         } else if(index < chars.length - 2) {
            chars[count++] = (char)((value & 15) << 12 | (bytes[++index] & 63) << 6 | bytes[++index] & 63);
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Package-level access to the mob, used by TargetPredicate.
    */
   static Creature getMob(NearestTargetGoal3 goal) {
      return goal.mob;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // DES in CBC mode with an all-zero IV decrypts the warning text, which is then decoded and
      // interned. Any failure is rethrown as is, which makes initialization of this class fail.
      try {
         long seed = key ^ (0x1828e563f64f7ea6L ^ 0x1828c8f042b4ced7L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are the derived seed, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         for(int i = 1; i < 8; ++i) {
            // Shifting left by i bytes and then right by 56 isolates byte i. With i = 1, bits 55
            // to 48 of seed end up in keyBytes[1].
            keyBytes[i] = (byte)(seed << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         warning = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }
}
