/*
 * Defines a water-dwelling mob whose behaviour is driven by bit flags kept in a watched data
 * value, read through isSwinging and isAngry, plus another watched value read by hasPath and
 * findTarget. The constructor installs goals and a custom move helper, initAttributes sets base
 * stats, and setSwinging raises those stats and enlarges the body when its flag is turned on. Each
 * tick, onLivingUpdate animates swing and jump values on the client, refills air in water and hops
 * the body when stranded on ground, while moveEntityWithHeading applies damped swimming on the
 * server. Sound names and the saved tag key come from an encrypted string table, reached through
 * lazily linked call sites that decrypt an entry on first use and then return it as a constant.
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

/**
 * All AI, stat and sound behaviour is layered onto Animal2 through overrides, with the flag state
 * shared between server and client through dataWatcher.
 */
public class Dolphin extends Animal2 {
   /**
    * Amount added to swing on each client tick; held at a fixed value out of water and eased
    * toward a resting value in water.
    */
   private float jumpBoost;
   /**
    * Client-side cache of the entity resolved by findTarget, so the world lookup by id happens
    * once; handleStatusUpdate clears it.
    */
   private LivingEntity targetEntity;
   /**
    * Value blended by getSwingProgress; randomised each tick out of water, eased toward 0 while
    * swinging and toward 1 otherwise.
    */
   private float swingTarget;
   /**
    * Keyed by Thread id, each value holds a Cipher, a SecretKeyFactory and an IV that
    * decryptString reuses, since a Cipher instance carries state between init and doFinal.
    */
   private static final Map threadCipherCache = new HashMap((int)((long)-984217442 ^ -984217453));
   private float prevSwing;
   /**
    * Counts client ticks while hasPath is true, capped at getMaxAge; it drives the density of the
    * particle line in onLivingUpdate.
    */
   private int age;
   /**
    * Set while falling onto a normal cube out of water; the next upward motion plays a sound while
    * this is still true.
    */
   private boolean inAir;
   /**
    * Kept so setSwinging can change its cooldown and attackEntityFrom can stop it on every hit.
    */
   private MoveToPositionGoal fleeGoal;
   private float swing;
   private float prevSwingTarget;
   public static boolean assertionsDisabled;
   /**
    * Encrypted table filled by the static initializer; decryptString reads an entry by its
    * unmasked index.
    */
   private static final String[] strings = new String[(int)((long)195219228 ^ 195219217)];
   /**
    * Decrypted entries, null until first requested; each slot is filled once and then returned as
    * is.
    */
   private static final String[] decodedStrings = new String[(int)((long)1088740373 ^ 1088740376)];
   /**
    * Base value that each method mixes with its own constant before passing a key on; the mixed
    * key must match what decryptString expects for that index.
    */
   private static final long key105 = Bootstrap3.create(0x9146d09f59a1ba2bL ^ 0xb111c64ec194a13eL, 0xdfd0391f7fd2dfe7L ^ 0x4cd08a58d60e404aL, MethodHandles.lookup().lookupClass()).scale(0x7ca12bb78319b83cL ^ 0x7ca19bfc7ba95381L);

