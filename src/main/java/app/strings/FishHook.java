/*
 * A fishing-hook entity. It is thrown from a player's view direction and flies under drag and
 * gravity. It either lodges in a block or hooks an entity, and while it floats in water the server
 * runs a wait, approach and bite cycle that drives particles and a sound. When it is reeled in it
 * pulls the hooked entity or spawns a catch drawn from weighted item tables. The hook and its
 * Player point at each other through angler.fishHook, and the paths that end the hook clear that
 * link. NBT keys and the sound name are read from an encrypted string table through lazily linked
 * method-handle call sites, which depend on the static initializer having filled the key, tables
 * and caches.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends Entity2 and overrides its tick, persistence, network pose and velocity hooks; tileX,
 * tileY, tileZ and catchType hold the block the hook is lodged in.
 */
public class FishHook extends Entity2 {
   /**
    * Crypto objects for each thread, keyed by thread id: a Cipher, a key factory and an IV,
    * created on that thread's first decryption and reused after that.
    */
   private static final Map threadCache;
   /**
    * Ciphertext table filled by the static initializer; decryptString indexes into it.
    */
   private static final String[] encryptedStrings;
   /**
    * Plaintexts kept at the same indexes as encryptedStrings; a null entry means that string has
    * not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * True while the hook is lodged in a block; movement stops and bobTicks starts counting.
    */
   private boolean hasCatch;
   /**
    * Countdown for the waiting phase: it drops by speed each tick while the other two timers are
    * idle, and the splash chance rises as it falls.
    */
   private int struggleTimer;
   /**
    * Ticks spent lodged in an unchanged block; reaching a fixed limit kills the hook, and a
    * release or a new throw resets it.
    */
   private int bobTicks;
   private int tileY;
   /**
    * Countdown for the approach phase, also used as the wake's distance from the hook (counter ×
    * 0.1 blocks).
    */
   private int struggleCounter;
   /**
    * The target pose fields and lerpSteps hold the last pose given to setPositionAndRotation2;
    * onUpdate closes the gap over lerpSteps ticks.
    */
   private double targetPitch;
   private double targetYaw;
   /**
    * The prevMotion fields copy the last velocity passed to setVelocity so that a later pose
    * update can restore it.
    */
   private double prevMotionY;
   private double targetZ;
   private int tileX;
   private double targetX;
   /**
    * Interpolation ticks left; zero means normal physics runs this tick.
    */
   private int lerpSteps;
   private double prevMotionZ;
   /**
    * Block found at the lodged tile; each tick it is compared with the world to notice the block
    * going away.
    */
   private Block catchType;
   /**
    * Bite window: while it is positive the hook is tugged downward and reelIn yields a catch.
    */
   private int fishBiteTimer;
   private static final List lootList;
   /**
    * Base value that every seed in the class is XORed from, computed once at class load by
    * Bootstrap3 from fixed constants and this class.
    */
   private static final long key = Bootstrap3.forClass(0x7f1f93e470273d20L ^ 0x5113fafc8803da21L,
         0x5f612b655ea44c55L ^ 0x105f505f0d49f8b6L, MethodHandles.lookup().lookupClass())
         .derive(0x277c3450db517ddeL ^ 0x277c283ccbe8433aL);
   private static final List catchList;
   /**
    * Ticks of free flight since the last release; the angler can only be hit after this reaches a
    * threshold.
    */
   private int waitTicks;
   private double targetY;
   /**
    * Heading in degrees of the approaching fish, random-walked each tick of the approach phase.
    */
   private float rotationOffset;
   /**
    * Player who cast the hook; angler.fishHook points back at this hook while it lives.
    */
   public Player angler;
   private double prevMotionX;
   /**
    * Counts down by one each tick while positive; saved and loaded as a byte.
    */
   public int luckBonus;
   private static final List junkList;
   /**
    * Entity the hook is attached to: onUpdate keeps the hook on it and reelIn pulls it toward the
    * angler.
    */
   public Entity2 caughtEntity;
   private int tileZ;

