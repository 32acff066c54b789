/*
 * Represents a stack of items lying in the world as a physics-driven entity. The ItemStack lives
 * in the data watcher: getStack reads it and setStack writes it. Each tick onUpdate applies
 * gravity, friction and bounce, counts down the charge field, advances the health counter and, on
 * the server, merges with matching neighbours through mergeNearby and mergeWith;
 * onCollideWithPlayer moves the stack into a player's inventory once the pickup rules pass.
 * Literal strings such as NBT keys, log text and sound names come through stringSite methods, each
 * of which links a MutableCallSite via bootstrap and resolveString. On first use the entry is
 * decrypted with decrypt and decodeUtf8 from the table the static initializer fills, and the
 * result is then pinned as a constant so later calls skip decryption.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Creeper extends Entity2 {
   /**
    * Owner name checked in onCollideWithPlayer; while it is null, anyone may pick the stack up
    * once charge is zero.
    */
   private String name;
   /**
    * Player identifier passed to world.findPlayer when a gift is picked up, so the matching player
    * can be credited.
    */
   private String tag;
   /**
    * Counter raised by one per tick in onUpdate until it reaches a cap; at a limit the server
    * kills the entity. A merge keeps the smaller of the two values.
    */
   private int health;
   /**
    * Pickup delay: onCollideWithPlayer acts only while it is zero, onUpdate lowers it by one per
    * tick, and one particular value both stops the countdown and blocks merging.
    */
   private int charge;
   public float rotation;
   /**
    * Works as hit points: attackEntityFrom subtracts damage from it and kills the entity at zero
    * or below.
    */
   private int cooldown;

   /**
    * Encrypted entries built by the static initializer, indexed by the slot that decrypt computes.
    */
   private static final String[] encoded;
   /**
    * Computed once at class load by Bootstrap3 for this class. Every method that needs strings
    * XORs it with its own constant to get a per-method seed.
    */
   private static final long key = Bootstrap3.create(0x632b6784bd309fbfL ^ 0x483aea28e25fca60L,
         0x2384e33d2dec75aeL ^ 0xb45653a53e4fbc6L, MethodHandles.lookup().lookupClass())
      .derive(0xbc9e394d184f1087L ^ 0xbc9e77be453c86b9L);
   /**
    * Memo of decrypted strings per slot; a null entry means that slot has not been decrypted yet.
    */
   private static final String[] decoded;
   private static final Logger logger;
   /**
    * Gives each thread its own Cipher, key factory and IV spec keyed by thread id, since a Cipher
    * carries state from init to doFinal.
    */
   private static final Map<Object, Object> threadCache = new HashMap<>((int)((long)1974079094 ^ 1974079099));
   public static boolean assertionsDisabled;

   // Decrypts the packed string table in two batches of length-prefixed chunks
   static {
      try {
         // key is declared and initialised textually before this block, so it already holds its
         // value when the seed is derived here.
         long seed = key ^ (0x93d976d071f1db81L ^ 0x93d979211c598c80L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1715063826 ^ 1715063824);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key bytes come from the seed: the first byte from a right shift of the whole
         // seed, and each later byte from a left shift scaled by its index followed by a right
         // shift, so each byte takes a different part of the seed.
         byte[] keyBytes = new byte[(int)((long)-321690762 ^ -321690754)];
         keyBytes[(int)((long)1574331468 ^ 1574331468)] = (byte)(int)(seed >>> (int)((long)1689362940 ^ 1689362884));
         for (int index = (int)((long)511933016 ^ 511933017); index < (int)((long)307022290 ^ 307022298); index++) {
            keyBytes[index] = (byte)(int)(seed << index * (int)((long)-2111429760 ^ -2111429752)
               >>> (int)((long)-2039750357 ^ -2039750381));
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[(int)((long)2010237736 ^ 2010237728)]));
         // Sized to hold every entry of the packed data; count is the next free index.
         String[] strings = new String[(int)((long)504590432 ^ 504590449)];
         int count = (int)((long)-1178246328 ^ -1178246328);
         String data = "";
         int dataLength = "".length();
         int chunkLength = (int)((long)2028713893 ^ 2028713909);
         int offset = (int)((long)660925832 ^ -660925833);
         // Walks the packed data as a run of chunks, each preceded by one char holding the chunk's
         // length; every offset++ before a substring steps over that length char.
         batches:
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // batch decides what reaching the end of the current data means: with this starting
            // value the end loads the second data source and keeps going, and with the zero set at
            // the bottom of the inner loop the end stops the whole walk.
            int batch = (int)((long)-1992375851 ^ 1992375850);
            while (true) {
               // Each char of the chunk becomes one raw byte through ISO-8859-1, and the bytes are
               // decrypted, decoded by decodeUtf8 and interned.
               String plain = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               if (batch == 0) {
                  strings[count++] = plain;
                  // After a chunk, offset lands on the next length char; once it passes the end of
                  // the data, the walk over the final batch is over.
                  if ((offset += chunkLength) < dataLength) {
                     chunkLength = data.charAt(offset);
                  } else {
                     break batches;
                  }
               } else {
                  strings[count++] = plain;
                  if ((offset += chunkLength) < dataLength) {
                     chunkLength = data.charAt(offset);
                     // Returning to the outer loop skips the length char and restores the starting
                     // batch value, so the first batch keeps being read.
                     continue batches;
                  }
                  // The first batch is used up: load the second data source with its own initial
                  // length and offset, then fall through with batch set to zero.
                  data = "";
                  dataLength = "".length();
                  chunkLength = (int)((long)-566159673 ^ -566159657);
                  offset = (int)((long)-678446150 ^ 678446149);
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               batch = (int)((long)1538751963 ^ 1538751963);
            }
         }
         encoded = strings;
         decoded = new String[(int)((long)210183891 ^ 210183874)];
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         // Any failure while building the table propagates from the initializer, so the class
         // fails to initialise rather than running with a partial table.
         throw rethrow(thrown);
      }
   }

   /**
    * Spawns with a default stack built from Blocks.config and a random rotation in [0, 2π); no
    * position or motion is set here.
    */
   public Creeper(World world) {
      super(world);
      this.cooldown = (int)((long)-581799472 ^ -581799467);
      this.rotation = (float)(Math.random() * Math.PI * 2.0);
      this.setSize(0.25F, 0.25F);
      this.setStack(new ItemStack(Blocks.config, (int)((long)1931608506 ^ 1931608506)));
   }

   /**
    * Places the entity with a random yaw in [0, 360), a horizontal push of up to ±0.1 on each of X
    * and Z, and an upward motion of 0.2.
    */
   public Creeper(World world, double x, double y, double z) {
      super(world);
      this.cooldown = (int)((long)379586313 ^ 379586316);
      this.rotation = (float)(Math.random() * Math.PI * 2.0);
      this.setSize(0.25F, 0.25F);
      this.setPosition(x, y, z);
      this.yaw = (float)(Math.random() * 360.0);
      this.motionX = (double)((float)(Math.random() * 0.2F - 0.1F));
      this.motionY = 0.2F;
      this.motionZ = (double)((float)(Math.random() * 0.2F - 0.1F));
   }

   public Creeper(World world, double x, double y, double z, ItemStack stack) {
      // Chains to the positioning constructor first, so the given stack replaces nothing set
      // there.
      this(world, x, y, z);
      this.setStack(stack);
   }

   /**
    * Reads the stack from its data watcher slot. When the slot holds null, it logs the entity id
    * (only once a world is attached) and returns a fresh air stack, so this method itself never
    * returns null.
    */
   public ItemStack getStack() {
      long seed = key ^ (0xbb70894374bf87d3L ^ 0xbb708dd1ccd10ee6L);
      ItemStack stack = this.getDataWatcher().getIdentifier((int)((long)1833797376 ^ 1833797386));
      if (stack != null) {
         return stack;
      } else {
         if (this.world != null) {
            logger.error(stringSite0((int)((long)1718082082 ^ 1718088122), 0x9bf42596114ccc5eL ^ 0xc7307713426a9c29L ^ seed)
               + this.getEntityId()
               + stringSite1((int)((long)1435202485 ^ 1435183393), 0x8256165ba5c166a3L ^ 0xf6a34fa7fc6347ceL ^ seed));
         }

         return new ItemStack(Blocks.air);
      }
   }

   @Override
   public boolean isImmuneToFire() {
      // Always false, because a value XORed with itself is zero.
      return (int)((long)-1864976822 ^ -1864976822) != 0;
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return (int)((long)359908341 ^ 359908341) != 0;
      } else if (this.getStack() != null && this.getStack().getItem() == Items.sealProof && source.isExplosive()) {
         return (int)((long)678890805 ^ 678890805) != 0;
      } else {
         this.setBeenAttacked();
         // The difference is truncated: cooldown 5 hit for 2.5 becomes (int)2.5 = 2, and any hit
         // of 5 or more leaves zero or less and kills the entity.
         this.cooldown = (int)(this.cooldown - amount);
         if (this.cooldown <= 0) {
            this.setDead();
         }

         return (int)((long)-130803441 ^ -130803441) != 0;
      }
   }

   public void updateFall(int distance) {
      // Only the server merges; on a client this does nothing.
      if (!this.world.isRemote) {
         this.mergeNearby();
      }
   }

   @Override
   public void onCollideWithPlayer(Player player) {
      long seed = key ^ (0x9ac29c4c9784e19aL ^ 0x9ac2fa70e12286d6L);
      // Pickups are decided on the server only.
      if (!this.world.isRemote) {
         ItemStack stack = this.getStack();
         // The count is captured before insert, and onPickup receives that size. The later check
         // on stack.count shows that insert can shrink the stack.
         int count = stack.count;
         // Pickup needs zero charge plus any one of these: no owner name, a constant minus health
         // at or below another constant, or the player's describe() equal to the owner name.
         if (this.charge == 0
            && (
               this.name == null
                  || (int)((long)-2029371283 ^ -2029365475) - this.health <= (int)((long)148012931 ^ 148012875)
                  || this.name.equals(player.describe())
            )) {
            if (player.inventory.insert(stack)) {
               if (stack.getItem() == Item.fromBlock(Blocks.rewardBlock)) {
                  player.addStat(Achievements.BLOCK_PICKUP);
               }

               if (stack.getItem() == Item.fromBlock(Blocks.altRewardBlock)) {
                  player.addStat(Achievements.BLOCK_PICKUP);
               }

               if (stack.getItem() == Items.collectible) {
                  player.addStat(Achievements.COLLECTIBLE_PICKUP);
               }

               if (stack.getItem() == Items.gift) {
                  player.addStat(Achievements.GIFT_PICKUP);
               }

               if (stack.getItem() == Items.trophy) {
                  player.addStat(Achievements.TROPHY_PICKUP);
               }

               // A gift credits GIFT_GIVEN to the player found by tag, and only when that player
               // is not the one picking it up.
               if (stack.getItem() == Items.gift && this.getTag() != null) {
                  Player thrower = this.world.findPlayer(this.getTag());
                  if (thrower != null && thrower != player) {
                     thrower.addStat(Achievements.GIFT_GIVEN);
                  }
               }

               // The difference of two random floats lies in (-1, 1), so the pitch ((d * 0.7) + 1)
               // * 2 falls between 0.6 and 3.4.
               if (!this.isSilent()) {
                  this.world
                     .playSoundAt(
                        (Entity2)player,
                        stringSite2((int)((long)-38923952 ^ -38899812), 0xb743aa95a14ef578L ^ 0xf244802bdfa69e30L ^ seed),
                        0.2F,
                        ((this.random.nextFloat() - this.random.nextFloat()) * 0.7F + 1.0F) * 2.0F
                     );
               }

               player.onPickup(this, count);
               // A partial insert keeps the entity alive with the remainder.
               if (stack.count <= 0) {
                  this.setDead();
               }
            }
         }
      }
   }

   /**
    * Tries to fold this entity's stack into other's and returns whether that happened. The checks
    * run in order, and any one refuses: same entity, either one dead, either charge or health
    * equal to its blocking constant, different item, custom names that differ or exist on only
    * one, a null item, or differing damage when the item's isEnabled is true.
    */
   private boolean mergeWith(Creeper other) {
      if (other == this) {
         return (int)((long)1623992494 ^ 1623992494) != 0;
      } else if (!other.isAlive() || !this.isAlive()) {
         return (int)((long)-985103814 ^ -985103814) != 0;
      } else {
         ItemStack stack = this.getStack();
         ItemStack otherStack = other.getStack();
         if (this.charge == (int)((long)-1070975213 ^ -1070970644)
            || other.charge == (int)((long)-520254871 ^ -520227434)) {
            return (int)((long)1277132113 ^ 1277132113) != 0;
         } else if (this.health == (int)((long)683575682 ^ -683603582)
            || other.health == (int)((long)-1146066073 ^ 1146088295)) {
            return (int)((long)-509834097 ^ -509834097) != 0;
         } else if (otherStack.getItem() != stack.getItem()) {
            return (int)((long)-210875347 ^ -210875347) != 0;
         } else if (otherStack.hasCustomName() ^ stack.hasCustomName()) {
            return (int)((long)-760793550 ^ -760793550) != 0;
         } else if (otherStack.hasCustomName() && !otherStack.getCustomName().equals(stack.getCustomName())) {
            return (int)((long)-1612462910 ^ -1612462910) != 0;
         } else if (otherStack.getItem() == null) {
            return (int)((long)-1627431549 ^ -1627431549) != 0;
         } else if (otherStack.getItem().isEnabled() && otherStack.getDamage() != stack.getDamage()) {
            return (int)((long)2066486331 ^ 2066486331) != 0;
         } else if (otherStack.count < stack.count) {
            return other.mergeWith(this);
         } else if (otherStack.count + stack.count > otherStack.getMaxStack()) {
            return (int)((long)1220527299 ^ 1220527299) != 0;
         } else {
            otherStack.count += stack.count;
            // The survivor keeps the larger pickup delay and the smaller health counter, then
            // writes its stack back through setStack so the new count reaches the watcher.
            other.charge = Math.max(other.charge, this.charge);
            other.health = Math.min(other.health, this.health);
            other.setStack(otherStack);
            this.setDead();
            return (int)((long)315876931 ^ 315876930) != 0;
         }
      }
   }

   /**
    * The box grows by 0.5 on X and Z only. The list includes this entity, which mergeWith refuses,
    * and once this dies in a merge the remaining entries are refused as well.
    */
   private void mergeNearby() {
      for (Creeper other : (List<Creeper>)this.world.getEntitiesOfType(Creeper.class, this.getBoundingBox().expand(0.5, 0.0, 0.5))) {
         this.mergeWith(other);
      }
   }

   /**
    * With charge at zero, the next player contact can pick the stack up.
    */
   public void zeroCharge() {
      this.charge = (int)((long)-882592223 ^ -882592223);
   }

   public int getHealth() {
      return this.health;
   }

   /**
    * Restarts the pickup delay through resetCharge and puts the health counter back to a fixed
    * value.
    */
   public void resetState() {
      this.resetCharge();
      this.health = (int)((long)1526814058 ^ 1526809093);
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public String getName() {
      return this.name;
   }

   public String getTag() {
      return this.tag;
   }

   @Override
   public boolean handleWaterMovement() {
      // onEnterWater fires only on the transition into water, and not on the entity's first
      // update.
      if (this.world.handleFlow(this.getBoundingBox(), Material.water, this)) {
         if (!this.inWater && !this.firstUpdate) {
            this.onEnterWater();
         }

         this.inWater = (int)((long)-1316951824 ^ -1316951823) != 0;
         return this.inWater;
      } else {
         // A value XORed with itself, so the flag is cleared.
         this.inWater = (int)((long)1250490654 ^ 1250490654) != 0;
         return this.inWater;
      }
   }

   public void resetCharge() {
      this.charge = (int)((long)-1173373892 ^ -1173371965);
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setCharge(int charge) {
      this.charge = charge;
   }

   protected void entityInit() {
      this.getDataWatcher().registerTypeOnly((int)((long)241026417 ^ 241026427), (int)((long)881037211 ^ 881037214));
   }

   /**
    * Always false: a value XORed with itself.
    */
   protected boolean isSubmerged() {
      return (int)((long)-1241637894 ^ -1241637894) != 0;
   }

   @Override
   public void readEntityFromNBT(CompoundTag compound) {
      long seed = key ^ (0xb91fd8e595de625bL ^ 0xb91fce4c13db970eL);
      // Read as a short and masked, as the counterpart of the byte narrowing in writeEntityToNBT.
      this.cooldown = compound.getShort(
         stringSite5((int)((long)-1388524842 ^ -1388537385), 0xcd904e96f62ca652L ^ 0x9301110e9478f2c2L ^ seed)
      )
         & (int)((long)324205421 ^ 324205458);
      this.health = compound.getShort(
         stringSite6((int)((long)2049109599 ^ 2049086847), 0x91093c3e053a4428L ^ 0x8dfd6d9c6be7b898L ^ seed)
      );
      // Charge, name and tag are overwritten only when their key is present; otherwise the
      // constructor's values stay.
      if (compound.hasKey(
         stringSite7((int)((long)-1271289211 ^ -1271288690), 0x49f67d49a7c6c07aL ^ 0x3719dc80f04cc1e4L ^ seed)
      )) {
         this.charge = compound.getShort(
            stringSite8((int)((long)-135889712 ^ -135890213), 0xb77257ab56aded58L ^ 0xc99df6620127ecc6L ^ seed)
         );
      }

      if (compound.hasKey(
         stringSite9((int)((long)285520765 ^ 285525583), 0xad1d7e4b1252381aL ^ 0xe009d43e6645cabaL ^ seed)
      )) {
         this.name = compound.getString(
            stringSite10((int)((long)2111423113 ^ 2111420347), 0x83fbd70a6310722bL ^ 0xceef7d7f1707808bL ^ seed)
         );
      }

      if (compound.hasKey(
         stringSite11((int)((long)-35839068 ^ -35830397), 0x3c0e74b93ce91d5eL ^ 0x8aa246b63dc7ce7L ^ seed)
      )) {
         this.tag = compound.getString(
            stringSite12((int)((long)-1412423474 ^ -1412413719), 0x4287cd534c36ea7eL ^ 0x76239d8113038bc7L ^ seed)
         );
      }

      // The stack is restored last, and the entity dies if fromTag yields no stack.
      CompoundTag itemTag = compound.getCompound(
         stringSite13((int)((long)-1321684510 ^ -1321695770), 0xb5ef3c8dfac9a88bL ^ 0xe5dfba46bc3e1b13L ^ seed)
      );
      this.setStack(ItemStack.fromTag(itemTag));
      if (this.getStack() == null) {
         this.setDead();
      }
   }

   @Override
   public void writeEntityToNBT(CompoundTag compound) {
      // Every key below comes from a stringSite call fed this method's seed; tag and name are
      // written only when non-null.
      long seed = key ^ (0x105d48cd9facc490L ^ 0x105d00229a47f80eL);
      compound.putShort(
         stringSite14((int)((long)1708181245 ^ 1708189076), 0x38df61c23c9fb51aL ^ 0xd88b3f809275822L ^ seed),
         (short)(byte)this.cooldown
      );
      compound.putShort(
         stringSite15((int)((long)-835351244 ^ -835335631), 0x87a5800f8a335cb7L ^ 0xf1397b3bf4d6d5efL ^ seed),
         (short)this.health
      );
      compound.putShort(
         stringSite16((int)((long)-1037701634 ^ -1037707926), 0x3b0666dd6c1a2778L ^ 0x170444fe3fffd1bcL ^ seed),
         (short)this.charge
      );
      if (this.getTag() != null) {
         compound.putString(
            stringSite17((int)((long)-1381122500 ^ -1381118700), 0x8e94f5030ea72fccL ^ 0x9f7456251f4e92b0L ^ seed),
            this.tag
         );
      }

      if (this.getName() != null) {
         compound.putString(
            stringSite18((int)((long)-1519052627 ^ -1519028596), 0x8a77ff390df33c4cL ^ 0x931e9fdbf2ff1c35L ^ seed),
            this.name
         );
      }

      if (this.getStack() != null) {
         compound.putCompound(
            stringSite19((int)((long)-526750304 ^ -526758008), 0x1bd85da556d95979L ^ 0x15f2d108b2e2350eL ^ seed),
            this.getStack().writeNbt(new CompoundTag())
         );
      }
   }

   /**
    * Stores the stack in its watcher slot and flags that slot as changed.
    */
   public void setStack(ItemStack stack) {
      this.getDataWatcher().update((int)((long)-811167135 ^ -811167125), stack);
      this.getDataWatcher().markChanged((int)((long)-713848000 ^ -713847990));
   }

   @Override
   public void onUpdate() {
      long seed = key ^ (0x36e6631a997c7df8L ^ 0x36e6326b82ead567L);
      // Without a stack the entity dies before any movement or counter update.
      if (this.getStack() == null) {
         this.setDead();
         return;
      }

      super.onUpdate();
      // The countdown stops at zero and is frozen entirely while charge holds the special value.
      if (this.charge > 0 && this.charge != (int)((long)231693922 ^ 231678365)) {
         this.charge -= (int)((long)1053708882 ^ 1053708883);
      }

      // Previous positions are saved before moving, so the moved test below compares old and new
      // block coordinates.
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      // Gravity of 0.04 per tick (the float 0.04 widened to double).
      this.motionY -= 0.03999999910593033;
      // Pushes the entity out of solid blocks, measured at the vertical centre of its box; the
      // result becomes noClip.
      this.noClip = this.pushOutOfBlocks(
         this.posX, (this.getBoundingBox().minY + this.getBoundingBox().maxY) / 2.0, this.posZ
      );
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      // The (int) casts truncate toward zero rather than flooring, so posX -0.5 and 0.3 both give
      // 0, and crossing x = 0 inside (-1, 1) does not count as a move.
      int moved = (int)this.prevPosX != (int)this.posX || (int)this.prevPosY != (int)this.posY || (int)this.prevPosZ != (int)this.posZ
         ? (int)((long)-1638611546 ^ -1638611545)
         : (int)((long)1533955202 ^ 1533955202);

      // The lava check and merging run only after a block move or on a periodic tick count, not on
      // every tick.
      if (moved != 0 || this.ticksExisted % (int)((long)1787863640 ^ 1787863617) == 0) {
         // In lava the entity pops up at 0.2 with random horizontal motion of up to ±0.2 and plays
         // a sound.
         if (this.world.getBlockState(new BlockPos(this)).getMaterial() == Material.lava) {
            this.motionY = 0.20000000298023224;
            this.motionX = (this.random.nextFloat() - this.random.nextFloat()) * 0.2F;
            this.motionZ = (this.random.nextFloat() - this.random.nextFloat()) * 0.2F;
            this.playSound(
               stringSite4((int)((long)-1242987252 ^ -1242988513), 0x708057ab42385047L ^ 0x6bdb70d46650f06L ^ seed),
               0.4F,
               2.0F + this.random.nextFloat() * 0.4F
            );
         }

         if (!this.world.isRemote) {
            this.mergeNearby();
         }
      }

      // On the ground, friction is the slipperiness of the block below times 0.98; a slipperiness
      // of 0.6 gives 0.588 per tick horizontally. In the air, friction stays 0.98.
      float friction = 0.98F;
      if (this.onGround) {
         friction = this.world
            .getBlockState(
               new BlockPos(
                  MathHelper.floorDouble(this.posX),
                  MathHelper.floorDouble(this.getBoundingBox().minY) - (int)((long)912495155 ^ 912495154),
                  MathHelper.floorDouble(this.posZ)
               )
            )
            .getBlock()
            .slipperiness * 0.98F;
      }

      this.motionX *= (double)friction;
      this.motionY *= 0.9800000190734863;
      this.motionZ *= (double)friction;
      if (this.onGround) {
         // Bounce: vertical speed is reversed and halved, so a motionY still at -0.0392 after the
         // move becomes 0.0196.
         this.motionY *= -0.5;
      }

      // The health counter rises by one each tick until it equals the cap constant.
      if (this.health != (int)((long)470169948 ^ -470173348)) {
         this.health += (int)((long)233774484 ^ 233774485);
      }

      this.handleWaterMovement();
      // Only the server removes the entity once the counter reaches the limit.
      if (!this.world.isRemote && this.health >= (int)((long)-640540235 ^ -640534843)) {
         this.setDead();
      }
   }

   public void clearHealth() {
      this.health = (int)((long)1920444444 ^ 1920449244);
   }

   public boolean hasCharge() {
      // True only for a positive charge; zero and negative values give false.
      int result = this.charge > 0 ? (int)((long)-163669280 ^ -163669279) : (int)((long)-1973475230 ^ -1973475230);
      return result != 0;
   }

   public void clearCharge() {
      this.charge = (int)((long)-47433202 ^ -47433212);
   }

   public void clearHits() {
      this.health = (int)((long)1941226368 ^ -1941230832);
   }

   /** Burns the item where it lies in fire. */
   protected void onDamage(int amount) {
      // Fire damage goes through attackEntityFrom, so the same hit-point rule and its exemptions
      // apply.
      this.attackEntityFrom(ExprNode.fire, (float)amount);
   }

   @Override
   public String describe() {
      long seed = key ^ (0x654fc3aaec250662L ^ 0x654f86d001d1ea18L);
      // A custom name wins; otherwise a localisation key is built from a decrypted prefix plus the
      // stack's own name.
      return this.hasCustomName()
         ? this.getCustomName()
         : SessionFacade.localize(
            stringSite3((int)((long)876864045 ^ 876865197), 0x94d74a810d3cc122L ^ 0xc1211dfd2fd05b1aL ^ seed)
               + this.getStack().getName()
         );
   }

   // Decrypts the string at the slot derived from the index and the caller's key
   private static String decrypt(int index, long seed) {
      try {
         // The slot mixes the index with low bits of the seed and a constant, so a call site's
         // index and seed only find the right entry as a pair.
         int slot = index ^ (int)(seed & (0xbdf51b1fdad4dbafL ^ 0xbdf51b1fdad4a450L))
            ^ (int)((long)-1528149268 ^ -1528164184);
         // Decrypts a slot only on its first request; later requests return the memoised string.
         if (decoded[slot] == null) {
            Object[] cached;
            try {
               Long threadId = Thread.currentThread().getId();
               cached = (Object[])threadCache.get(threadId);
               // Each thread builds its cipher, key factory and IV spec once and reuses them for
               // every later string.
               if (cached == null) {
                  cached = new Object[(int)((long)-193629124 ^ -193629121)];
                  cached[(int)((long)1241441179 ^ 1241441179)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[(int)((long)-1765624446 ^ -1765624445)] = SecretKeyFactory.getInstance("DES");
                  cached[(int)((long)780224760 ^ 780224762)] = new IvParameterSpec(new byte[(int)((long)69381133 ^ 69381125)]);
                  threadCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Rebuilds the DES key from the caller's seed with the same byte layout as the static
            // initializer, so each string can use its own key.
            byte[] keyBytes = new byte[(int)((long)1807827093 ^ 1807827101)];
            keyBytes[(int)((long)-745113722 ^ -745113722)] = (byte)(int)(seed >>> (int)((long)1260062980 ^ 1260063036));
            for (int i = (int)((long)937191613 ^ 937191612); i < (int)((long)1247425980 ^ 1247425972); i++) {
               keyBytes[i] = (byte)(int)(seed << i * (int)((long)1299676997 ^ 1299677005)
                  >>> (int)((long)-1153223153 ^ -1153223113));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialised on every decryption because the key depends on the seed
            // passed in.
            SecretKey secretKey = ((SecretKeyFactory)cached[(int)((long)-1054826796 ^ -1054826795)]).generateSecret(spec);
            ((Cipher)cached[(int)((long)-1404055925 ^ -1404055925)])
               .init((int)((long)-84460077 ^ -84460079), secretKey,
                  (IvParameterSpec)cached[(int)((long)-1093651745 ^ -1093651747)]);
            // ISO-8859-1 turns each char back into exactly one byte for the cipher.
            byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
            decoded[slot] = decodeUtf8(((Cipher)cached[(int)((long)-1319466609 ^ -1319466609)]).doFinal(bytes));
         }

         return decoded[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Turns bytes in the one-, two- and three-byte UTF-8 forms into chars. Multi-byte forms yield
    * one char for several bytes, so the result is cut at count rather than at the input length.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = (int)((long)84147994 ^ 84147994);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-1881459369 ^ -1881459369);
      while (index < length) {
         int value;
         // Masking the signed byte gives its unsigned value; bytes below the first threshold are
         // copied as single chars.
         if ((value = (int)((long)1153273947 ^ 1153274020) & bytes[index]) < (int)((long)-1736065221 ^ -1736065029)) {
            chars[count++] = (char)value;
         } else if (value < (int)((long)-428004091 ^ -428003867)) {
            // Two-byte form: the lead byte's low bits are shifted above the continuation byte's
            // low bits, and one extra byte is consumed.
            char high = (char)((char)(value & (int)((long)1553920329 ^ 1553920342))
               << (int)((long)208846594 ^ 208846596));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)-126958964 ^ -126958925)));
            chars[count++] = combined;
         } else if (index < length - (int)((long)-344365395 ^ -344365393)) {
            char high = (char)((char)(value & (int)((long)1096112766 ^ 1096112753))
               << (int)((long)-526103966 ^ -526103954));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)117031766 ^ 117031785))
               << (int)((long)1187957886 ^ 1187957880));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)-1278226606 ^ -1278226579)));
            chars[count++] = combined;
         }

         index++;
      }

      return new String(chars, (int)((long)1098103943 ^ 1098103943), count);
   }

   /**
    * First target of every string site. It decrypts from the call's (index, seed) arguments, then
    * retargets the site to a constant handle that ignores both arguments. As a result only the
    * first call through each site pays for decryption, and this call still returns the value
    * directly.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer)arguments[(int)((long)-1184340483 ^ -1184340483)]).intValue(),
         ((Long)arguments[(int)((long)-932991549 ^ -932991550)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class<?>[] types = new Class<?>[(int)((long)-1912593622 ^ -1912593624)];
      types[(int)((long)-1434723332 ^ -1434723332)] = int.class;
      types[(int)((long)-442856810 ^ -442856809)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1664772393 ^ 1664772393), types));
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts out calling resolverHandle with lookup, site and name bound in front.
      // asCollector gathers the call's own arguments into the Object[], and explicitCastArguments
      // adapts the Object result to the site's String type.
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int)((long)932455339 ^ 932455336)];
         arguments[(int)((long)-1759689799 ^ -1759689799)] = lookup;
         arguments[(int)((long)973926839 ^ 973926838)] = site;
         arguments[(int)((long)-1011225773 ^ -1011225775)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
            (int)((long)-1840875962 ^ -1840875962), arguments), type));
      } catch (Exception e) {
         // Any failure to build the site is wrapped with the method name and type in the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
            .append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * The cast to T is erased, so the original throwable, checked or not, is thrown unchanged. The
    * declared return type lets callers write throw rethrow(...) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Each stringSite owns one cell of Linkage.cells and links its call site once; later calls only
    * read the cell. A link failure is stored as well, so every later call rethrows the same
    * LinkageError.
    */
   private static String stringSite0(int index, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the target to be exactly (int, long)String, which Linkage.site checks
         // before the site is stored.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * One bootstrap handle is shared by all string sites through cell 1. Reflective failures are
    * converted by Linkage.failure into a LinkageError so they can be stored and rethrown like link
    * errors.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Creeper.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringType() {
      // The exact shape every string site's target must have: (int, long) returning String.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as stringSite0, using cell 2.
    */
   private static String stringSite1(int index, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite2(int index, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite3(int index, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The resolveString handle is shared through cell 5 and looked up with the resolverType shape.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, MethodHandles.lookup().findStatic(Creeper.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(5, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      // Must match resolveString's parameters, since bootstrap binds the first three and collects
      // the rest into the Object[].
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking pattern, with cell 6; the remaining sites continue up to cell 21.
    */
   private static String stringSite4(int index, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite5(int index, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite6(int index, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite7(int index, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite8(int index, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite9(int index, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite10(int index, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite11(int index, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite12(int index, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite13(int index, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite14(int index, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite15(int index, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite16(int index, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite17(int index, long seed) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite18(int index, long seed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite19(int index, long seed) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Holds one linked result per cell: either a value (a CallSite or MethodHandle) or the
    * LinkageError raised while making it.
    */
   private static final class Linkage {
      /**
       * Twenty string sites use cells 0, 2–4 and 6–21, and the two shared handles use cells 1 and
       * 5, which fills all 22 cells.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first result stored. A thread that loses the race returns the
         // winner's entry, so all threads end up calling one site.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored link failure is thrown on each access instead of retrying the link.
            throw this.error;
         }

         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must produce a CallSite whose target type equals arguments[2], the
            // expected MethodType; otherwise invokeExact at the call site would fail.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Demands a Lookup as the first of at least two bootstrap parameters. The identity
            // handle on the class in arguments[2] then casts the bootstrap's result to that type.
            if (bootstrap.type().parameterCount() < 2
               || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the exception type picks
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the fallback.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

         // The cause is the original exception's own cause when there is one, otherwise the
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Same erased-cast rethrow as rethrow: the throwable leaves unchanged, and the return
         // type lets callers write throw.
         throw (T)thrown;
      }
   }
}
