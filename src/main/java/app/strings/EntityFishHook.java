/*
 * Defines a mob that shoots a projectile at its target, takes damage when wet or in biomes warmer
 * than 1.0, and places a block at its feet on cold ground. The constructor sets its size, makes it
 * avoid water and registers four movement goals plus a target search filtered by
 * Bossable.tameableFilter. A sound name is decrypted once in the static initializer and played on
 * every attack.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntityFishHook extends LivingEntity2 implements Attacker {
   /**
    * Each method XORs this with constants to form a local key, and the static block derives its
    * cipher key from it. It must stay declared above the static block, because static initializers
    * run in textual order and the block reads it.
    */
   private static final long seed = Bootstrap3.create(0x3060395ea8f98526L ^ 0x28d812e6abac66e3L, 0xc11a37b566f46a4bL ^ 0xfcf761efcca5f228L, MethodHandles.lookup().lookupClass()).scale(0xb78845c563517a0bL ^ 0xb788fe096dd9e072L);
   private static final String soundEvent;
   public static boolean assertionsOff;

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(4.0D);
      // Widening 0.2F gives about 0.2000000030 rather than exactly 0.2.
      this.getAttribute(Attributes3.movementSpeed).setBaseValue((double)0.2F);
   }

   @Override
   public void attack(LivingEntity target, float distanceFactor) {
      long key = seed ^ (0xc76f4d2acb98d8fbL ^ 0xc76f1da7e10e2f56L);
      Ghast projectile = new Ghast(this.world, this);
      // Aims 1.1 below the target's eye level.
      double targetY = target.posY + (double)target.getEyeHeight() - 1.100000023841858D;
      double dx = target.posX - this.posX;
      double dy = targetY - projectile.posY;
      double dz = target.posZ - this.posZ;
      // Lift grows with horizontal distance: with dx = 6 and dz = 8 the distance is 10, so dy
      // gains 2.0 and longer shots arc higher.
      float lift = MathHelper.sqrtOfDouble(dx * dx + dz * dz) * 0.2F;
      projectile.draw(dx, dy + (double)lift, dz, 1.6F, 12.0F);
      // The pitch divisor runs from 0.8 to 1.2, so the pitch falls between about 0.83 and 1.25.
      this.playSound(soundEvent, 1.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
      // Spawned only after draw has set its heading.
      this.world.spawnEntity(projectile);
   }

   @Override
   public void onLivingUpdate() {
      long key = seed ^ (0x332a896fc8e9521dL ^ 0x332a89eb63631420L);
      // super.onLivingUpdate always runs; everything after it runs only when branchFlag returns 0.
      int flag = Flags.branchFlag();
      super.onLivingUpdate();
      if (flag == 0) {
         // When world.isRemote is set, the method returns before any damage or block change.
         if (this.world.isRemote) {
            return;
         }

         if (assertionsOff) {
            throw null;
         }

         int x = MathHelper.floorDouble(this.posX);
         int y = MathHelper.floorDouble(this.posY);
         int z = MathHelper.floorDouble(this.posZ);
         // Each update while wet costs 1.0 health, and again below if the biome is warmer than
         // 1.0.
         if (this.isWet()) {
            this.attackEntityFrom(ExprNode.secondPiercing, 1.0F);
         }

         if (this.world.getBiome(new BlockPos(x, y, z)).getTemperatureAt(new BlockPos(x, y, z)) > 1.0F) {
            this.attackEntityFrom(ExprNode.piercingFire, 1.0F);
         }

         // checks the four corners around the entity
         for (int corner = 0; corner < 4; ++corner) {
            int blockX = MathHelper.floorDouble(this.posX + (double)((float)(corner % 2 * 2 - 1) * 0.25F));
            int blockY = MathHelper.floorDouble(this.posY);
            int blockZ = MathHelper.floorDouble(this.posZ + (double)((float)(corner / 2 % 2 * 2 - 1) * 0.25F));
            if (this.world.getBlockState(new BlockPos(blockX, blockY, blockZ)).getMaterial() == Material.lenientDefault) {
               float temperature = this.world.getBiome(new BlockPos(blockX, blockY, blockZ)).getTemperatureAt(new BlockPos(blockX, blockY, blockZ));
               // A block is placed only where the material matched, the temperature is below 0.8,
               // and trailBlock.hasSolidNeighbor accepts the spot.
               if (temperature < 0.8F && Blocks.trailBlock.hasSolidNeighbor(this.world, new BlockPos(blockX, blockY, blockZ))) {
                  this.world.setBlockState(new BlockPos(blockX, blockY, blockZ), Blocks.trailBlock.getDefaultState());
                  if (assertionsOff) {
                     throw null;
                  }
               }
            }
         }
      }

   }

   @Override
   protected Item getDefaultLootTable() {
      return Items.lootItem;
   }

   @Override
   public float getEyeHeight() {
      return 1.7F;
   }

   public EntityFishHook(World flags) {
      super(flags);
      // Width 0.7 and height 1.9, so the eye height of 1.7 sits near the top.
      this.setSize(0.7F, 1.9F);
      ((NavigatorHolder)this.getView()).setAvoidWater(true);
      // Goals take priorities 1 to 4 in the order they are added.
      this.sensor.addGoal(1, new WanderGoal(this, 1.25D, 20, 10.0F));
      this.sensor.addGoal(2, new MoveToPositionGoal(this, 1.0D));
      this.sensor.addGoal(3, new TargetNearestGoal(this, Player.class, 6.0F));
      this.sensor.addGoal(4, new RandomWanderGoal(this));
      // The search looks for Creature entities and keeps only those that tameableFilter accepts,
      // which means Bossable instances.
      this.targetSelector.addGoal(1, new TargetSearchTask(this, Creature.class, 10, true, false, Bossable.tameableFilter));
   }

   @Override
   protected void spawnPages(boolean recentlyHit, int lootingLevel) {
      long key = seed ^ (0xb2d2a30c99afe28bL ^ 0xb2d2e3127a8c48dfL);
      // nextInt(16) gives 0 to 15, so from none to fifteen items drop, one per pass.
      int count = this.random.nextInt(16);
      int dropped = 0;

      while(dropped < count) {
         this.dropItem(Items.lootItem, 1);
         ++dropped;
         if (assertionsOff) {
            throw null;
         }
      }

   }

   static {
      // If anything here throws, checked or not, rethrowUnchecked passes it on unchanged, and the
      // class fails to initialize.
      try {
         String becauseWIL = "";
         long fix = seed ^ (0x6253212604f79abbL ^ 0x62536c07137e0f46L);
         Cipher becauseJKD = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // key bytes come from the seed, highest byte first
         byte[] keyBytes = new byte[8];
         // Shifting left by index * 8 and then unsigned right by 56 isolates a single byte: index
         // 1 takes bits 55 to 48, and index 7 takes bits 7 to 0.
         keyBytes[0] = (byte)((int)(fix >>> 56));
         for (int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(fix << index * 8 >>> 56));
         }
         DESKeySpec becauseJKD1 = new DESKeySpec(keyBytes);
         // Mode 2 is Cipher.DECRYPT_MODE.
         becauseJKD.init(2, keyFactory.generateSecret(becauseJKD1), new IvParameterSpec(new byte[8]));
         // ISO-8859-1 turns each char from 0 to 255 into one byte; the decrypted bytes go through
         // decodeUtf8Bytes and are interned.
         soundEvent = decodeUtf8Bytes(becauseJKD.doFinal(becauseWIL.getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * The unchecked cast to T lets checked throwables escape without a throws clause, and the
    * RuntimeException return type lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Reads one-, two- and three-byte UTF-8 forms, keeping the low 6 bits of each following byte.
    */
   private static String decodeUtf8Bytes(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      int index;
      for(index = 0; index < chars.length; ++index) {
         int value = 255 & bytes[index];
         // Bytes below 0xC0 become chars as they are; for example, 0x41 gives 'A'.
         if (value < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            chars[length++] = (char)((char)((char)(value & 31) << 6) | (char)(bytes[++index] & 63));
         } else if (index < bytes.length - 2) {
            chars[length++] = (char)((char)((char)(value & 15) << 12) | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }

         if (assertionsOff) {
            throw null;
         }
      }

      // length counts the chars written, which can be fewer than the number of bytes.
      return new String(chars, 0, length);
   }
}
