/*
 * Makes an animal look for a nearby mate of its own class, walk to it and, after a wait, produce a
 * child along with heart particles and optional rewards. findTarget picks the closest qualifying
 * mate and stores it in mate. tick then steers toward that mate on each call, counts breedTimer
 * and calls breed once the timer has reached 60 and the pair are within 3 blocks. canContinue ends
 * the goal when the mate dies or stops qualifying, or when the timer reaches 60, and clearTarget
 * drops the mate and resets the timer. The static block fills gameRuleName, which breed reads to
 * decide on its last spawn.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BreedAnimalGoal extends Goal2 {
   private static final String gameRuleName;
   double speed;
   private Animal3 mate;
   /**
    * Combined with a constant in the static block to give the 64-bit DES key. Static initializers
    * run in text order, so this field is set before that block reads it.
    */
   private static final long keyMask = Bootstrap3.forClass(0x36a0bffc7ff29d4fL ^ 0xd5725e45bed5198bL,
           0xf99aed370b00791eL ^ 0x9ed694541c0513eL, MethodHandles.lookup().lookupClass())
           .derive(0x56084237ff0eb7f2L ^ 0x56086c80d064b4f2L);
   /**
    * Counts tick calls since the current mate was chosen, and only clearTarget resets it.
    */
   int breedTimer;
   private Animal3 animal;
   /**
    * When true, every check on it throws a NullPointerException through throw null.
    */
   public static boolean disabled;
   World world;

   // Derives the DES key from keyMask and decrypts gameRuleName.
   static {
      try {
         long key = keyMask ^ (0x1aa82d1e2ac36546L ^ 0x1aa824dc5e503f0eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = Cipher.DECRYPT_MODE;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // The key is split big-endian: byte 0 takes bits 63 to 56, and byte i takes key << 8*i
         // >>> 56, so for i = 1 the second-highest byte is moved to the top and then shifted down.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            index++;
            if (disabled) {
               throw null;
            }
         }
         cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (disabled) {
            throw null;
         }
         // The decrypted bytes are turned into text by getString and interned before being stored.
         String value = getString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (disabled) {
            throw null;
         }
         gameRuleName = value;
         if (disabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets a checked exception leave the initializer without being wrapped. The throw
         // in front tells the compiler that the block cannot complete here, which keeps
         // gameRuleName definitely assigned.
         throw rethrow(thrown);
      }
   }

   @Override
   public void tick() {
      // The look and the path are refreshed on every call, using the speed given to the
      // constructor, so a moving mate is still followed.
      this.animal.getLookHelper().lookAt(this.mate, 10.0F, this.animal.getVerticalFaceSpeed());
      this.animal.getNavigator().setPathToEntity(this.mate, this.speed);
      ++this.breedTimer;
      // The timer is incremented before this test, so breed can first run on the 60th call, and
      // only when the squared distance is under 9, that is, within 3 blocks.
      if (this.breedTimer < 60) {
         return;
      }
      if (!(this.animal.getDistanceSqToEntity(this.mate) < 9.0D)) {
         return;
      }
      if (disabled) {
         throw null;
      }
      this.breed();
      if (disabled) {
         throw null;
      }
   }

   /**
    * Caches the animal's world for the mate search and for spawning. The value 3 is handed to
    * Goal2 through setPriority.
    */
   public BreedAnimalGoal(Animal3 animal, double speed) {
      this.animal = animal;
      this.world = animal.world;
      this.speed = speed;
      this.setPriority(3);
   }

   @Override
   public boolean findTarget() {
      // No mate is searched for unless the animal itself returns true from isInvulnerable().
      if (!this.animal.isInvulnerable()) {
         return false;
      } else {
         this.mate = this.findMate();
         if (this.mate != null) {
            if (disabled) {
               throw null;
            }
            return true;
         }
         return false;
      }
   }

   @Override
   public boolean canContinue() {
      // The goal ends when the mate is dead, when the mate no longer returns true from
      // isInvulnerable(), or once 60 ticks have been counted.
      if (this.mate.isAlive()) {
         if (!this.mate.isInvulnerable()) {
            return false;
         } else {
            if (disabled) {
               throw null;
            }
            if (this.breedTimer >= 60) {
               return false;
            }
            if (disabled) {
               throw null;
            }
            return true;
         }
      } else {
         return false;
      }
   }

   // Decodes one- to three-byte character sequences.
   private static String getString(byte[] bytes) {
      // Bytes below 192 map straight to one char. Bytes from 192 to 223 start a two-byte sequence:
      // their low 5 bits are shifted left by 6 and joined with the next byte's low 6 bits. Higher
      // bytes start a three-byte sequence of 4, 6 and 6 bits, which is dropped when fewer than two
      // bytes follow. For example, C3 A9 gives (3 << 6) | 0x29 = 233. The array is sized to the
      // byte count, which is enough because no byte yields more than one char.
      int length = 0;
      int size = bytes.length;
      char[] chars = new char[size];
      int index = 0;
      while (index < size) {
         int current = 255 & bytes[index];
         if (current < 192) {
            chars[length++] = (char) current;
            if (disabled) {
               throw null;
            }
         } else if (current < 224) {
            char high = (char) ((char) (current & 31) << 6);
            index++;
            chars[length++] = (char) (high | (char) (bytes[index] & 63));
            if (disabled) {
               throw null;
            }
         } else if (index < size - 2) {
            char high = (char) ((char) (current & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[length++] = (char) (middle | (char) (bytes[index] & 63));
         }
         index++;
         if (disabled) {
            throw null;
         }
      }
      return new String(chars, 0, length);
   }

   /**
    * Scans entities of the animal's exact runtime class within 8 blocks of its bounding box on
    * each axis. It keeps the closest one for which isSameEntity returns true, comparing squared
    * distances, which keeps the same order. It returns null when no candidate qualifies.
    */
   private Animal3 findMate() {
      float range = 8.0F;
      List list = this.world.getEntitiesOfType(this.animal.getClass(), this.animal.getBoundingBox().expand(range, range, range));
      double closest = Double.MAX_VALUE;
      Animal3 found = null;
      for (Animal3 candidate : (List<Animal3>) list) {
         if (this.animal.isSameEntity(candidate) && this.animal.getDistanceSqToEntity(candidate) < closest) {
            if (disabled) {
               throw null;
            }
            found = candidate;
            closest = this.animal.getDistanceSqToEntity(candidate);
         }
         if (disabled) {
            throw null;
         }
      }
      return found;
   }

   @Override
   public void clearTarget() {
      // Dropping the mate and zeroing the timer makes the next findTarget begin a fresh 60-tick
      // wait.
      this.mate = null;
      this.breedTimer = 0;
   }

   private void breed() {
      // The trace below is for mode 0. Any other value makes the labelled breaks skip parts of the
      // stat, spawn and particle steps.
      int mode = Flags.skipMode();
      // The child comes from animal.findTarget applied to the mate. When it is null, breed does
      // nothing else.
      AgeableMob child = this.animal.findTarget((AgeableMob) this.mate);
      if (child != null) {
         // With mode 0, player and rewarded both end up as the animal's owner, or as the mate's
         // owner when the animal has none, or as null when neither has one.
         Player player = this.animal.getOwner2();
         Player rewarded;
         causeLookup: {
            fallback: {
               rewarded = player;
               if (mode != 0) {
                  break causeLookup;
               }
               if (rewarded != null) {
                  break fallback;
               }
               if (disabled) {
                  throw null;
               }
               rewarded = this.mate.getOwner2();
               if (mode != 0) {
                  break causeLookup;
               }
               if (disabled) {
                  throw null;
               }
               if (rewarded == null) {
                  break fallback;
               }
               if (disabled) {
                  throw null;
               }
               player = this.mate.getOwner2();
            }
            rewarded = player;
         }

         spawn: {
            reward: {
               playerCheck: {
                  if (mode != 0) {
                     break playerCheck;
                  }
                  // When there is no owner, the stat and the sheep achievement are skipped, but
                  // the parents and the child are still updated and the child is spawned.
                  if (rewarded == null) {
                     break reward;
                  }
                  if (disabled) {
                     throw null;
                  }
                  rewarded = player;
               }
               rewarded.addStat(Registry.breedStat);
               boolean sheep = this.animal instanceof EntitySheep;
               if (mode != 0) {
                  break spawn;
               }
               if (!sheep) {
                  break reward;
               }
               if (disabled) {
                  throw null;
               }
               player.addStat(Achievements.breedSheep);
               if (disabled) {
                  throw null;
               }
            }
            // Both parents get progress 6000 and the child gets -24000. The child spawns at the
            // first parent's position with zero rotation.
            this.animal.setProgress(6000);
            this.mate.setProgress(6000);
            this.animal.resetHurtTicks();
            this.mate.resetHurtTicks();
            child.setProgress(-24000);
            child.setPositionAndRotation(this.animal.posX, this.animal.posY, this.animal.posZ, 0.0F, 0.0F);
            this.world.spawnEntity(child);
         }

         Random random = this.animal.getRandom();
         // Spawns seven hearts. Their x and z are uniform within plus or minus width of the
         // animal, and their y runs from posY + 0.5 to posY + 0.5 + height. Each velocity
         // component is Gaussian with deviation 0.02. When mode is nonzero, the method returns
         // after the first heart.
         for (int count = 0; count < 7; ++count) {
            double motionX = random.nextGaussian() * 0.02D;
            double motionY = random.nextGaussian() * 0.02D;
            double motionZ = random.nextGaussian() * 0.02D;
            this.world.spawnParticle(ParticleType.HEART, this.animal.posX + (double)(random.nextFloat() * this.animal.width * 2.0F) - (double)this.animal.width, this.animal.posY + 0.5D + (double)(random.nextFloat() * this.animal.height), this.animal.posZ + (double)(random.nextFloat() * this.animal.width * 2.0F) - (double)this.animal.width, motionX, motionY, motionZ, new int[0]);
            if (mode != 0) {
               return;
            }
         }

         // A Baby spawns at the animal only when the boolean game rule named by gameRuleName is
         // on. It is given random.nextInt(7) + 1, a value from 1 to 7.
         boolean ruleEnabled = this.world.getGameRules().getBoolean(gameRuleName);
         if (mode != 0 || !ruleEnabled) {
            return;
         }
         if (disabled) {
            throw null;
         }
         this.world.spawnEntity(new Baby(this.world, this.animal.posX, this.animal.posY, this.animal.posZ, random.nextInt(7) + 1));
         if (disabled) {
            throw null;
         }
      }
   }

   /**
    * Casting to the inferred type parameter lets any Throwable, checked or not, be thrown without
    * being declared. The return type exists only so that callers can write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
