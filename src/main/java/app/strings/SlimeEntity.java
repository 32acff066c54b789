/*
 * A slime-like creature whose one watched size value sets its hitbox, health, speed, eye height,
 * attack damage, experience, loot and sounds. Each tick, onUpdate eases a squish value toward a
 * target: landing sets the target to -0.5, leaving the ground sets it to 1.0, and restoreTarget
 * decays it. On the server, a large enough slime that dies spawns smaller children through
 * createChild and setSlimeSize. Sound names and NBT keys come from an encrypted table that the
 * static initializer fills. Each decryptSiteN method links its own MutableCallSite through the
 * Linkage cells, and that site calls decodeString once and then returns the same constant on every
 * later call.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SlimeEntity extends Creature implements Bossable {
   /**
    * Cache of plaintext strings, indexed like encodedStrings. A null slot means that entry has not
    * been decrypted yet, and decodeString fills each slot on first use.
    */
   private static final String[] decodedStrings;
   /**
    * Smoothed squish value. onUpdate moves it halfway toward targetSquish on every tick.
    */
   public float prevSquish;
   /**
    * Base secret, computed once at class load. Each method XORs it with its own constant to get
    * the mask that feeds the decryptSiteN key arguments.
    */
   private static final long key = Bootstrap3.resolve(0xbc0a32e6e24b3ad0L ^ 0xab184aef92baa1d9L, 0x3bd5e9e84d33c03dL ^ 0xd4ad0d397b5b45d6L, MethodHandles.lookup().lookupClass()).derive(0xc7a463d748703f84L ^ 0xc7a4e0eeb8208026L);
   /**
    * Public copy of prevSquish, written on each tick right after the easing step.
    */
   public float squish;
   /**
    * The onGround state from the previous tick. onUpdate compares it with the current state to
    * detect landing and take-off, and it is saved to and loaded from NBT.
    */
   private boolean wasOnGround;
   /**
    * Target for the squish easing. It is set on landing or take-off, then shrunk by restoreTarget
    * at the end of every tick.
    */
   public float targetSquish;
   /**
    * Per-thread sets of cipher objects, keyed by thread id. decodeString reads and fills this map.
    */
   private static final Map<Long, Object[]> threadCiphers = new HashMap<>((int) ((long) -59244453 ^ -59244458));
   /**
    * Ciphertext table built by the static initializer. Each entry is the raw bytes of one chunk,
    * held as an ISO-8859-1 string.
    */
   private static final String[] encodedStrings;

   // Decrypts the packed string table once when the class is loaded.
   static {
      try {
         // Combines the class key with a constant to give the 64-bit value whose bytes become the
         // DES key.
         long mask = key ^ (0x21c562d5e1fad176L ^ 0x21c534a7a8e964e6L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) -982732507 ^ -982732505);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -420237532 ^ -420237524)];
         // The first key byte comes from the top of the mask through one unsigned shift.
         keyBytes[(int) ((long) 31873808 ^ 31873808)] = (byte) (int) (mask >>> (int) ((long) 1059271837 ^ 1059271845));
         for (int i = (int) ((long) -739309851 ^ -739309852); i < (int) ((long) 2054232074 ^ 2054232066); i++) {
            // Shifts left by i times a fixed step, then unsigned-shifts right, and the byte cast
            // keeps the low 8 bits. So each index takes a different byte of the mask.
            keyBytes[i] = (byte) (int) (mask << i * (int) ((long) 2061272420 ^ 2061272428) >>> (int) ((long) -1802436967 ^ -1802436959));
         }
         // The IV is a freshly allocated byte array, so every byte in it starts at its default
         // value.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -30012381 ^ -30012373)]));
         // Sized to hold every string from both parts of the table.
         String[] decoded = new String[(int) ((long) -1474284836 ^ -1474284841)];
         int count = (int) ((long) -660550215 ^ -660550215);
         String data = "";
         int dataLength = data.length();
         // Length of the first chunk. Later lengths are read from the data itself.
         int chunkLength = (int) ((long) -528473213 ^ -528473181);
         // Starts one before the first chunk, because the loop pre-increments offset to skip the
         // length character.
         int offset = (int) ((long) 592974775 ^ -592974776);
         // Nonzero while the first part is being read. It is cleared when the loop switches to the
         // second part.
         int part = (int) ((long) -434183463 ^ 434183462);
         // Each chunk is prefixed by its length; the table is stored in two parts.
         while (true) {
            // Steps past the length character that comes before each chunk.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the stored bytes
            // unchanged. interning makes repeated equal strings share one instance.
            decoded[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // If data remains, the char at the new offset holds the length of the next chunk.
            if ((offset += chunkLength) < dataLength) {
               chunkLength = data.charAt(offset);
               continue;
            }
            // Reaching the end of the second part, shown by part being zero, ends the loop.
            if (part == 0) {
               break;
            }
            // Switches to the second part. It resets the data, its length, the first chunk length
            // and the offset, and clears part so the next time the data runs out the loop exits.
            data = "";
            dataLength = data.length();
            chunkLength = (int) ((long) 1872470858 ^ 1872470890);
            offset = (int) ((long) -639148727 ^ 639148726);
            part = 0;
         }
         encodedStrings = decoded;
         // The lazy cache starts with every slot null. decodeString fills it on demand.
         decodedStrings = new String[(int) ((long) 882083054 ^ 882083045)];
      } catch (Throwable thrown) {
         // rethrow lets any checked exception from the cipher API leave the initializer without a
         // throws clause or a wrapper.
         throw rethrow(thrown);
      }
   }

    /**
     * Registers movement, behaviour goals and target goals. The int passed with each task is its
     * priority slot in the sensor or targetSelector list.
     */
    public SlimeEntity(World world) {
      super(world);
      this.moveHelper = new MoveControl(this);
      this.sensor.addTask((int) ((long) 653810651 ^ 653810650), new GoalFloat(this));
      this.sensor.addTask((int) ((long) -403246376 ^ -403246374), new SlimeAttackGoal(this));
      this.sensor.addTask((int) ((long) 342526985 ^ 342526986), new LookAtPlayerGoal(this));
      this.sensor.addTask((int) ((long) 1523980108 ^ 1523980105), new IdleGoal(this));
      this.targetSelector.addTask((int) ((long) 1932582794 ^ 1932582795), new TargetTask(this));
      this.targetSelector.addTask((int) ((long) -667787873 ^ -667787876), new NearestTargetGoal3(this, EntityBat.class));
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      // Registers the watched byte that getSize and setSlimeSize use. This must happen in
      // entityInit, before anything reads the size.
      this.dataWatcher.register((int) ((long) 346390755 ^ 346390771), (byte)((int)((long) 1006500298 ^ 1006500299)));
   }

   @Override
   public void onEntryChanged(int id) {
      long mask = key ^ (0xee0c125068bd5e40L ^ 0xee0c19b325409639L);

      // When the watched entry with this id changes, the hitbox is rebuilt from the new size and
      // body yaw snaps to head yaw. There is also a random chance of triggering onEnterWater while
      // in water.
      if((long) id == ((long) -149892672 ^ -149892656)) {
         int size = this.getSize();
         // The hitbox is 0.51 units per size step. For example, size 2 gives 1.02 by 1.02.
         this.setSize(0.51000005F * size, 0.51000005F * size);
         this.yaw = this.headYaw;
         this.bodyYaw = this.headYaw;
         if(this.isInWater() && this.random.nextInt((int) ((long) -336714498 ^ -336714518)) == 0) {
            this.onEnterWater();
         }
      }

      // The base handler runs after the local resize, so it sees the updated dimensions.
      super.onEntryChanged(id);
   }

   public int getSize() {
      // The size lives in a watched byte, so any value set through setSlimeSize is truncated to a
      // byte.
      return this.dataWatcher.getByte((int) ((long) 1995958715 ^ 1995958699));
   }

   /**
    * The steps run in order: write the watched size, resize, re-place the entity, set the
    * attribute bases, refill health, then set experience.
    */
   protected void setSlimeSize(int size) {
      this.dataWatcher.update((int) ((long) 44488996 ^ 44489012), (byte)size);
      this.setSize(0.51000005F * (float)size, 0.51000005F * (float)size);
      // Re-applies the current position after the dimensions change.
      this.setPosition(this.posX, this.posY, this.posZ);
      // Max health is size squared: size 1 gives 1, and size 4 gives 16.
      this.getAttribute(Attributes3.maxHealth).setBaseValue((double)(size * size));
      // Speed is 0.2 plus 0.1 per size step, so size 4 gives 0.6.
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.2F + 0.1F * (float)size);
      // Health is filled only after the new max is set, so the slime spawns at full health for its
      // size.
      this.setHealth(this.getMaxHealth());
      this.experienceValue = size;
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long mask = key ^ (0xa14d89b88c46ecb5L ^ 0xa14dad5a7b0c07bdL);
      super.readEntityFromNBT(tag);
      // Reads the stored size value. The key string comes from decryptSite3, and a negative value
      // is replaced by a constant before use.
      int size = tag.getInteger(decryptSite3((int) ((long) 1292535263 ^ 1292547738), 0xbd80723dfa220e73L ^ 0xd356a816e9b04e6cL ^ mask));
      if(size < 0) {
         size = (int) ((long) 822424052 ^ 822424052);
      }

      // Adds a constant back to the stored value. This pairs with the subtraction in
      // writeEntityToNBT.
      this.setSlimeSize(size + (int) ((long) -1476954791 ^ -1476954792));
      this.wasOnGround = tag.getBoolean(decryptSite4((int) ((long) -323867873 ^ -323870284), 0x53435af2bc138f75L ^ 0x63cfde514da1768bL ^ mask));
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long mask = key ^ (0x913d3dc38522d738L ^ 0x913d4767f186f5fbL);

      super.writeEntityToNBT(tag);
      // Stores the size minus a constant, under the key from decryptSite11.
      tag.setInteger(decryptSite11((int) ((long) 972813490 ^ 972813568), 0x9ef36841ca573472L ^ 0xf662185d818c0f54L ^ mask), this.getSize() - (int) ((long) 2064763203 ^ 2064763202));
      tag.setBoolean(decryptSite12((int) ((long) 745147485 ^ 745158893), 0x9b8afb7d47eb615dL ^ 0xcf199b9a6b9eef7fL ^ mask), this.wasOnGround);
   }

   /**
    * True when the size exceeds a fixed threshold. onUpdate uses it to decide whether landing
    * plays a sound.
    */
   protected boolean isFarFromOthers() {
      long mask = key ^ (0x7d772b1bd6665257L ^ 0x7d777dc8cdf68f51L);
      return this.getSize() > (int) ((long) 552350624 ^ 552350626);
   }

   @Override
   public void onUpdate() {
      long mask = key ^ (0x2a8d4ea084c13e02L ^ 0x2a8d2d9aee1888c0L);
      // Only on the server, in peaceful difficulty and with a positive size, the dead flag is
      // assigned from a constant expression.
      if(!this.world.isRemote && this.world.getDifficulty() == Difficulty.PEACEFUL && this.getSize() > 0) {
         this.dead = (int) ((long) 1557159686 ^ 1557159687) != 0;
      }

      // Eases prevSquish halfway toward the target. For example, with prev 0 and target -0.5, prev
      // becomes -0.25, and restoreTarget then lowers the target's magnitude to 0.3.
      this.prevSquish += (this.targetSquish - this.prevSquish) * 0.5F;
      this.squish = this.prevSquish;
      // onGround is checked only after the base update has run for this tick.
      super.onUpdate();
      // A landing is onGround now but not on the previous tick. A take-off, in the else branch, is
      // the reverse.
      if(this.onGround && !this.wasOnGround) {
         int size = this.getSize();

         // The particle count grows linearly with size.
         for(int i = (int) ((long) 931735629 ^ 931735629); i < size * (int) ((long) 2045817562 ^ 2045817554); ++i) {
            float angle = this.random.nextFloat() * 3.1415927F * 2.0F;
            // A random angle in 0 to 2π and a spread in 0.5 to 1.0 place each particle on a disc.
            // For size 2 the radius falls between 0.5 and 1.0.
            float spread = this.random.nextFloat() * 0.5F + 0.5F;
            float offsetX = MathHelper.fastSin(angle) * (float)size * 0.5F * spread;
            float offsetZ = MathHelper.fastCos(angle) * (float)size * 0.5F * spread;
            // Particles spawn at the bottom of the bounding box, with zero velocity.
            this.world.spawnParticle(this.getParticleType(), this.posX + (double)offsetX, this.getBoundingBox().minY, this.posZ + (double)offsetZ, 0.0D, 0.0D, 0.0D, new int[(int) ((long) 1058145186 ^ 1058145186)]);
         }

         if(this.isFarFromOthers()) {
            // Volume equals eye height, which is 0.4 per size step. Pitch is a random value near
            // 1.0 divided by 0.8.
            this.playSound(this.getHurtSound(), this.getEyeHeight(), ((this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F) / 0.8F);
         }

         this.targetSquish = -0.5F;
      } else if(!this.onGround && this.wasOnGround) {
         this.targetSquish = 1.0F;
      }

      // Records this tick's state for the next comparison, then decays the target.
      this.wasOnGround = this.onGround;
      this.restoreTarget();
   }

   protected ParticleType getParticleType() {
      return ParticleType.SLIME;
   }

   protected int getJumpDelay() {
      // A random delay from a fixed range, shifted by a constant minimum.
      return this.random.nextInt((int) ((long) -1135359006 ^ -1135358986)) + (int) ((long) 301259711 ^ 301259701);
   }

   @Override
   public void setDead() {
      long mask = key ^ (0xe6804495326a29bbL ^ 0xe6803e2154b2271bL);
      int size = this.getSize();
      // Splitting happens only on the server, only when health is at or below zero and only when
      // the size is above a threshold. Any other removal just falls through to super.setDead.
      if(!this.world.isRemote && size > (int) ((long) 1519418851 ^ 1519418850) && this.getHealth() <= 0.0F) {
         // The child count is a constant plus a small random amount.
         int count = (int) ((long) -150390223 ^ -150390221) + this.random.nextInt((int) ((long) 2085888488 ^ 2085888491));

         for(int i = (int) ((long) 1647369184 ^ 1647369184); i < count; ++i) {
            // i modulo a constant and i divided by the same constant lay the children out on a
            // small grid. Each cell is offset by size/4 around the parent.
            float offsetX = ((float)(i % (int) ((long) -297514513 ^ -297514515)) - 0.5F) * (float)size / 4.0F;
            float offsetZ = ((float)(i / (int) ((long) 1684444223 ^ 1684444221)) - 0.5F) * (float)size / 4.0F;
            // Goes through createChild, so subclasses can split into their own type.
            SlimeEntity child = this.createChild();
            // Copies the custom name and persistence flag to each child.
            if(this.hasCustomName()) {
               child.setCustomName(this.getCustomName());
            }

            if(this.isNoDespawnRequired()) {
               child.enablePersistence();
            }

            // Integer division, so the child size rounds down.
            child.setSlimeSize(size / (int) ((long) 1564870485 ^ 1564870487));
            // Each child starts half a block above the parent with a random yaw and zero pitch.
            child.setPositionAndRotation(this.posX + (double)offsetX, this.posY + 0.5D, this.posZ + (double)offsetZ, this.random.nextFloat() * 360.0F, 0.0F);
            this.world.spawnEntity(child);
         }
      }

      // Runs in every case, after any children have been spawned.
      super.setDead();
   }

   protected SlimeEntity createChild() {
      return new SlimeEntity(this.world);
   }

   @Override
   public void collideWith(Entity2 entity) {
      long mask = key ^ (0x9089cf8c343f679L ^ 0x908e4ce984fd783L);

      super.collideWith(entity);
      // Bats are attacked on contact only when checkLoadedFlag passes, which is a size test.
      if(entity instanceof EntityBat && this.checkLoadedFlag()) {
         this.attackTarget((LivingEntity)entity);
      }

   }

   @Override
   public void onCollideWithPlayer(Player player) {
      long mask = key ^ (0xa121f2e9aa8b6664L ^ 0xa121a69ead621f75L);
      // Players are attacked on contact under the same size test as bats.
      if(this.checkLoadedFlag()) {
         this.attackTarget(player);
      }

   }

   protected void attackTarget(LivingEntity target) {
      long mask = key ^ (0xae16b0a670d819a5L ^ 0xae16e4f9ef20d1c6L);
      int size = this.getSize();
      // Checks are evaluated left to right: visibility, then reach, then damage. Reach is squared
      // distance below (0.6·size)², so size 2 gives 1.44, a radius of 1.2. The sound and
      // enchantment effects run only if attackEntityFrom reports a hit.
      if(this.canEntityBeSeen(target) && this.getDistanceSqToEntity(target) < 0.6D * (double)size * 0.6D * (double)size && target.attackEntityFrom(ExprNode.mob(this), (float)this.getAttackStrength())) {
         // The attack sound name comes from decryptSite13.
         this.playSound(decryptSite13((int) ((long) 328496932 ^ 328484781), 0x289bae920534db18L ^ 0x3b6c7ebe10e4bbaeL ^ mask), 1.0F, (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F);
         this.applyEnchantments(this, target);
      }

   }

   @Override
   public float getEyeHeight() {
      // Eye height scales with size, at 0.4 per step.
      return 0.4F * (float)this.getSize();
   }

   protected int getAttackStrength() {
      // Damage equals size.
      return this.getSize();
   }

   @Override
   protected String getAmbientSound() {
      long mask = key ^ (0x8c43eaa38d1d3c0aL ^ 0x8c43d8160d5c38a0L);
      // Builds the sound name as a shared prefix plus one of two suffixes, chosen by whether the
      // size exceeds a threshold. The parts come from decryptSite8, 9 and 10.
      return decryptSite8((int) ((long) -749585287 ^ -749571038), 0xde49900f1e2540ebL ^ 0xde1515143b35144eL ^ mask) + (this.getSize() > (int) ((long) 1527635097 ^ 1527635096)?
              decryptSite9((int) ((long) -971358615 ^ -971362388), 0xa60f7f0b8a7b5accL ^ 0xde530609176757f6L ^ mask) : decryptSite10((int) ((long) 1514244326 ^ 1514257150), 0x24b3f92d3832dc0eL ^ 0x6ca507f81badf2e2L ^ mask));
   }

   protected String getHurtSound() {
      long mask = key ^ (0xaca8602408e9b96dL ^ 0xaca8594ee9ea0e80L);
      // Same pattern as the ambient sound, using decryptSite5, 6 and 7. onUpdate also plays this
      // sound on landing.
      return decryptSite5((int) ((long) -344522486 ^ -344495134), 0xb2f393d53b5f805eL ^ 0xe79a9bede92f450bL ^ mask) + (this.getSize() > (int) ((long) -1344674510 ^ -1344674509)?
              decryptSite6((int) ((long) -1461577316 ^ -1461578992), 0xce8de0e3f0a03db4L ^ 0xe1c5601ac1989883L ^ mask) : decryptSite7((int) ((long) 970562000 ^ 970575703), 0xea504e79df169aa3L ^ 0x95852da953eae39aL ^ mask));
   }

   @Override
   protected String getDeathSound() {
      long mask = key ^ (0xa440d0b99124da5bL ^ 0xa44080d746a66f9bL);
      // Same pattern, using decryptSite0, 1 and 2.
      return decryptSite0((int) ((long) -465782691 ^ -465775947), 0x23ab5a7b67039886L ^ 0x76c23b4783f25ffeL ^ mask) + (this.getSize() > (int) ((long) -6286417 ^ -6286418)?
              decryptSite1((int) ((long) 1359318780 ^ 1359316080), 0xdc9172fb4c8ee7fcL ^ 0xf3d99b064b3740e6L ^ mask) : decryptSite2((int) ((long) 848895790 ^ 848906665), 0x459eeae9e2241f59L ^ 0x3a4be03d5859644dL ^ mask));
   }

   @Override
   protected Item getDefaultLootTable() {
      // Drops slime balls only at one exact size. Every other size returns null.
      return this.getSize() == (int) ((long) -933474166 ^ -933474165)?
              Items.slimeBall : null;
   }

   @Override
   public boolean getCanSpawnHere() {
      long mask = key ^ (0x7e395fcdc488110eL ^ 0x7e390f75eae17dfcL);
      // Looks up the chunk from the floored x and z at a fixed y. It is used below for the
      // chunk-derived roll.
      Chunk chunk = this.world.getChunk(new BlockPos(MathHelper.floorDouble(this.posX), (int) ((long) 1012874673 ^ 1012874673), MathHelper.floorDouble(this.posZ)));
      // In worlds on the SECONDARY channel, the spawn is refused unless a random roll lands on one
      // particular value.
      if(this.world.getWorldInfo().getChannel() == Channel2.SECONDARY && this.random.nextInt((int) ((long) 784926840 ^ 784926844)) != (int) ((long) -1966972253 ^ -1966972254)) {
         return (int) ((long) 804058330 ^ 804058330) != 0;
      }

      // Outside peaceful difficulty, there are two ways to pass, and each then defers to the base
      // spawn check.
      if(this.world.getDifficulty() != Difficulty.PEACEFUL) {
         Biome biome = this.world.getBiome(new BlockPos(MathHelper.floorDouble(this.posX), (int) ((long) 486943890 ^ 486943890), MathHelper.floorDouble(this.posZ)));
         // Bamboo jungle path: height strictly between 50 and 70, a 50% roll, a roll under the
         // world's spawn chance factor, and light no higher than a random level.
         if(biome == Biome.bambooJungle && this.posY > 50.0D && this.posY < 70.0D && this.random.nextFloat() < 0.5F && this.random.nextFloat() < this.world.getSpawnChanceFactor() && this.world.getLightLevel(new BlockPos(this)) <= this.random.nextInt((int) ((long) 2109227872 ^ 2109227880))) {
            return super.getCanSpawnHere();
         }

         // Other path: a random roll plus a roll from the chunk-derived Random (made with a fixed
         // seed) must both hit, and y must be below 40.
         if(this.random.nextInt((int) ((long) -1002056171 ^ -1002056161)) == 0 && chunk.getRandomWithSeed(0x432cce95d982256fL ^ 0x432cce95e35a2730L).nextInt((int) ((long) -1854910721 ^ -1854910731)) == 0 && this.posY < 40.0D) {
            return super.getCanSpawnHere();
         }
      }

      // All other cases refuse the spawn through a constant expression.
      return (int) ((long) -1916898501 ^ -1916898501) != 0;
   }

   protected void restoreTarget() {
      // Geometric decay each tick. For example, a target of 1.0 becomes 0.6 and then 0.36.
      this.targetSquish *= 0.6F;
   }

   @Override
   public int getTotalArmorValue() {
      return (int) ((long) -524568854 ^ -524568854);
   }

   protected void strafe() {
      // Sets a fixed upward velocity and marks the slime as airborne.
      this.motionY = 0.41999998688697815D;
      this.isAirBorne = (int) ((long) 1998183083 ^ 1998183082) != 0;
   }

   @Override
   public EntityData onSpawn(DaylightLevel difficulty, EntityData data) {
      long mask = key ^ (0x427b8efc7a13f911L ^ 0x427bbc106d214287L);
      // Picks a random exponent. If it is below a threshold, it can go up by one with probability
      // 0.5 times the twilight value.
      int exponent = this.random.nextInt((int) ((long) -846879587 ^ -846879586));
      if(exponent < (int) ((long) 1185087551 ^ 1185087549) && this.random.nextFloat() < 0.5F * difficulty.getTwilight()) {
         ++exponent;
      }

      // The size is a constant shifted left by the exponent, so each step up doubles the size.
      this.setSlimeSize((int) ((long) 1484579447 ^ 1484579446) << exponent);
      return super.onSpawn(difficulty, data);
   }

   
   public float getEyeOffset() {
      // The offset is 0.625 of the current height, so it follows the size-based hitbox.
      return 0.625F * this.height;
   }

   protected boolean checkLoadedFlag() {
      long mask = key ^ (0x4381aa33ceff08b4L ^ 0x4381cd2e6cce95adL);
      // True when the size exceeds a constant. Both collision handlers use it before attacking.
      return this.getSize() > (int) ((long) -759007577 ^ -759007578);
   }

   protected boolean hasSplitSize() {
      long mask = key ^ (0x42ccbc3e4b50cfa7L ^ 0x42ccaa2b6681618aL);
      // True for any positive size.
      return this.getSize() > 0;
   }

    /**
     * Runs on the first call through a linked call site. It decrypts the string for the given
     * index and key, then retargets the site to a constant handle that drops the int and long
     * arguments. From then on, that site returns the same string without decrypting, whatever
     * arguments it gets.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup owner, MutableCallSite site, String name, Object[] args) {
        String value = decodeString(((Integer) args[(int) ((long) -683441794 ^ -683441794)]).intValue(), ((Long) args[(int) ((long) 1806070063 ^ 1806070062)]).longValue());
        Class[] paramTypes = new Class[(int) ((long) 64193138 ^ 64193136)];

        paramTypes[(int) ((long) 1751158239 ^ 1751158239)] = int.class;
        paramTypes[(int) ((long) -1496497395 ^ -1496497396)] = long.class;
        site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), (int) ((long) -1058825019 ^ -1058825019), paramTypes));
        return value;
    }

    /**
     * Builds the MutableCallSite for one decryptSiteN. Its first target is bootstrapConstant with
     * owner, site and name bound in front, and the call's own arguments gathered into the trailing
     * Object[].
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup owner, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
        // asCollector packs the call's parameters, the int index and the long key, into the
        // Object[] that bootstrapConstant takes.
        MethodHandle handle = SlimeEntity.handle1().asCollector(Object[].class, type.parameterCount());
        Object[] args = new Object[(int) ((long) -45231261 ^ -45231264)];

        args[(int) ((long) 1076834011 ^ 1076834011)] = owner;
        args[(int) ((long) -1276180066 ^ -1276180065)] = site;
        args[(int) ((long) 989651036 ^ 989651038)] = name;
        // explicitCastArguments adapts bootstrapConstant's Object return to the site's String
        // return type.
        site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -501951982 ^ -501951982), args), type));
        return site;
      } catch (Exception e) {
        throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
    }

    // Decrypts one string on first use, keeping the cipher objects per thread.
    private static String decodeString(int index, long key) {
        try {
            // Recovers the real table index by XORing with the low bits of the key and then with a
            // fixed constant.
            index ^= (int) (key & (0xf82550bd363503e1L ^ 0xf82550bd36357c1eL));
            index ^= (int) ((long) -1165571873 ^ -1165564328);
            if (SlimeEntity.decodedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread gets its
                    // own set, looked up by thread id.
                    Long tid = Thread.currentThread().getId();
                    ciphers = SlimeEntity.threadCiphers.get(tid);
                    if (ciphers == null) {
                        ciphers = new Object[(int) ((long) 2107792709 ^ 2107792710)];
                        ciphers[(int) ((long) -542087182 ^ -542087182)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) 1012358139 ^ 1012358138)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) -1802066613 ^ -1802066615)] = new IvParameterSpec(new byte[(int) ((long) -318415059 ^ -318415067)]);
                        SlimeEntity.threadCiphers.put(tid, ciphers);
                    }

                } catch (Exception ge) {
                    throw new RuntimeException("", ge);
                }
                byte[] keyBytes = new byte[(int) ((long) -744332475 ^ -744332467)];

                // Same byte-extraction scheme as the static initializer, but using this call's key
                // argument.
                keyBytes[(int) ((long) 2038636759 ^ 2038636759)] = (byte) (int) (key >>> (int) ((long) -226332716 ^ -226332692));
                for (int i = (int) ((long) 44734058 ^ 44734059); i < (int) ((long) 1889705438 ^ 1889705430); i++) {
                    keyBytes[i] = (byte) (int) (key << i * (int) ((long) -1254679990 ^ -1254679998) >>> (int) ((long) -1544591237 ^ -1544591293));
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 825670763 ^ 825670762)]).generateSecret(keySpec);
                ((Cipher) ciphers[(int) ((long) 259991920 ^ 259991920)]).init((int) ((long) -2009155026 ^ -2009155028), secretKey, (IvParameterSpec) ciphers[(int) ((long) 587202200 ^ 587202202)]);
                // ISO-8859-1 turns each stored char back into one ciphertext byte.
                byte[] encoded = SlimeEntity.encodedStrings[index].getBytes("ISO-8859-1");

                // Stores the plaintext so later calls with the same index skip decryption.
                SlimeEntity.decodedStrings[index] = decodeUtf(((Cipher) ciphers[(int) ((long) 1681637689 ^ 1681637689)]).doFinal(encoded));
            }
            return SlimeEntity.decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 sequences.
    private static String decodeUtf(byte[] bytes) {
        // len counts the chars written. The array sized to the byte count is always large enough,
        // because each sequence yields at most one char.
        int len = (int) ((long) -1917556677 ^ -1917556677);
        int length;
        char[] chars = new char[length = bytes.length];

        for (int i = (int) ((long) 1889265225 ^ 1889265225); i < length; i++) {
            int b;

            // Masking produces the unsigned byte value, and values below the first threshold are
            // single-byte characters.
            if ((b = (int) ((long) -1235030539 ^ -1235030774) & bytes[i]) < (int) ((long) 1030180674 ^ 1030180738)) {
                chars[len++] = (char) b;
            } else if (b < (int) ((long) -1852764901 ^ -1852764677)) {
                // Two-byte sequence: the lead byte's payload bits are shifted up and combined with
                // the payload bits of the next byte.
                char c1 = (char) ((char) (b & (int) ((long) 643150774 ^ 643150761)) << (int) ((long) -1029278922 ^ -1029278928));
                i++;
                char c2 = (char) (c1 | (char) (bytes[i] & (int) ((long) -929247895 ^ -929247914)));
                chars[len++] = c2;
            } else if (i < length - (int) ((long) 1664127787 ^ 1664127785)) {
                char c1 = (char) ((char) (b & (int) ((long) 750352218 ^ 750352213)) << (int) ((long) -1662982394 ^ -1662982390));
                i++;
                char c2 = (char) (c1 | (char) (bytes[i] & (int) ((long) 1392442616 ^ 1392442567)) << (int) ((long) 2125947908 ^ 2125947906));
                i++;
                char c3 = (char) (c2 | (char) (bytes[i] & (int) ((long) -711672698 ^ -711672647)));
                chars[len++] = c3;
            }
        }

        // Trims the result to the chars actually written.
        return new String(chars, (int) ((long) -1848220156 ^ -1848220156), len);
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, be thrown without a throws
     * clause. The declared return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links the call site in cell 0 on first use and caches either the site or the LinkageError.
     * It then invokes the site with the index and key. getDeathSound uses it for its prefix.
     */
    private static String decryptSite0(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(0);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                // Linkage.site runs bootstrapCallSite through the handle from handle0 and checks
                // that the result is a CallSite of type (int, long) → String.
                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(0, args, null);
            } catch (LinkageError err) {
                // A linking error is cached, so every later call rethrows it through get().
                linked = SlimeEntity.Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the exact (int, long) → String type, which matches type1 and the
            // casts at the call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            // pass rethrows the throwable unchanged, including checked ones.
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme as decryptSite0, with cell 2. getDeathSound uses it for the larger-size suffix.
     */
    private static String decryptSite1(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(2);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(2, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 3. getDeathSound uses it for the smaller-size suffix.
     */
    private static String decryptSite2(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(3);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(3, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 4. readEntityFromNBT uses it for the size key.
     */
    private static String decryptSite3(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(4);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(4, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 5. readEntityFromNBT uses it for the ground-state key.
     */
    private static String decryptSite4(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(5);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(5, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 6. It gives the hurt-sound prefix.
     */
    private static String decryptSite5(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(6);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(6, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 7. It gives the hurt-sound suffix for larger sizes.
     */
    private static String decryptSite6(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(7);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(7, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 8. It gives the hurt-sound suffix for smaller sizes.
     */
    private static String decryptSite7(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(8);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(8, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 9. It gives the ambient-sound prefix.
     */
    private static String decryptSite8(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(9);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(9, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 10. It gives the ambient-sound suffix for larger sizes.
     */
    private static String decryptSite9(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(10);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(10, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 11. It gives the ambient-sound suffix for smaller sizes.
     */
    private static String decryptSite10(int index, long key) {
        Linkage linked  = SlimeEntity.Linkage.cells.get(11);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(11, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(11, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 12. writeEntityToNBT uses it for the size key.
     */
    private static String decryptSite11(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(12);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(12, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(12, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 13. writeEntityToNBT uses it for the ground-state key.
     */
    private static String decryptSite12(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(13);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(13, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(13, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Same scheme with cell 14. attackTarget uses it for the hit sound.
     */
    private static String decryptSite13(int index, long key){
        Linkage linked  = SlimeEntity.Linkage.cells.get(14);

        if (linked == null) {
            try {
                Object args = null;
                MethodHandle bootstrap = handle0();

                args = SlimeEntity.Linkage.site(bootstrap, MethodHandles.lookup(), "", type1());
                linked = SlimeEntity.Linkage.keep(14, args, null);
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(14, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw SlimeEntity.Linkage.pass(ex);
        }
    }

    /**
     * Finds the static call-site bootstrap with the type0 signature and caches it in cell 1. A
     * reflective failure is turned into a LinkageError and cached too, so get() rethrows it on
     * every call.
     */
    private static MethodHandle handle0() {
        SlimeEntity.Linkage linked = SlimeEntity.Linkage.cells.get(1);
        MethodHandle target = null;

        if (linked == null) {
            try {
                target = MethodHandles.lookup().findStatic(SlimeEntity.class, "", type0());
                linked = SlimeEntity.Linkage.keep(1, target, null);
            } catch (ReflectiveOperationException ex) {
                linked = SlimeEntity.Linkage.keep(1, null, SlimeEntity.Linkage.failure(ex));
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(1, null, err);
            }
        }
        target = (MethodHandle) linked.get();
        return target;
    }

    /**
     * Finds the static string bootstrap with the type2 signature and caches it in cell 15,
     * handling failures the same way as handle0.
     */
    private static MethodHandle handle1() {
        SlimeEntity.Linkage linked = SlimeEntity.Linkage.cells.get(15);
        MethodHandle target = null;

        if (linked == null) {
            try {
                target = MethodHandles.lookup().findStatic(SlimeEntity.class, "", type2());
                linked = SlimeEntity.Linkage.keep(15, target, null);
            } catch (ReflectiveOperationException ex) {
                linked = SlimeEntity.Linkage.keep(15, null, SlimeEntity.Linkage.failure(ex));
            } catch (LinkageError err) {
                linked = SlimeEntity.Linkage.keep(15, null, err);
            }
        }
        target = (MethodHandle) linked.get();
        return target;
    }

    /**
     * (Lookup, String, MethodType) → CallSite, the signature handle0 looks up.
     */
    private static MethodType type0() {
        Class[] paramTypes = new Class[3];

        paramTypes[0] = MethodHandles.Lookup.class;
        paramTypes[1] = String.class;
        paramTypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, paramTypes);
    }

    /**
     * (int, long) → String, the type every decryptSiteN call site must have.
     */
    private static MethodType type1() {
        Class[] paramTypes = new Class[2];

        paramTypes[0] = int.class;
        paramTypes[1] = long.class;
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) → Object, matching bootstrapConstant.
     */
    private static MethodType type2() {
        Class[] paramTypes = new Class[4];

        paramTypes[0] = MethodHandles.Lookup.class;
        paramTypes[1] = MutableCallSite.class;
        paramTypes[2] = String.class;
        paramTypes[3] = Object[].class;
        return MethodType.methodType(Object.class, paramTypes);
    }

    // Caches lazily linked call sites and method handles, or the error from linking them.
    private static final class Linkage {
        /**
         * Sixteen cells: 0 and 2 through 14 hold one call site per decryptSiteN, while 1 and 15
         * hold the two bootstrap handles.
         */
        static final AtomicReferenceArray<SlimeEntity.Linkage> cells = new AtomicReferenceArray<>(16);
        /**
         * The linked handle or call site. It is null when linking failed.
         */
        final Object value;
        /**
         * The error from a failed link, rethrown by get().
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static SlimeEntity.Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet installs an entry only if the cell is still empty. Threads that lose
            // the race get the winner's entry back, so every caller shares one result per cell.
            SlimeEntity.Linkage.cells.compareAndSet(index, (SlimeEntity.Linkage) null, new SlimeEntity.Linkage(value, error));
            return (SlimeEntity.Linkage) SlimeEntity.Linkage.cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The array passed here holds the lookup, name and expected type. args[2] is the
                // MethodType that the target is checked against.
                Object value = bootstrap.invokeWithArguments(args);

                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error e) {
                // Errors pass through as they are, and any other throwable becomes a
                // BootstrapMethodError.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            Object err;

            // A LinkageError cause is returned directly. Otherwise the reflective exception maps
            // to the matching error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
            // IncompatibleClassChangeError for anything else.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
                err = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    err = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    err = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    err = new NoSuchFieldError(ex.getMessage());
                }
                ((Throwable) err).initCause(ex.getCause() == null ? ex : ex.getCause());
                return (LinkageError) err;
            }
        }

        /**
         * Same unchecked rethrow trick as rethrow, used by the decryptSiteN methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