   static {
      // Decrypts every packed entry of the table once at class load; any failure is rethrown
      // unchecked, so the class fails to initialise rather than running with a partial table.
      try {
         long l = key105 ^ (0xb0342cd02eaaeb5eL ^ 0xb0342aff01e474fdL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-1015596337 ^ -1015596339);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)305810544 ^ 305810552)];
         // The first key byte comes from the top bits of l and the loop fills the rest from
         // successively shifted copies, so the whole key is a function of the one long.
         keyBytes[(int)((long)1528444859 ^ 1528444859)] = (byte)((int)(l >>> (int)((long)1378594889 ^ 1378594929)));

         for(int i1 = (int)((long)-550482236 ^ -550482235); i1 < (int)((long)1691479471 ^ 1691479463); ++i1) {
            keyBytes[i1] = (byte)((int)(l << i1 * (int)((long)-388375591 ^ -388375599) >>> (int)((long)693743345 ^ 693743305)));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1609358844 ^ 1609358836)]));
         int index = (int)((long)-2078793855 ^ -2078793855);
         // Two encrypted chunks; every entry after the first of a chunk is prefixed by its length as one char.
         String[] chunks = new String[]{"", ""};
         // Length of the first entry in each chunk; later entries read their length from the
         // single char that precedes them.
         int[] firstLengths = new int[]{(int)((long)-918271092 ^ -918271076), (int)((long)-674453958 ^ -674453998)};

         for(int chunk = 0; chunk < chunks.length; ++chunk) {
            String data = chunks[chunk];
            int length = data.length();
            int partLength = firstLengths[chunk];
            int pos = -1;

            while(true) {
               // pos starts at -1 so the first increment lands on 0; on later passes pos sits on
               // the length char and the increment steps past it. Example: chunk "AAAA" + char 3 +
               // "BBB" with first length 4 reads 0..4, then length 3 at index 4, then 5..8, and
               // stops at 8.
               ++pos;
               String part = data.substring(pos, pos + partLength);
               // ISO-8859-1 turns each char into exactly one byte, so the ciphertext bytes come
               // back unchanged before decryption; interning shares equal strings.
               strings[index++] = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // The loop stops only when pos reaches or passes the chunk length, so each chunk
               // must end exactly at an entry boundary.
               if((pos += partLength) >= length) {
                  break;
               }

               partLength = data.charAt(pos);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }


   /**
    * Writes the flag bit first; turning it off only clears the bit, leaving the raised size and
    * attributes from an earlier enable in place.
    */
   public void setSwinging(boolean enabled) {
      long l = key105 ^ (0x723a2e6a4fb46edcL ^ 0x723a73e2a9366bf6L);
      this.setFlag((int)((long)-1733854253 ^ -1733854249), enabled);
      if(!enabled) {
         return;
      } else {
         // The enlarged body and raised speed, damage and health apply together, and
         // enablePersistence keeps the entity from being despawned afterwards.
         this.setSize(1.9975F, 1.9975F);
         this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.30000001192092896D);
         this.getAttribute(Attributes3.attackDamage).setBaseValue(8.0D);
         this.getAttribute(Attributes3.maxHealth).setBaseValue(80.0D);
         this.enablePersistence();
         this.fleeGoal.setCooldown((int)((long)-1430491077 ^ -1430490709));
      }
   }

   public int getAgeLimit() {
      return (int)((long)11888421 ^ 11888517);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      // Registers two watched values owned by this subclass; every getByte and update call on a
      // watched id in this class needs its id registered here first.
      this.dataWatcher.register((int)((long)-1690053794 ^ -1690053810), Integer.valueOf((int)((long)340802890 ^ 340802890)));
      this.dataWatcher.register((int)((long)-1753432984 ^ -1753432967), Integer.valueOf((int)((long)1404758134 ^ 1404758134)));
   }

   /**
    * Two caps chosen by isAngry; getAgeProgress divides by this value and onLivingUpdate stops
    * incrementing age at it.
    */
   public int getMaxAge() {
      long l = key105 ^ (0xa53a7de7c83a0450L ^ 0xa53a36f85fb59e32L);
      return this.isAngry()?(int)((long)-147217127 ^ -147217115):(int)((long)772524400 ^ 772524320);
   }

   @Override
   protected void prepareGoals() {
      long l = key105 ^ (0xc71e832d8373e1b2L ^ 0xc71ebf7383976556L);
      super.prepareGoals();
      if(this.isAngry()) {
         int i = (int)((long)1958292334 ^ 1958292335);
         int i1 = (int)((long)-788519814 ^ -788519813);
         int i2 = (int)((long)331467371 ^ 331467370);
         int i3 = (int)((long)-453682408 ^ -453682407);
         // Adding the entity id shifts the phase of the period per mob, so several angry mobs do
         // not all scan players on the same tick.
         if((this.ticksExisted + this.getEntityId()) % (int)((long)-1351718411 ^ -1351717563) == 0) {
            ItemKind kind = ItemKind.bonusKindFour;

            // Only players accepted by TargetDistancePredicate for this mob are considered.
            for(ServerPlayer player : (List<ServerPlayer>)this.world.collectMatching(ServerPlayer.class, new TargetDistancePredicate(this))) {
               // Refreshes the effect only when it is missing, weaker than a set strength, or
               // close to expiring, so a player already covered is not re-sent the packet every
               // period.
               if(!player.isPotionActive(kind) || player.getActivePotionEffect(kind).getStrength() < (int)((long)1330048845 ^ 1330048847) || player.getActivePotionEffect(kind).getTimeout() < (int)((long)-1397073675 ^ -1397072827)) {
                  // The packet goes out before the effect is added, so the client is notified even
                  // when the player already had a weaker version.
                  player.connection.send(new StringTable3((int)((long)264620177 ^ 264620187), 0.0F));
                  player.addEffect(new ListItem(kind.typeId, (int)((long)1096662469 ^ 1096657589), (int)((long)726628078 ^ 726628076)));
               }
            }
         }

         // When isFarFromOthers reports true the previous target stays in place and no new anchor
         // is set.
         if(this.isFarFromOthers()) {
            return;
         }

         this.setTarget(new BlockPos(this), (int)((long)-1172137931 ^ -1172137947));
      }

   }

   private void setFlag(int i, boolean flag) {
      long l = key105 ^ (0xd341fe5ff09b5f83L ^ 0xd341ef41501abf5eL);
      int i1 = this.dataWatcher.getByte((int)((long)270227114 ^ 270227130));
      // Read-modify-write on one watched value; the set branch ORs the mask in so other flag bits
      // keep their values.
      if(flag) {
         this.dataWatcher.update((int)((long)-1548139929 ^ -1548139913), Integer.valueOf(i1 | i));
      } else {
         this.dataWatcher.update((int)((long)-1664917952 ^ -1664917936), Integer.valueOf(i1 & (i ^ (int)((long)1727311716 ^ -1727311717))));
      }

   }

   @Override
   protected String getAmbientSound() {
      long l = key105 ^ (0xffee0d09f48340f3L ^ 0xffee3af8b35ba881L);
      // Three cases choose the sound name: out of water, angry in water, or calm in water, each
      // decrypted through its own linked call site with its own index and key.
      return !this.isInWater()?lookupString0((int)((long)-1339147176 ^ -1339134222), 0x99057d837c21ee1aL ^ 0xeb1078f332ef0c57L ^ l):(this.isAngry()?lookupString1((int)((long)-347304452 ^ -347285036), 0xefd80b7478bcf30cL ^ 0xbaa7ddc158f697c0L ^ l):lookupString2((int)((long)-1682872546 ^ -1682883671), 0x840d190dbc303650L ^ 0x81e11fab18f45a02L ^ l));
   }

   private static String decryptString(int i, long l) {
      try {
         // The table slot depends on both i and the low bits of l, so each caller has to pass the
         // matching pair or it reads a different entry.
         int i1 = i ^ (int)(l & (0x171ab9f6d0c5b9e3L ^ 0x171ab9f6d0c5c61cL)) ^ (int)((long)-429428223 ^ -429446202);
         if(decodedStrings[i1] == null) {
            Object[] objects;
            try {
               // Cipher objects are created once per thread and reused, because one Cipher cannot
               // be used by two threads at the same time.
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               objects = (Object[])threadCipherCache.get(threadId);
               if(objects == null) {
                  objects = new Object[(int)((long)1284600663 ^ 1284600660)];
                  objects[(int)((long)1634118613 ^ 1634118613)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  objects[(int)((long)-1190820754 ^ -1190820753)] = SecretKeyFactory.getInstance("DES");
                  objects[(int)((long)827665001 ^ 827665003)] = new IvParameterSpec(new byte[(int)((long)-1975086209 ^ -1975086217)]);
                  threadCipherCache.put(threadId, objects);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Same key derivation as the static initializer: byte 0 from the top of l and the
            // remaining bytes from shifted copies.
            byte[] keyBytes = new byte[(int)((long)660617148 ^ 660617140)];
            keyBytes[(int)((long)-658342014 ^ -658342014)] = (byte)((int)(l >>> (int)((long)-1155560366 ^ -1155560342)));

            for(int i2 = (int)((long)613580016 ^ 613580017); i2 < (int)((long)-124312343 ^ -124312351); ++i2) {
               keyBytes[i2] = (byte)((int)(l << i2 * (int)((long)2098264291 ^ 2098264299) >>> (int)((long)-1700865290 ^ -1700865330)));
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)objects[(int)((long)1835185306 ^ 1835185307)]).generateSecret(desKeySpec);
            ((Cipher)objects[(int)((long)-1844443818 ^ -1844443818)]).init((int)((long)-1397424682 ^ -1397424684), secretKey, (IvParameterSpec)objects[(int)((long)-1577015444 ^ -1577015442)]);
            byte[] bs = strings[i1].getBytes("ISO-8859-1");
            // Two threads may decrypt the same entry at once; both compute the same string from
            // the same input, so whichever write lands last changes nothing.
            decodedStrings[i1] = decodeChars(((Cipher)objects[(int)((long)-595005868 ^ -595005868)]).doFinal(bs));
         }

         return decodedStrings[i1];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public boolean isSwinging() {
      // Tests the mask through hasFlag, which reads the same watched value that setFlag writes.
      return this.hasFlag((int)((long)-729969321 ^ -729969323));
   }

   public void resetState() {
      // Writes the flag through setSwinging, so enabling it also applies that method's stat and
      // size changes.
      this.setSwinging((int)((long)-1027260247 ^ -1027260248) != 0);
      // With both targets at 1, getSwingProgress returns 1 for any partial tick, since 1 + (1 - 1)
      // * f = 1.
      this.swingTarget = 1.0F;
      this.prevSwingTarget = 1.0F;
   }

   /**
    * Decodes a byte sequence in which each char takes one, two or three bytes, chosen by the range
    * of the lead byte; continuation bytes add their masked low bits, shifted into place.
    */
   private static String decodeChars(byte[] bytes) {
      int i = (int)((long)899424478 ^ 899424478);
      int len;
      char[] chars = new char[len = bytes.length];
      int i1 = (int)((long)-1180198383 ^ -1180198383);

      while(true) {
         while(i1 < len) {
            int b;
            // The lead byte is masked before comparison so negative Java bytes compare as unsigned
            // values.
            if((b = (int)((long)-193602924 ^ -193602965) & bytes[i1]) < (int)((long)-1711822619 ^ -1711822811)) {
               chars[i++] = (char)b;
            } else if(b < (int)((long)1670731497 ^ 1670731273)) {
               char c1 = (char)((char)(b & (int)((long)38060793 ^ 38060774)) << (int)((long)-857088072 ^ -857088066));
               ++i1;
               char c = (char)(c1 | (char)(bytes[i1] & (int)((long)-766169951 ^ -766169954)));
               chars[i++] = c;
            } else if(i1 < len - (int)((long)-89447839 ^ -89447837)) {
               char c2 = (char)((char)(b & (int)((long)1801518037 ^ 1801518042)) << (int)((long)-1916842186 ^ -1916842182));
               ++i1;
               char c1 = (char)(c2 | (char)(bytes[i1] & (int)((long)52219555 ^ 52219548)) << (int)((long)-1935760619 ^ -1935760621));
               ++i1;
               char c = (char)(c1 | (char)(bytes[i1] & (int)((long)-654972478 ^ -654972419)));
               chars[i++] = c;
            }

            ++i1;
         }

         // i counts emitted chars, which can be fewer than the input bytes, so only that prefix of
         // the array becomes the string.
         return new String(chars, (int)((long)359397208 ^ 359397208), i);
      }
   }

   /**
    * Static accessor so other code in the package can call the private instance method.
    */
   static void setFlagValue(Dolphin dolphin, int value) {
      dolphin.setFlagValue(value);
   }

   @Override
   protected void initAttributes() {
      // Base stats; setSwinging later raises speed, damage and health when its flag is turned on.
      super.initAttributes();
      this.getAttribute(Attributes3.attackDamage).setBaseValue(6.0D);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.5D);
      this.getAttribute(Attributes3.followRange).setBaseValue(16.0D);
      this.getAttribute(Attributes3.maxHealth).setBaseValue(30.0D);
   }

   /**
    * The site's first target funnels every call into bootstrapConstant with the lookup, the site
    * and the name bound in front, so the first invocation decrypts and rebinds the site.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's own arguments, the index and the key, into the trailing
         // Object[] that bootstrapConstant expects.
         MethodHandle handle = lookupHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, site, name};

         // explicitCastArguments adapts the Object result and boxed parameters to the exact type
         // the site was created with, which invokeExact at the call sites requires.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1825601834 ^ -1825601834), arguments), type));
         return site;
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
   }

   /**
    * Overwrites the whole watched value in one step, unlike setFlag which merges bits into what is
    * already stored.
    */
   private void setFlagValue(int value) {
      this.dataWatcher.update((int)((long)-1653950029 ^ -1653950046), Integer.valueOf(value));
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long l = key105 ^ (0x5868bc4428d3c33cL ^ 0x5868cddde6781fb0L);
      super.readEntityFromNBT(tag);
      // Restores through setSwinging rather than setFlag, so a true value also reapplies the size,
      // stats and persistence on load.
      this.setSwinging(tag.getBoolean(lookupString3((int)((long)1168175621 ^ 1168160529), 0x9aac76c755a9532bL ^ 0xa575af91cac1122aL ^ l)));
   }

   @Override
   protected boolean canSpawnHere() {
      return (int)((long)-2071378367 ^ -2071378368) != 0;
   }

   static void setAngryFlag(Dolphin dolphin, boolean flag) {
      dolphin.setAngryFlag(flag);
   }

   private boolean hasFlag(int i) {
      long l = key105 ^ (0xc6029b2fb8d1fb14L ^ 0xc60296914c2f1ac7L);
      // True when any bit of the mask is set in the watched value.
      return (this.dataWatcher.getByte((int)((long)2088212657 ^ 2088212641)) & i) != 0;
   }

   @Override
   protected void spawnPages(boolean flag, int i) {
      long l = key105 ^ (0x2de54be2f2f511c4L ^ 0x2de547bb97d2b74dL);
      // The second roll's bound grows with i, so a larger i allows more items; when both rolls
      // give 0 nothing is dropped.
      int j = this.random.nextInt((int)((long)-1583336688 ^ -1583336685)) + this.random.nextInt(i + (int)((long)-1772549062 ^ -1772549061));
      if(j > 0) {
         this.dropItem(new ItemStack(Items.commonLoot, j, (int)((long)914524721 ^ 914524721)), 1.0F);
      }

      // The threshold is fixed while the bound grows with i, so this drop becomes likelier as i
      // rises; the rare item is tried only when this roll fails.
      if(this.random.nextInt((int)((long)1733711910 ^ 1733711909) + i) > (int)((long)1288106208 ^ 1288106209)) {
         this.dropItem(new ItemStack(Items.fishLoot, (int)((long)-668207988 ^ -668207987), EffectKind.COD.getMetadata()), 1.0F);
      } else if(this.random.nextInt((int)((long)-404585402 ^ -404585403) + i) > (int)((long)960597641 ^ 960597640)) {
         this.dropItem(new ItemStack(Items.rareLoot, (int)((long)-1951989399 ^ -1951989400), (int)((long)-1022448782 ^ -1022448782)), 1.0F);
      }

      // The extra block drop needs both flag and isAngry to be true.
      if(flag && this.isAngry()) {
         this.dropItem(new ItemStack(Blocks.bonusLoot, (int)((long)-1625550337 ^ -1625550338), (int)((long)-624000337 ^ -624000338)), 1.0F);
      }

   }

   public float getAgeProgress(float f) {
      // Fraction of the capped age including the partial tick: age 10, f 0.5 and max 20 give 10.5
      // / 20 = 0.525.
      return (this.age + f) / this.getMaxAge();
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long l = key105 ^ (0xd0b2e692d26ece56L ^ 0xd0b2c94d9f2bdb11L);
      super.writeEntityToNBT(tag);
      tag.putBoolean(lookupString4((int)((long)-83298193 ^ -83328418), 0x108f47800d5176c3L ^ 0x191535d552b2c125L ^ l), this.isAngry());
   }

   public float getSwingProgress(float f) {
      // Linear blend between last tick and this tick: prev 0.2, target 0.6 and f 0.5 give 0.2 +
      // 0.4 * 0.5 = 0.4.
      return this.prevSwingTarget + (this.swingTarget - this.prevSwingTarget) * f;
   }

   @Override
   public boolean isNotColliding() {
      long l = key105 ^ (0x23e730a94e1e8fddL ^ 0x23e720c92f8c0d5cL);
      // Requires both that no entity collides with the bounding box and that the box holds no
      // other entities.
      return this.world.checkNoEntityCollision(this.getBoundingBox(), this) && this.world.getEntitiesInBox(this, this.getBoundingBox()).isEmpty();
   }

   @Override
   protected String getHurtSound() {
      long l = key105 ^ (0xf535786f9c51187fL ^ 0xf5351fa125f12b51L);
      // Same three-way choice as the ambient sound, each case with its own index and key.
      return !this.isInWater()?lookupString5((int)((long)-1776937672 ^ -1776928533), 0xaf4ede5c58c0bca9L ^ 0xf86c111bca5a7ac5L ^ l):(this.isAngry()?lookupString6((int)((long)12094087 ^ 12103988), 0xc25d397a7b5f60c9L ^ 0x8f46974609e5b0c6L ^ l):lookupString7((int)((long)-377469300 ^ -377456453), 0xbe79008db0d159caL ^ 0x8af893b5e6350c49L ^ l));
   }

   public boolean hasPath() {
      long l = key105 ^ (0x275c819feb0133ddL ^ 0x275c92ef3674f1c9L);
      // A nonzero value means a target is set; findTarget returns null and onLivingUpdate skips
      // the particle line while this is false.
      return this.dataWatcher.getByte((int)((long)-133708291 ^ -133708308)) != 0;
   }

   @Override
   public void onLivingUpdate() {
      long l = key105 ^ (0xc47bb320c0122cc0L ^ 0xc47bffe3ed9c6620L);
      // Every animation value is computed only on the client; the server never updates swing,
      // jumpBoost or age here.
      if(this.world.isRemote) {
         this.prevSwing = this.swing;
         if(!this.isInWater()) {
            // A fixed, large step out of water makes swing advance quickly while stranded.
            this.jumpBoost = 2.0F;
            // Sound plays only on upward motion after inAir was set by a fall onto a solid cube,
            // and not for silent entities.
            if(this.motionY > 0.0D && this.inAir && !this.isSilent()) {
               this.world.playSound(this.posX, this.posY, this.posZ, lookupString8((int)((long)1271640354 ^ 1271644796), 0x2b0b6e9c633e005L ^ 0x6046a60952f38120L ^ l), 1.0F, 1.0F, (int)((long)1819491369 ^ 1819491369) != 0);
            }

            this.inAir = this.motionY < 0.0D && this.world.isNormalCube(new BlockPos(this).down(), (int)((long)1836266774 ^ 1836266774) != 0);
         } else if(this.isSwinging()) {
            // Jumps to 4 only when entering from below 0.5, then decays 10% of the gap per tick: 4
            // becomes 3.65, then 3.335, settling toward 0.5 without ever triggering the reset
            // again.
            if(this.jumpBoost < 0.5F) {
               this.jumpBoost = 4.0F;
            } else {
               this.jumpBoost += (0.5F - this.jumpBoost) * 0.1F;
            }
         } else {
            // Calm swimming eases 20% of the gap toward 0.125: 2.0 becomes 2.0 + (0.125 - 2.0) *
            // 0.2 = 1.625.
            this.jumpBoost += (0.125F - this.jumpBoost) * 0.2F;
         }

         // swing grows without bound; only the difference between prevSwing and swing matters to
         // getPrevSwingProgress.
         this.swing += this.jumpBoost;
         // The old value is saved before the update so getSwingProgress interpolates across
         // exactly one tick.
         this.prevSwingTarget = this.swingTarget;
         if(!this.isInWater()) {
            this.swingTarget = this.random.nextFloat();
         } else if(this.isSwinging()) {
            // Swinging eases 25% of the gap toward 0: 1 becomes 0.75, then 0.5625.
            this.swingTarget += (0.0F - this.swingTarget) * 0.25F;
         } else {
            // Otherwise it eases 6% of the gap toward 1, a much slower return.
            this.swingTarget += (1.0F - this.swingTarget) * 0.06F;
         }

         if(this.isSwinging() && this.isInWater()) {
            Vector3 look = this.getLook(0.0F);

            for(int i = (int)((long)235447153 ^ 235447153); i < (int)((long)1501842959 ^ 1501842957); ++i) {
               // Particles appear 1.5 blocks behind the body along the look vector, jittered
               // across the width horizontally and up to the full height vertically.
               this.world.spawnParticle(ParticleType.heart, this.posX + (this.random.nextDouble() - 0.5D) * (double)this.width - look.x * 1.5D, this.posY + this.random.nextDouble() * (double)this.height - look.y * 1.5D, this.posZ + (this.random.nextDouble() - 0.5D) * (double)this.width - look.z * 1.5D, 0.0D, 0.0D, 0.0D, new int[(int)((long)-1020542018 ^ -1020542018)]);
            }
         }

         if(this.hasPath()) {
            // Caps age so getAgeProgress stays at or below 1 and the step size below stays
            // positive.
            if(this.age < this.getMaxAge()) {
               ++this.age;
            }

            LivingEntity target = this.findTarget();
            if(target != null) {
               this.getLookHelper().lookAt(target, 90.0F, 90.0F);
               this.getLookHelper().onUpdateLook();
               double d = this.getAgeProgress(0.0F);
               double d1 = target.posX - this.posX;
               double d2 = target.posY + target.height * 0.5F - (this.posY + this.getEyeHeight());
               double d3 = target.posZ - this.posZ;
               // The direction is normalised so d5 below measures distance along the line in
               // blocks.
               double d4 = Math.sqrt(d1 * d1 + d2 * d2 + d3 * d3);
               d1 /= d4;
               d2 /= d4;
               d3 /= d4;
               double d5 = this.random.nextDouble();

               // Steps from a random start until the target distance, each step 1.8 - d plus a
               // random part up to 1.7 - d; at d = 0 steps run 1.8 to 3.5, at d = 1 they run 0.8
               // to 1.5, so the line grows denser as age rises.
               while(d5 < d4) {
                  d5 += 1.8D - d + this.random.nextDouble() * (1.7D - d);
                  this.world.spawnParticle(ParticleType.heart, this.posX + d1 * d5, this.posY + d2 * d5 + (double)this.getEyeHeight(), this.posZ + d3 * d5, 0.0D, 0.0D, 0.0D, new int[(int)((long)-1669856689 ^ -1669856689)]);
               }
            }
         }
      }

      // Runs on both sides; air is reset every tick in water, and on ground the body gets a hop
      // with random horizontal push up to 0.4 each way and a random yaw.
      if(this.inWater) {
         this.setAir((int)((long)-992314788 ^ -992314512));
      } else if(this.onGround) {
         this.motionY += 0.5D;
         this.motionX += (double)((this.random.nextFloat() * 2.0F - 1.0F) * 0.4F);
         this.motionZ += (double)((this.random.nextFloat() * 2.0F - 1.0F) * 0.4F);
         this.headYaw = this.random.nextFloat() * 360.0F;
         this.onGround = ((int)((long)-1658890531 ^ -1658890531) & 1) != 0;
         this.isAirBorne = ((int)((long)1034862005 ^ 1034862004) & 1) != 0;
      }

      // While a target is set the head is turned to the body yaw.
      if(this.hasPath()) {
         this.headYaw = this.bodyYaw;
      }

      // super runs after these adjustments, so it sees the changed motion, yaw and ground flags.
      super.onLivingUpdate();
   }

   @Override
   public boolean getCanSpawnHere() {
      long l = key105 ^ (0x119437f94eb2575bL ^ 0x1194323a593a0c2dL);
      // Spawning needs super to agree and also either a one-in-N random pass or no view of the
      // sky.
      return (this.random.nextInt((int)((long)-1512236372 ^ -1512236360)) == 0 || !this.world.canSeeSky(new BlockPos(this))) && super.getCanSpawnHere();
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float f) {
      long l = key105 ^ (0xe42e5e9d3123955aL ^ 0xe42e020fa497c4e5L);
      // Retaliation is skipped while swinging, for magic damage and for attackers that are not
      // living entities.
      if(!this.isSwinging() && !source.isMagic() && source.getEntity() instanceof LivingEntity) {
         LivingEntity attacker = (LivingEntity)source.getEntity();
         if(!source.isExplosive()) {
            // Explosive hits are still taken but not reflected; other hits deal 2.0 back through a
            // reflected source and play a sound on the attacker.
            attacker.attackEntityFrom(ExprNode.reflected(this), 2.0F);
            attacker.playSound(lookupString9((int)((long)-702361511 ^ -702363927), 0x33ce186ab5975311L ^ 0x7c005c88aac3cc8dL ^ l), 0.5F, 1.0F);
         }
      }

      // The flee goal is stopped on every hit, before super decides whether the damage applies.
      this.fleeGoal.markStopped();
      return super.attackEntityFrom(source, f);
   }

   private void setAngryFlag(boolean flag) {
      this.setFlag((int)((long)-1555609662 ^ -1555609664), flag);
   }

   @Override
   protected PathNavigatorBase createView(World level) {
      // Path finding is delegated to FlyingPathNavigator for this mob.
      return new FlyingPathNavigator(this, level);
   }

   @Override
   public void moveEntityWithHeading(float f, float f1) {
      long l = key105 ^ (0x23f88d3f6a876865L ^ 0x23f893a03b1f7f10L);
      if(this.isServerWorld()) {
         // Server-side swimming: accelerate 0.1 along the heading, move, then keep about 90% of
         // the motion, so a speed of 1.0 falls to 0.9 and then 0.81.
         if(this.isInWater()) {
            this.moveFlying(f, f1, 0.1F);
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.8999999761581421D;
            this.motionY *= 0.8999999761581421D;
            this.motionZ *= 0.8999999761581421D;
            if(this.isSwinging() || this.getAttackTarget() != null) {
               return;
            }

            // Without the swinging flag or an attack target the body sinks slightly each tick;
            // otherwise it holds depth.
            this.motionY -= 0.005D;
            return;
         }

         super.moveEntityWithHeading(f, f1);
      } else {
         super.moveEntityWithHeading(f, f1);
      }

   }

   private static PayloadException wrapException(PayloadException ca) {
      return ca;
   }

   public boolean isAngry() {
      return this.hasFlag((int)((long)1435662007 ^ 1435662003));
   }

   /**
    * Static accessor so code outside the class can reach the private goal.
    */
   static MoveToPositionGoal getFleeGoal(Dolphin dolphin) {
      return dolphin.fleeGoal;
   }

   protected boolean canBreedInAir() {
      return (int)((long)738859184 ^ 738859184) != 0;
   }

   @Override
   protected String getDeathSound() {
      long l = key105 ^ (0xe056baed0ac9de48L ^ 0xe056bff8e4aa5c0cL);
      // Same three-way sound choice as ambient and hurt sounds.
      return !this.isInWater()?lookupString10((int)((long)349158708 ^ 349155598), 0x720ec5ee4917d32aL ^ 0x6595f9484aad05ccL ^ l):(this.isAngry()?lookupString11((int)((long)-1356237927 ^ -1356259693), 0xac34c65339e20e2dL ^ 0xfa0b33c3b771b9ffL ^ l):lookupString12((int)((long)-91416120 ^ -91402551), 0xa116c48a082a133fL ^ 0xfb9edc61bd659eeeL ^ l));
   }

   @Override
   public float getCost(BlockPos pos) {
      long l = key105 ^ (0xc466e35244b00088L ^ 0xc466e4bd5267856fL);
      // Water blocks cost 10 plus the brightness minus 0.5, so brightness 0.5 gives 10.0; other
      // blocks use the parent cost.
      return this.world.getBlockState(pos).getBlock().getMaterial() == Material.water?10.0F + this.world.getBrightness(pos) - 0.5F:super.getCost(pos);
   }

   @Override
   public void handleStatusUpdate(byte i) {
      long l = key105 ^ (0x40e475d697761bb0L ^ 0x40e42b4ee36ae44dL);
      // super handles the id first; this class then acts on two ids of its own.
      super.handleStatusUpdate(i);
      if(i == (int)((long)2234222 ^ 2234238)) {
         // Enlarges only when angry and still below width 1, so an already enlarged body is not
         // resized again.
         if(this.isAngry() && this.width < 1.0F) {
            this.setSize(1.9975F, 1.9975F);
         }
      } else if(i == (int)((long)-1153017328 ^ -1153017343)) {
         // Resets age and the cached target, so the particle line starts sparse again and
         // findTarget resolves the entity afresh.
         this.age = (int)((long)-1664467742 ^ -1664467742);
         this.targetEntity = null;
      }

   }

   public LivingEntity findTarget() {
      long l = key105 ^ (0xabaf644217da0d91L ^ 0xabaf01d27282c2efL);
      // With no target set there is nothing to resolve on either side.
      if(!this.hasPath()) {
         return null;
      } else if(this.world.isRemote) {
         if(this.targetEntity != null) {
            return this.targetEntity;
         } else {
            // The client resolves the watched entity id once and caches it; a non-living or
            // missing entity gives null and is retried on later calls.
            Entity2 entity = this.world.getEntityById(this.dataWatcher.getByte((int)((long)-1650527491 ^ -1650527508)));
            if(entity instanceof LivingEntity) {
               this.targetEntity = (LivingEntity)entity;
               return this.targetEntity;
            } else {
               return null;
            }
         }
      } else {
         return this.getAttackTarget();
      }
   }

   @Override
   public float getEyeHeight() {
      // Half the height; onLivingUpdate aims the particle line from this level.
      return this.height * 0.5F;
   }

   /**
    * Runs on the first call through a site: decrypts the entry for the index and key collected
    * into arguments, then rebinds the site so later calls skip decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
      int index = ((Integer)arguments[(int)((long)-1738220332 ^ -1738220332)]).intValue();
      long key = ((Long)arguments[(int)((long)1915106345 ^ 1915106344)]).longValue();
      String value = decryptString(index, key);
      MethodHandle handle = MethodHandles.constant(String.class, value);

      // The constant handle ignores the int and long parameters, keeping the site's type while
      // returning the cached string.
      mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (int)((long)-304243214 ^ -304243214), int.class, long.class));
      return value;
   }

   public float getPrevSwingProgress(float f) {
      // Same blend as getSwingProgress, applied to the unbounded swing counter.
      return this.prevSwing + (this.swing - this.prevSwing) * f;
   }

   public Dolphin(World level) {
      super(level);
      // The body starts small here; setSwinging and handleStatusUpdate enlarge it to 1.9975.
      this.entityAge = (int)((long)-652253407 ^ -652253397);
      this.setSize(0.85F, 0.85F);
      this.goalSelector.addGoal((int)((long)-1313317474 ^ -1313317478), new ChaseGoal(this));
      MoveToPointGoal moveGoal;
      this.goalSelector.addGoal((int)((long)-1915289872 ^ -1915289867), moveGoal = new MoveToPointGoal(this, 1.0D));
      this.goalSelector.addGoal((int)((long)-547205815 ^ -547205810), this.fleeGoal = new MoveToPositionGoal(this, 1.0D, (int)((long)-997541856 ^ -997541776)));
      this.goalSelector.addGoal((int)((long)1543573855 ^ 1543573847), new TargetNearestGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal((int)((long)-538220466 ^ -538220474), new TargetNearestGoal(this, Dolphin.class, 12.0F, 0.01F));
      this.goalSelector.addGoal((int)((long)1641876810 ^ 1641876803), new RandomWanderGoal(this));
      // Priorities of the flee and move goals are set again after registration, replacing what
      // addGoal recorded.
      this.fleeGoal.setPriority((int)((long)1201047334 ^ 1201047333));
      moveGoal.setPriority((int)((long)-389332438 ^ -389332439));
      this.targetSelector.addGoal((int)((long)1113479106 ^ 1113479107), new TargetSearchTask(this, LivingEntity.class, (int)((long)1648077640 ^ 1648077634), (int)((long)1744943867 ^ 1744943866) != 0, (int)((long)-260783837 ^ -260783837) != 0, new TargetTypePredicate(this)));
      this.moveHelper = new MoveTowardGoal(this);
      // A random starting phase keeps several mobs out of step; prevSwing copies it so the first
      // interpolation does not jump.
      this.swing = this.random.nextFloat();
      this.prevSwing = this.swing;
   }

   @Override
   public int getMaxSpawnedInChunk() {
      return (int)((long)1994236267 ^ 1994236383);
   }

   protected void dropDeathItems() {
      // One weighted pick from the catchables list, drawn as a stack with the same random source.
      this.dropItem(((ChancedStackEntry)WeightedPicker.pick(this.random, FishHook.getCatchables())).drawStack(this.random), 1.0F);
   }

   /**
    * The unchecked cast to the generic type is erased, letting a checked throwable leave without a
    * throws clause; the return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static MethodHandle lookupHandle1() {
      // Each cell holds either the linked handle or the LinkageError from the first attempt, so a
      // failure repeats identically on every later call.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(Dolphin.class, "", lookupType2()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType lookupType0() {
      // Parameter list for the site factory that lookupString methods pass to
      // CallSiteLinkage.site.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType lookupType1() {
      // The (int, long) to String shape that every invokeExact call below must match exactly.
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String lookupString0(int index, long key) {
      // Cell 0 caches a CallSite built once through lookupHandle0; later calls invoke its current
      // target, which bootstrapConstant replaces after the first decryption.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the static types int, long and String here to equal the site type, or
         // it throws WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the site factory handle shared by every lookupString method.
    */
   private static MethodHandle lookupHandle0() {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Dolphin.class, "", lookupType0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType lookupType2() {
      // Matches bootstrapConstant's parameters, so lookupHandle1 can bind to it.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String lookupString5(int index, long key) {
      // Cell 7, used only by this method, caches the site for the land-case hurt sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString8(int index, long key) {
      // Cell 10 serves only the sound played in onLivingUpdate.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString9(int index, long key) {
      // Cell 11 serves only the sound played on a retaliating attacker.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString1(int index, long key) {
      // Cell 2 serves the angry in-water ambient sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString4(int index, long key) {
      // Cell 6 serves the tag key written in writeEntityToNBT.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString2(int index, long key) {
      // Cell 3 serves the calm in-water ambient sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString3(int index, long key) {
      // Cell 5 serves the tag key read in readEntityFromNBT.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString10(int index, long key) {
      // Cell 12 serves the out-of-water death sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString12(int index, long key) {
      // Cell 14 serves the calm in-water death sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString11(int index, long key) {
      // Cell 13 serves the angry in-water death sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString6(int index, long key) {
      // Cell 8 serves the angry in-water hurt sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString7(int index, long key) {
      // Cell 9 serves the calm in-water hurt sound.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(lookupHandle0(), MethodHandles.lookup(), (String)"", lookupType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds the outcome of one linking attempt, a value or an error, stored in a shared array of 15
    * cells, each used by exactly one method of the outer class.
    */
   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray cells = new AtomicReferenceArray(15);


      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result when threads race, and every caller gets
         // back whatever ended up in the cell.
         cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         // A stored error is rethrown on every call, so a failed link never retries.
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            // The factory must return a CallSite whose target type equals args[2], the requested
            // MethodType.
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError, as the JVM does for failing bootstraps.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // Accepts only a bootstrap taking a Lookup first and at least two parameters, then
            // casts the result through identity on the class in args[2].
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is; otherwise the reflective exception is mapped to
         // the matching linkage error, with IncompatibleClassChangeError as the fallback.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The cause chain keeps the original exception, or its own cause when it has one.
         error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast throw as rethrow, used by the lookupString methods to pass invocation
       * failures through unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