   @Override
   public void setPositionAndRotation2(double x, double y, double z, float newYaw, float newPitch, int steps, boolean teleport) {
      this.targetX = x;
      this.targetY = y;
      this.targetZ = z;
      this.targetYaw = newYaw;
      this.targetPitch = newPitch;
      this.lerpSteps = steps;
      this.motionX = this.prevMotionX;
      this.motionY = this.prevMotionY;
      this.motionZ = this.prevMotionZ;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeBytes(byte[] bytes) {
      int count = 435972379 ^ 435972379;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 1990868706 ^ 1990868706;
      // Each pass reads a lead byte, picks the one-, two- or three-byte form from its high bits,
      // and consumes continuation bytes by advancing index; count trails index, so chars never
      // needs more than length slots.
      while (index < length) {
         int lead;
         if ((lead = (883684645 ^ 883684826) & bytes[index]) < (926515827 ^ 926515891)) {
            chars[count++] = (char) lead;
         } else if (lead < (-1225914740 ^ -1225914772)) {
            char high = (char) ((char) (lead & (195536293 ^ 195536314)) << (1063596066 ^ 1063596068));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (875651825 ^ 875651790)));
            chars[count++] = combined;
         } else if (index < length - (-1244765786 ^ -1244765788)) {
            char high = (char) ((char) (lead & (-393537678 ^ -393537667)) << (1749149522 ^ 1749149534));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (-741760970 ^ -741761015))
                  << (-1156871633 ^ -1156871639));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (1520183176 ^ 1520183223)));
            chars[count++] = combined;
         }
         index++;
      }
      // Only the first count chars are kept, because multi-byte forms yield fewer chars than
      // bytes; three bytes encoding one char give count 1 against length 3.
      return new String(chars, 1301959589 ^ 1301959589, count);
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      // Every key lookup below is derived from this seed, so changing this constant changes which
      // table entry each call resolves to.
      long seed = key ^ (0x3f8ad94afb68ccb1L ^ 0x3f8a83c2c5eea7a5L);
      this.tileX = tag.getShort(decryptString0(1238146376 ^ 1238152747, 0x191cac68aacb9472L ^ 0x37b36df909692d6cL ^ seed));
      this.tileY = tag.getShort(decryptString1(-871630066 ^ -871630904, 0x1ade47f2170121d1L ^ 0x4cc24c2bdb13bf6dL ^ seed));
      this.tileZ = tag.getShort(decryptString2(2032747669 ^ 2032747826, 0x2dcb3ca603c6e700L ^ 0x31ba8ee752a74d6L ^ seed));
      // If the key exists with the given tag type, the block is resolved by registry name;
      // otherwise a numeric byte is read, masked and looked up by id. This lets either saved form
      // load.
      if (tag.hasKey(decryptString3(1371991446 ^ 1371976681, 0x62eaa56e03d1c67eL ^ 0x7d8a431a60b10a78L ^ seed),
            -191334414 ^ -191334406)) {
         this.catchType = Block.getByName(tag.getString(decryptString4(723178150 ^ 723160281,
               0x2ab481002d048ddbL ^ 0x35d467744e6441ddL ^ seed)));
      } else {
         this.catchType = Block.getById(tag.getByte(decryptString5(-232606344 ^ -232592633,
               0x93796c692d22a658L ^ 0x8c198a1d4e426a5eL ^ seed)) & (1527630572 ^ 1527630355));
      }

      this.luckBonus = tag.getByte(decryptString6(195319794 ^ 195306029, 0x968aa006f0655e0aL ^ 0xc0cac4567410b9adL ^ seed))
            & (452710580 ^ 452710475);
      // hasCatch becomes true only when the stored byte equals this exact constant; any other
      // value reads as false.
      this.hasCatch = tag.getByte(decryptString7(-1206189055 ^ -1206169094, 0xd864ec40f3b0a068L ^ 0xd6020684c6a9e7edL ^ seed))
            == (-1658199767 ^ -1658199768);
   }

   @Override
   public void onUpdate() {
      // Seed for the sound-name lookup later in this tick.
      long seed = key ^ (0xd16d4c58aed172ebL ^ 0xd16d51080dc44435L);
      super.onUpdate();

      // Client side: move smoothly towards the last position received from the server.
      if (this.lerpSteps > 0) {
         // Each tick moves 1/lerpSteps of the remaining gap, so the target is reached exactly when
         // lerpSteps hits zero. For example, 8 blocks with 4 steps moves 2, then 6/3 = 2, and so
         // on.
         double nextX = this.posX + (this.targetX - this.posX) / this.lerpSteps;
         double nextY = this.posY + (this.targetY - this.posY) / this.lerpSteps;
         double nextZ = this.posZ + (this.targetZ - this.posZ) / this.lerpSteps;
         // The yaw difference is wrapped so the turn takes the short way: from 170 to -170 it
         // turns +20, not -340.
         double yawDelta = MathHelper.wrapDegrees(this.targetYaw - this.yaw);
         this.yaw = (float) (this.yaw + yawDelta / this.lerpSteps);
         this.pitch = (float) (this.pitch + (this.targetPitch - this.pitch) / this.lerpSteps);
         this.lerpSteps -= 1123202235 ^ 1123202234;
         this.setPosition(nextX, nextY, nextZ);
         this.setRotation(this.yaw, this.pitch);
         return;
      }

      if (!this.world.isRemote) {
         ItemStack held = this.angler.getCurrentEquippedItem();
         // The server kills the hook if the angler is dead, is not holding a fishing rod, or is
         // more than 32 blocks away (1024 is 32 squared), and clears the link so the player can
         // cast again.
         if (this.angler.isDead
               || !this.angler.isAlive()
               || held == null
               || held.getItem() != Items.FISHING_ROD
               || this.getDistanceSqToEntity(this.angler) > 1024.0) {
            this.setDead();
            this.angler.fishHook = null;
            return;
         }

         // While attached to a live entity, the hook sits at 0.8 of the entity's height above its
         // box bottom and skips its own physics; a dead target is dropped and normal flight
         // resumes in this same tick.
         if (this.caughtEntity != null) {
            if (!this.caughtEntity.isDead) {
               this.posX = this.caughtEntity.posX;
               double height = this.caughtEntity.height;
               this.posY = this.caughtEntity.getBoundingBox().minY + height * 0.8;
               this.posZ = this.caughtEntity.posZ;
               return;
            }

            this.caughtEntity = null;
         }
      }

      if (this.luckBonus > 0) {
         this.luckBonus -= -487599377 ^ -487599378;
      }

      // While the same block stays at the tile, the hook stays still and dies once bobTicks
      // reaches the limit.
      if (this.hasCatch) {
         if (this.world.getBlockState(new BlockPos(this.tileX, this.tileY, this.tileZ)).getBlock() == this.catchType) {
            this.bobTicks += 1402921427 ^ 1402921426;
            if (this.bobTicks == (1878616809 ^ 1878617689)) {
               this.setDead();
            }
            return;
         }

         // The block has changed, so the hook comes loose: each motion component is scaled by a
         // random factor in [0, 0.2), and both counters reset, which restarts the angler grace
         // period.
         this.hasCatch = (-1086499382 ^ -1086499382) != 0;
         this.motionX *= (double) (this.random.nextFloat() * 0.2F);
         this.motionY *= (double) (this.random.nextFloat() * 0.2F);
         this.motionZ *= (double) (this.random.nextFloat() * 0.2F);
         this.bobTicks = -904799239 ^ -904799239;
         this.waitTicks = -2142088869 ^ -2142088869;
      } else {
         this.waitTicks += 1417201255 ^ 1417201254;
      }

      // Raytraces blocks along this tick's motion; on a block hit, end is clipped to the hit point
      // so only entities in front of the block can be hooked.
      Vector3 start = new Vector3(this.posX, this.posY, this.posZ);
      Vector3 end = new Vector3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
      Context hit = this.world.rayTraceBlocks(start, end);
      start = new Vector3(this.posX, this.posY, this.posZ);
      end = new Vector3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
      if (hit != null) {
         end = new Vector3(hit.config.x, hit.config.y, hit.config.z);
      }

      Entity2 hitEntity = null;
      // Candidates come from the swept box grown by 1 block. Each is tested with its box enlarged
      // by 0.3, and the nearest intercept from start wins. closest == 0.0 also means "none yet",
      // so a hit at exactly distance 0 can still be replaced.
      List nearby = this.world.getEntitiesInBox(this,
            this.getBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0, 1.0, 1.0));
      double closest = 0.0;

      for (int index = -1106116354 ^ -1106116354; index < nearby.size(); index++) {
         Entity2 candidate = (Entity2) nearby.get(index);
         // The angler can only be hooked once the hook has been flying for a few ticks.
         if (candidate.canBeCollidedWith()
               && (candidate != this.angler || this.waitTicks >= (1435067843 ^ 1435067846))) {
            float margin = 0.3F;
            Context intercept = candidate.getBoundingBox().expand(margin, margin, margin).calculateIntercept(start, end);
            if (intercept != null) {
               double distance = start.distanceTo(intercept.config);
               if (distance < closest || closest == 0.0) {
                  hitEntity = candidate;
                  closest = distance;
               }
            }
         }
      }

      // An entity hit takes priority over a block hit.
      if (hitEntity != null) {
         hit = new Context(hitEntity);
      }

      if (hit != null) {
         if (hit.host != null) {
            // Zero-damage attack; the entity becomes caughtEntity only if the attack is accepted.
            if (hit.host.attackEntityFrom(ExprNode.thrown(this, this.angler), 0.0F)) {
               this.caughtEntity = hit.host;
            }
         } else {
            this.hasCatch = (-963586310 ^ -963586309) != 0;
         }
      }

      // A lodged hook skips movement, rotation, water and fishing logic for this tick.
      if (this.hasCatch) {
         return;
      }

      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      float horizontal = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
      // Yaw and pitch are set to face along the motion, converted from radians with atan2.
      this.yaw = (float) (Math.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
      this.pitch = (float) (Math.atan2(this.motionY, horizontal) * 180.0 / 3.141592653589793);

      // These four loops shift prevPitch and prevYaw by whole turns until they are within 180
      // degrees of the new angle, so the 0.2 blend below turns the short way. For example, prevYaw
      // 170 and yaw -170 give prevYaw -190, then yaw = -190 + 20 × 0.2 = -186.
      while (this.pitch - this.prevPitch < -180.0F) {
         this.prevPitch -= 360.0F;
      }

      while (this.pitch - this.prevPitch >= 180.0F) {
         this.prevPitch += 360.0F;
      }

      while (this.yaw - this.prevYaw < -180.0F) {
         this.prevYaw -= 360.0F;
      }

      while (this.yaw - this.prevYaw >= 180.0F) {
         this.prevYaw += 360.0F;
      }

      this.pitch = this.prevPitch + (this.pitch - this.prevPitch) * 0.2F;
      this.yaw = this.prevYaw + (this.yaw - this.prevYaw) * 0.2F;

      // Drag per tick: 0.92 in the air, 0.5 when lodged or in water; the water check below lowers
      // it further.
      float drag = 0.92F;
      if (this.hasCatch || this.inWater) {
         drag = 0.5F;
      }

      // Fraction of the hook's height that is under water.
      int steps = -895863517 ^ -895863514;
      double waterRatio = 0.0;

      // The box is split into steps horizontal slices and each wet slice adds 1/steps, so with N
      // slices of which two are wet the ratio is 2/N.
      for (int slice = -1324424348 ^ -1324424348; slice < steps; slice++) {
         BoundingBox box = this.getBoundingBox();
         double boxHeight = box.maxY - box.minY;
         double sliceBottom = box.minY + boxHeight * slice / steps;
         double sliceTop = box.minY + boxHeight * (slice + (5989072 ^ 5989073)) / steps;
         BoundingBox sliceBox = new BoundingBox(box.minX, sliceBottom, box.minZ, box.maxX, sliceTop, box.maxZ);
         if (this.world.isMaterialInBB(sliceBox, Material.WATER)) {
            waterRatio += 1.0 / steps;
         }
      }

      // Fishing runs only on the server and only while the hook is at least partly in water; speed
      // is how much the active countdown drops this tick.
      if (!this.world.isRemote && waterRatio > 0.0) {
         Element2 server = (Element2) this.world;
         int speed = -833839691 ^ -833839692;
         BlockPos above = new BlockPos(this).stepY();
         // Rain at the block above raises speed on 25% of ticks; no view of the sky lowers it by
         // one on 50% of ticks, so covered water fishes more slowly.
         if (this.random.nextFloat() < 0.25F && this.world.isRainingAt(above)) {
            speed = 2124306803 ^ 2124306801;
         }

         if (this.random.nextFloat() < 0.5F && !this.world.canSeeSky(above)) {
            speed--;
         }

         // Three phases are checked in order: bite window, approach, waiting. Each phase starts
         // the next when it ends, and closing the bite window zeroes the other two so the last
         // branch restarts the cycle.
         if (this.fishBiteTimer > 0) {
            this.fishBiteTimer -= 1500978713 ^ 1500978712;
            if (this.fishBiteTimer <= 0) {
               this.struggleTimer = 412743261 ^ 412743261;
               this.struggleCounter = 1836397592 ^ 1836397592;
            }
         } else if (this.struggleCounter > 0) {
            this.struggleCounter -= speed;
            if (this.struggleCounter <= 0) {
               // A fish bites.
               this.motionY -= 0.20000000298023224;
               // Bite effects: sound at volume 0.25 with pitch 1 ± up to 0.4, plus bubble and wake
               // particles at the top of the water block. The particle count is 1 + width × 20,
               // which is 6 for the 0.25-wide hook. A random bite window follows.
               this.playSound(decryptString14(1310711642 ^ 1310692816, 0xfb7fb37331c8025L ^ 0x69e05dd9d4bb0516L ^ seed),
                     0.25F, 1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.4F);
               float surface = MathHelper.floorDouble(this.getBoundingBox().minY);
               server.spawnParticle(ParticleType.WATER_BUBBLE, this.posX, surface + 1.0F, this.posZ,
                     (int) (1.0F + this.width * 20.0F), this.width, 0.0, this.width, 0.20000000298023224,
                     new int[841740477 ^ 841740477]);
               server.spawnParticle(ParticleType.WATER_WAKE, this.posX, surface + 1.0F, this.posZ,
                     (int) (1.0F + this.width * 20.0F), this.width, 0.0, this.width, 0.20000000298023224,
                     new int[508847494 ^ 508847494]);
               this.fishBiteTimer = MathHelper.randomIntBetween(this.random, 287809154 ^ 287809160,
                     -1910716020 ^ -1910716014);
            } else {
               // A fish swims towards the hook.
               this.rotationOffset = (float) (this.rotationOffset + this.random.nextGaussian() * 4.0);
               // 0.017453292 converts degrees to radians. The wake is placed struggleCounter × 0.1
               // blocks along the heading, so it closes in as the counter falls; a counter of 40
               // is 4 blocks out.
               float angle = this.rotationOffset * 0.017453292F;
               float sin = MathHelper.sin(angle);
               float cos = MathHelper.cos(angle);
               double particleX = this.posX + sin * this.struggleCounter * 0.1F;
               double particleY = MathHelper.floorDouble(this.getBoundingBox().minY) + 1.0F;
               double particleZ = this.posZ + cos * this.struggleCounter * 0.1F;
               if (this.random.nextFloat() < 0.15F) {
                  server.spawnParticle(ParticleType.WATER_BUBBLE, particleX, particleY - 0.10000000149011612, particleZ,
                        -1368290706 ^ -1368290705, sin, 0.1, cos, 0.0, new int[981439630 ^ 981439630]);
               }

               // The two wake particles get opposite sideways velocities perpendicular to the
               // heading, (sideZ, -sideX) and (-sideZ, sideX), so they spread like a bow wave.
               float sideX = sin * 0.04F;
               float sideZ = cos * 0.04F;
               server.spawnParticle(ParticleType.WATER_WAKE, particleX, particleY, particleZ, 36975033 ^ 36975033,
                     sideZ, 0.01, -sideX, 1.0, new int[-1129606634 ^ -1129606634]);
               server.spawnParticle(ParticleType.WATER_WAKE, particleX, particleY, particleZ, -971788985 ^ -971788985,
                     -sideZ, 0.01, sideX, 1.0, new int[-1315668716 ^ -1315668716]);
            }
         } else if (this.struggleTimer > 0) {
            this.struggleTimer -= speed;
            // The splash chance starts at 0.15. The first matching threshold adds (threshold -
            // timer) times 0.05, 0.02 or 0.01, so the chance grows as the timer runs down.
            float chance = 0.15F;
            if (this.struggleTimer < (964429895 ^ 964429907)) {
               chance = (float) (chance + ((-787955317 ^ -787955297) - this.struggleTimer) * 0.05);
            } else if (this.struggleTimer < (414525866 ^ 414525826)) {
               chance = (float) (chance + ((-642731045 ^ -642731021) - this.struggleTimer) * 0.02);
            } else if (this.struggleTimer < (-781566898 ^ -781566862)) {
               chance = (float) (chance + ((1701800550 ^ 1701800538) - this.struggleTimer) * 0.01);
            }

            if (this.random.nextFloat() < chance) {
               // The splash lands 2.5 to 6 blocks away (25 to 60 scaled by 0.1) in a random
               // direction, with a randomized particle count.
               float angle = MathHelper.randomFloatBetween(this.random, 0.0F, 360.0F) * 0.017453292F;
               float distance = MathHelper.randomFloatBetween(this.random, 25.0F, 60.0F);
               double particleX = this.posX + MathHelper.sin(angle) * distance * 0.1F;
               double particleY = MathHelper.floorDouble(this.getBoundingBox().minY) + 1.0F;
               double particleZ = this.posZ + MathHelper.cos(angle) * distance * 0.1F;
               server.spawnParticle(ParticleType.WATER_SPLASH, particleX, particleY, particleZ,
                     (209753194 ^ 209753192) + this.random.nextInt(-1010692931 ^ -1010692929),
                     0.10000000149011612, 0.0, 0.10000000149011612, 0.0, new int[-1721214568 ^ -1721214568]);
            }

            // Waiting is over: a random heading and a random approach distance start the approach
            // phase.
            if (this.struggleTimer <= 0) {
               this.rotationOffset = MathHelper.randomFloatBetween(this.random, 0.0F, 360.0F);
               this.struggleCounter = MathHelper.randomIntBetween(this.random, -1243485397 ^ -1243485377,
                     1534537813 ^ 1534537733);
            }
         } else {
            // Entering the waiting phase: a random duration minus lure level times a fixed
            // product, so each lure level shortens the wait.
            this.struggleTimer = MathHelper.randomIntBetween(this.random, 1306414392 ^ 1306414428, 1745211443 ^ 1745212343);
            this.struggleTimer -= EnchantmentHelper.getLureLevel(this.angler) * (-1741684691 ^ -1741684679)
                  * (91610913 ^ 91610916);
         }

         // During the bite window the hook is pulled down by a product of three random floats
         // times 0.2, which is skewed small (mean 0.2/8 = 0.025).
         if (this.fishBiteTimer > 0) {
            this.motionY -= this.random.nextFloat() * this.random.nextFloat() * this.random.nextFloat() * 0.2;
         }
      }

      // buoyancy runs from -1 when dry to +1 when fully submerged, so motionY gains -0.04 to
      // +0.04; at half-submerged it gains 0 and rests at the surface.
      double buoyancy = waterRatio * 2.0 - 1.0;
      this.motionY += 0.03999999910593033 * buoyancy;
      // In water, drag is multiplied by 0.9 and motionY by a further 0.8. For example, drag 0.5
      // becomes 0.45, so vertical speed keeps 0.8 × 0.45 = 0.36 of itself each tick.
      if (waterRatio > 0.0) {
         drag = (float) (drag * 0.9);
         this.motionY *= 0.8;
      }

      this.motionX *= (double) drag;
      this.motionY *= (double) drag;
      this.motionZ *= (double) drag;
      this.setPosition(this.posX, this.posY, this.posZ);
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long seed = key ^ (0x3ae5ba2fbc094302L ^ 0x3ae5bee10161e1ddL);
      tag.setShort(decryptString8(-61685381 ^ -61684317, 0x40d2ac35c7963301L ^ 0x3f81d00fce2f6c62L ^ seed), (short) this.tileX);
      tag.setShort(decryptString9(-947821875 ^ -947843203, 0x5c28545e7c101c12L ^ 0x4effea3b2b4e2a1bL ^ seed), (short) this.tileY);
      tag.setShort(decryptString10(1928155754 ^ 1928135971, 0x40f8cc49faeb7660L ^ 0x43d901cf71a8fa99L ^ seed), (short) this.tileZ);
      // Saving by name means loading takes the name branch; an unregistered block is saved with a
      // blank name.
      ResourceIdentifier blockId = (ResourceIdentifier) Block.REGISTRY.getByValue(this.catchType);
      String blockKey = decryptString11(436371662 ^ 436382012, 0xdba9dc2cefac519aL ^ 0xa9c35ce2f55c23dcL ^ seed);
      String blockName = blockId == null ? "" : blockId.toString();
      tag.setString(blockKey, blockName);
      tag.setByte(decryptString12(-577107265 ^ -577097637, 0xb9b77ad41729de11L ^ 0xc67adf7a84ad3f49L ^ seed), (byte) this.luckBonus);
      String groundKey = decryptString13(-734592843 ^ -734585493, 0x2a67053c594eefd3L ^ 0x41efec3eae8aa9baL ^ seed);
      tag.setByte(groundKey, (byte) (this.hasCatch ? -1019650968 ^ -1019650967 : 1091854770 ^ 1091854770));
   }

   /**
    * Cast from the angler. The hook starts at eye height, shifted 0.16 sideways and 0.1 down, and
    * aims along the angler's yaw and pitch. The 0.4 factor only scales a vector that
    * setThrowVelocity normalizes again, so the launch speed is 1.5 with inaccuracy 1.0. The hook
    * also registers itself in angler.fishHook.
    */
   public FishHook(World world, Player angler) {
      super(world);
      this.tileX = -436010525 ^ 436010524;
      this.tileY = 1007898873 ^ -1007898874;
      this.tileZ = 1665422446 ^ -1665422447;
      this.ignoreFrustumCheck = (1304631419 ^ 1304631418) != 0;
      this.angler = angler;
      this.angler.fishHook = this;
      this.setSize(0.25F, 0.25F);
      this.setLocationAndAngles(angler.posX, angler.posY + angler.getEyeHeight(), angler.posZ, angler.yaw, angler.pitch);
      this.posX -= (double) (MathHelper.cos(this.yaw / 180.0F * 3.1415927F) * 0.16F);
      this.posY -= 0.10000000149011612;
      this.posZ -= (double) (MathHelper.sin(this.yaw / 180.0F * 3.1415927F) * 0.16F);
      this.setPosition(this.posX, this.posY, this.posZ);
      float speed = 0.4F;
      this.motionX = -MathHelper.sin(this.yaw / 180.0F * 3.1415927F) * MathHelper.cos(this.pitch / 180.0F * 3.1415927F) * speed;
      this.motionZ = MathHelper.cos(this.yaw / 180.0F * 3.1415927F) * MathHelper.cos(this.pitch / 180.0F * 3.1415927F) * speed;
      this.motionY = -MathHelper.sin(this.pitch / 180.0F * 3.1415927F) * speed;
      this.setThrowVelocity(this.motionX, this.motionY, this.motionZ, 1.5F, 1.0F);
   }

   @Override
   public boolean isInRangeToRenderDist(double distanceSq) {
      double range = this.getBoundingBox().getAverageEdgeLength() * 4.0 * 64.0;
      return distanceSq < range * range;
   }

   /**
    * Returns the shared fixed-size fish table list itself, backed by the static array.
    */
   public static List getCatchables() {
      return catchList;
   }

   /**
    * Places a hook at the given position and links the angler without giving it any throw
    * velocity.
    */
   public FishHook(World world, double x, double y, double z, Player angler) {
      this(world);
      this.setPosition(x, y, z);
      this.ignoreFrustumCheck = (1672950272 ^ 1672950273) != 0;
      this.angler = angler;
      angler.fishHook = this;
   }

   /**
    * Ends the hook and returns a fixed code: one value for pulling a hooked entity, another for
    * landing a catch, and a third that overrides both when the hook is lodged. On the client it
    * returns a constant at once with no side effects.
    */
   public int reelIn() {
      if (this.world.isRemote) {
         return -1112429277 ^ -1112429277;
      }

      int result = 794254762 ^ 794254762;
      if (this.caughtEntity != null) {
         // Pull velocity is 0.1 × offset, plus sqrt(distance) × 0.08 of extra lift. For example,
         // 16 blocks straight ahead gives 1.6 forward and 0.32 upward.
         double dx = this.angler.posX - this.posX;
         double dy = this.angler.posY - this.posY;
         double dz = this.angler.posZ - this.posZ;
         double distance = MathHelper.sqrtOfDouble(dx * dx + dy * dy + dz * dz);
         double pull = 0.1;
         this.caughtEntity.motionX += dx * pull;
         this.caughtEntity.motionY += dy * pull + MathHelper.sqrtOfDouble(distance) * 0.08;
         this.caughtEntity.motionZ += dz * pull;
         result = -1606883737 ^ -1606883740;
      } else if (this.fishBiteTimer > 0) {
         // Spawns the chosen stack as a Creeper entity at the hook, tossed toward the angler the
         // same way, plus a Baby at the angler with a random value.
         Creeper item = new Creeper(this.world, this.posX, this.posY, this.posZ, this.chooseCatch());
         double dx = this.angler.posX - this.posX;
         double dy = this.angler.posY - this.posY;
         double dz = this.angler.posZ - this.posZ;
         double distance = MathHelper.sqrtOfDouble(dx * dx + dy * dy + dz * dz);
         double pull = 0.1;
         item.motionX = dx * pull;
         item.motionY = dy * pull + MathHelper.sqrtOfDouble(distance) * 0.08;
         item.motionZ = dz * pull;
         this.world.spawnEntity(item);
         this.angler.world.spawnEntity(new Baby(this.angler.world, this.angler.posX, this.angler.posY + 0.5,
               this.angler.posZ + 0.5, this.random.nextInt(50368871 ^ 50368865) + (-338949738 ^ -338949737)));
         result = -742405798 ^ -742405797;
      }

      if (this.hasCatch) {
         result = -261377129 ^ -261377131;
      }

      // Every server path ends here, so the hook dies and the angler can cast again.
      this.setDead();
      this.angler.fishHook = null;
      return result;
   }

   /**
    * Normalizes the direction, adds Gaussian noise with standard deviation 0.0075 × inaccuracy on
    * each axis, and scales by velocity; velocity 1.5 gives a speed of about 1.5 blocks per tick.
    * Current and previous rotation are set equal so no smoothing swing follows, and bobTicks is
    * reset.
    */
   public void setThrowVelocity(double x, double y, double z, float velocity, float inaccuracy) {
      float length = MathHelper.sqrtOfDouble(x * x + y * y + z * z);
      x /= length;
      y /= length;
      z /= length;
      x += this.random.nextGaussian() * 0.007499999832361937 * (double) inaccuracy;
      y += this.random.nextGaussian() * 0.007499999832361937 * (double) inaccuracy;
      z += this.random.nextGaussian() * 0.007499999832361937 * (double) inaccuracy;
      x *= (double) velocity;
      y *= (double) velocity;
      z *= (double) velocity;
      this.motionX = x;
      this.motionY = y;
      this.motionZ = z;
      float horizontal = MathHelper.sqrtOfDouble(x * x + z * z);
      this.prevYaw = this.yaw = (float) (Math.atan2(x, z) * 180.0 / 3.141592653589793);
      this.prevPitch = this.pitch = (float) (Math.atan2(y, horizontal) * 180.0 / 3.141592653589793);
      this.bobTicks = -803944175 ^ -803944175;
   }

   /**
    * Runs on a call site's first invocation. It decrypts args[0] as the id with args[1] as the
    * seed, then retargets the site to a constant that ignores both arguments, so later calls
    * return the stored string without decrypting again.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer) args[1623653931 ^ 1623653931]).intValue(),
            ((Long) args[-815513289 ^ -815513290]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{int.class, long.class};
      // dropArguments at position 0 makes the constant handle accept (int, long) so its type still
      // matches the call site.
      site.setTarget(MethodHandles.dropArguments(handle, -1022050723 ^ -1022050723, dropped));
      return value;
   }

   @Override
   protected void entityInit() {
   }

   @Override
   public void setDead() {
      super.setDead();
      if (this.angler != null) {
         this.angler.fishHook = null;
      }
   }

   /**
    * Builds a MutableCallSite of the requested type. Its first target is the
    * bootstrapMethodHandle2 handle with lookup, site and name bound in front and the call's own
    * arguments collected into an Object[]. explicitCastArguments adapts the Object result to the
    * site's type. Failures become a RuntimeException whose message carries the name and type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapMethodHandle2().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(
               MethodHandles.insertArguments(handle, -1958249588 ^ -1958249588, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * Bare constructor: a 0.25 cube with no angler and no motion; callers must set angler before
    * onUpdate runs on the server.
    */
   public FishHook(World world) {
      super(world);
      this.tileX = -102836453 ^ 102836452;
      this.tileY = 1883684901 ^ -1883684902;
      this.tileZ = 1811969857 ^ -1811969858;
      this.setSize(0.25F, 0.25F);
      this.ignoreFrustumCheck = (1855331954 ^ 1855331955) != 0;
   }

   /**
    * Rolls once in [0, 1): below lootChance draws from lootList, the next junkChance band draws
    * from junkList, and anything else draws from catchList. With luck 0 and lure 0 the bands are
    * 0.1, 0.05 and 0.85; with luck 3 they are 0.025 and 0.08. Clamping keeps each band in [0, 1],
    * and a stat is recorded for each band.
    */
   private ItemStack chooseCatch() {
      float roll = this.world.random.nextFloat();
      int luck = EnchantmentHelper.getLuckLevel(this.angler);
      int lure = EnchantmentHelper.getLureLevel(this.angler);
      float lootChance = 0.1F - luck * 0.025F - lure * 0.01F;
      float junkChance = 0.05F + luck * 0.01F - lure * 0.01F;
      lootChance = MathHelper.clampFloat(lootChance, 0.0F, 1.0F);
      junkChance = MathHelper.clampFloat(junkChance, 0.0F, 1.0F);
      if (roll < lootChance) {
         this.angler.addStat(Registry.lootFished);
         return ((ChancedStackEntry) WeightedPicker.pick(this.random, lootList)).drawStack(this.random);
      }

      roll -= lootChance;
      if (roll < junkChance) {
         this.angler.addStat(Registry.junkFished);
         return ((ChancedStackEntry) WeightedPicker.pick(this.random, junkList)).drawStack(this.random);
      }

      this.angler.addStat(Registry.catchFished);
      return ((ChancedStackEntry) WeightedPicker.pick(this.random, catchList)).drawStack(this.random);
   }

   @Override
   public void setVelocity(double x, double y, double z) {
      this.motionX = x;
      this.prevMotionX = x;
      this.motionY = y;
      this.prevMotionY = y;
      this.motionZ = z;
      this.prevMotionZ = z;
   }

   /**
    * Returns the plaintext for a table entry, decrypting it only on the first request. The index
    * comes from id XOR the seed's low bits XOR a constant, and the DES key is built from the
    * seed's bytes, so both id and seed must match what the caller was generated with.
    */
   private static String decryptString(int id, long seed) {
      try {
         int index = id ^ (int) (seed & (0x55510daf8f5a3991L ^ 0x55510daf8f5a466eL)) ^ (-76391328 ^ -76409920);
         if (decryptedStrings[index] == null) {
            Object[] cache;
            try {
               // Cipher objects are stateful, so each thread gets its own set from threadCache
               // instead of sharing one instance.
               Long threadId = Thread.currentThread().getId();
               cache = (Object[]) threadCache.get(threadId);
               if (cache == null) {
                  cache = new Object[1831122506 ^ 1831122505];
                  cache[-2102003530 ^ -2102003530] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1800561160 ^ 1800561161] = SecretKeyFactory.getInstance("DES");
                  cache[756160917 ^ 756160919] = new IvParameterSpec(new byte[78481561 ^ 78481553]);
                  threadCache.put(threadId, cache);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[-59742904 ^ -59742912];
            // The first key byte takes the seed's top bits; the loop fills each remaining byte
            // from a further shifted slice of the seed.
            keyBytes[-1750843952 ^ -1750843952] = (byte) (seed >>> (-1825211221 ^ -1825211245));
            for (int position = -1578000304 ^ -1578000303; position < (1862977925 ^ 1862977933); position++) {
               keyBytes[position] = (byte) (seed << position * (-183959235 ^ -183959243) >>> (1417818445 ^ 1417818485));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory) cache[1604687982 ^ 1604687983]).generateSecret(spec);
            ((Cipher) cache[802234343 ^ 802234343]).init(940655068 ^ 940655070, secret,
                  (IvParameterSpec) cache[-362723232 ^ -362723230]);
            // ISO-8859-1 maps each char to a single byte, so the stored string turns back into the
            // exact ciphertext bytes.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            // The decrypted bytes are decoded by decodeBytes and stored, so every later call for
            // this index returns the stored string.
            decryptedStrings[index] = decodeBytes(((Cipher) cache[-275868995 ^ -275868995]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Throws any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Class setup: the table cipher first, then the loot, junk and fish tables. Any failure
      // escapes through rethrow and fails class initialization, which leaves every decryptString
      // call unusable.
      try {
         threadCache = new HashMap<>(-252577678 ^ -252577665);
         // The table key is derived from key with its own constant and used with DES in CBC mode
         // with PKCS5 padding.
         long keyValue = key ^ (0xdad30286c7f6f024L ^ 0xdad338f08a5277bfL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 310771984 ^ 310771986;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-897477053 ^ -897477045];
         keyBytes[1377081216 ^ 1377081216] = (byte) (keyValue >>> (-198602691 ^ -198602747));
         for (int position = -223589221 ^ -223589222; position < (1983534485 ^ 1983534493); position++) {
            keyBytes[position] = (byte) (keyValue << position * (426981148 ^ 426981140) >>> (-444073298 ^ -444073322));
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[-1578733162 ^ -1578733154]));

         // Decrypts the length-prefixed chunks of the string table.
         String[] decoded = new String[-1691722735 ^ -1691722724];
         int count = 492744589 ^ 492744589;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = -514042329 ^ -514042313;
         // Each chunk is preceded by a char holding its length. position is incremented past that
         // length char before each substring, and the length of the next chunk is read right after
         // the current one ends.
         int position = -1113771512 ^ 1113771511;
         outer:
         while (true) {
            position++;
            String chunk = blob.substring(position, position + chunkLength);
            int stage = -1722578188 ^ 1722578187;

            // Two stages walk two blobs in turn: the default stage finishes the first blob and
            // swaps in the second, and stage 0 stops once the second blob is used up.
            while (true) {
               // Each decrypted chunk is interned before being stored in order in decoded.
               String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     decoded[count++] = value;
                     if ((position += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(position);
                        break;
                     }

                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((position += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(position);
                        continue outer;
                     }

                     blob = "";
                     blobLength = "".length();
                     chunkLength = -1122994880 ^ -1122994864;
                     position = -781989923 ^ 781989922;
                     break;
               }

               position++;
               chunk = blob.substring(position, position + chunkLength);
               stage = -1182998447 ^ -1182998447;
            }
         }

         encryptedStrings = decoded;
         decryptedStrings = new String[1518121119 ^ 1518121106];
         // Loot entries pair an item with an integer weight for WeightedPicker; setChance and
         // setForced adjust individual entries.
         ChancedStackEntry[] loot = new ChancedStackEntry[632750875 ^ 632750864];
         loot[1601496196 ^ 1601496196] = new ChancedStackEntry(new ItemStack(Items.LEATHER_BOOTS),
               -393152820 ^ -393152826).setChance(0.9F);
         loot[357086292 ^ 357086293] = new ChancedStackEntry(new ItemStack(Items.LEATHER), 276008920 ^ 276008914);
         loot[595033743 ^ 595033741] = new ChancedStackEntry(new ItemStack(Items.BONE), -1230301282 ^ -1230301292);
         loot[1969721393 ^ 1969721394] = new ChancedStackEntry(new ItemStack(Items.POTION), 1703675100 ^ 1703675094);
         loot[97875487 ^ 97875483] = new ChancedStackEntry(new ItemStack(Items.STRING), 1334596778 ^ 1334596783);
         loot[-1299594455 ^ -1299594452] = new ChancedStackEntry(new ItemStack(Items.FISHING_ROD),
               1624303945 ^ 1624303947).setChance(0.9F);
         loot[328131799 ^ 328131793] = new ChancedStackEntry(new ItemStack(Items.BOWL), -273103947 ^ -273103937);
         loot[-1881504733 ^ -1881504732] = new ChancedStackEntry(new ItemStack(Items.STICK), 58523911 ^ 58523906);
         loot[-2084674922 ^ -2084674914] = new ChancedStackEntry(new ItemStack(Items.DYE, -198414245 ^ -198414255,
               BlockTypes.BLACK.getDyeDamage()), -1379394723 ^ -1379394724);
         loot[670493492 ^ 670493501] = new ChancedStackEntry(new ItemStack(Blocks.TRIPWIRE_HOOK), -467397935 ^ -467397925);
         loot[1392551249 ^ 1392551259] = new ChancedStackEntry(new ItemStack(Items.ROTTEN_FLESH), 1759009175 ^ 1759009181);
         lootList = Arrays.asList(loot);
         ChancedStackEntry[] junk = new ChancedStackEntry[-2039839303 ^ -2039839297];
         junk[-784661021 ^ -784661021] = new ChancedStackEntry(new ItemStack(Blocks.WATERLILY), 456506746 ^ 456506747);
         junk[-1492098578 ^ -1492098577] = new ChancedStackEntry(new ItemStack(Items.NAME_TAG), -1626348253 ^ -1626348254);
         junk[395802649 ^ 395802651] = new ChancedStackEntry(new ItemStack(Items.SADDLE), -1557919648 ^ -1557919647);
         junk[-899577389 ^ -899577392] = new ChancedStackEntry(new ItemStack(Items.BOW),
               -539170870 ^ -539170869).setChance(0.25F).setForced();
         junk[-831732225 ^ -831732229] = new ChancedStackEntry(new ItemStack(Items.FISHING_ROD),
               751146775 ^ 751146774).setChance(0.25F).setForced();
         junk[1090231307 ^ 1090231310] = new ChancedStackEntry(new ItemStack(Items.BOOK), 1503019137 ^ 1503019136).setForced();
         junkList = Arrays.asList(junk);
         ChancedStackEntry[] catches = new ChancedStackEntry[-1629160415 ^ -1629160411];
         // Fish entries use Items.FISH with the metadata of each EffectKind variety.
         catches[532562562 ^ 532562562] = new ChancedStackEntry(new ItemStack(Items.FISH, 1821948119 ^ 1821948118,
               EffectKind.COD.getMetadata()), -962580850 ^ -962580814);
         catches[344881512 ^ 344881513] = new ChancedStackEntry(new ItemStack(Items.FISH, 2071777458 ^ 2071777459,
               EffectKind.SALMON.getMetadata()), 1672263774 ^ 1672263751);
         catches[1606021527 ^ 1606021525] = new ChancedStackEntry(new ItemStack(Items.FISH, 2038925705 ^ 2038925704,
               EffectKind.CLOWNFISH.getMetadata()), 1160262332 ^ 1160262334);
         catches[135720914 ^ 135720913] = new ChancedStackEntry(new ItemStack(Items.FISH, -1339429536 ^ -1339429535,
               EffectKind.PUFFERFISH.getMetadata()), -175608066 ^ -175608077);
         catchList = Arrays.asList(catches);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * On first use, links a call site through bootstrapMethodHandle with this lookup, an empty name
    * and the (int, long)String type, and keeps the site or the LinkageError in cell 0. Later calls
    * reuse it, and errors from the invocation propagate unchanged through pass.
    */
   private static String decryptString0(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Finds and keeps in cell 1 the static bootstrap handle of bootstrapType's shape. Reflective
    * failures are stored as LinkageErrors, so every later call rethrows the same error.
    */
   private static MethodHandle bootstrapMethodHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               1, MethodHandles.lookup().findStatic(FishHook.class, "", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType)CallSite, the shape of bootstrapCallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long)String, the type every string call site must have; site() checks the linked target
    * against it.
    */
   private static MethodType stringIntLongType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as decryptString0, using cell 2.
    */
   private static String decryptString1(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 3.
    */
   private static String decryptString2(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 4.
    */
   private static String decryptString3(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 5.
    */
   private static String decryptString4(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 6.
    */
   private static String decryptString5(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 7.
    */
   private static String decryptString6(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 8.
    */
   private static String decryptString7(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 9; it serves the sound name in onUpdate.
    */
   private static String decryptString14(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 10.
    */
   private static String decryptString8(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 11.
    */
   private static String decryptString9(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 12.
    */
   private static String decryptString10(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 13.
    */
   private static String decryptString11(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 14.
    */
   private static String decryptString12(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 15.
    */
   private static String decryptString13(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15,
               CallSiteLinkage.site(bootstrapMethodHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Finds and keeps in cell 16 the static handle with the bootstrapArgsType shape, which matches
    * bootstrapString; reflective failures become the matching LinkageError through failure.
    */
   private static MethodHandle bootstrapMethodHandle2() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               16, MethodHandles.lookup().findStatic(FishHook.class, "", bootstrapArgsType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(16, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[])Object, the shape of bootstrapString.
    */
   private static MethodType bootstrapArgsType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the error from linking it; cells has 17 slots, one for each
    * linked helper.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first stored result, and the method returns whatever is
         // stored, so racing threads all end up using the same site or error.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored error on every call, so a failed link keeps failing the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
       * target type equals arguments[2]. Errors pass through unchanged, and any other throwable is
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Resolves a constant: the bootstrap needs a Lookup first parameter and at least two
       * parameters, and its result is passed through identity for the class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
       * otherwise later type checks override earlier ones, with IncompatibleClassChangeError as
       * the default. The new error's cause is the original cause, or the exception itself when
       * there is none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
