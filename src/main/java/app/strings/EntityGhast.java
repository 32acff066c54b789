/*
 * A flying, boss-capable mob: the constructor gives it a 4x4 size, turns off gravity, installs a
 * MoveToGoal move helper, and registers three goals and one targeting task. Its attacking flag
 * lives as a byte in data-watcher slot 16. entityInit registers that slot, setAttacking writes it
 * and checkLoadedFlag reads it. dataValue round-trips through NBT. Every text it needs is fetched
 * by a lookupStringN method: the NBT key, the sound names and the damage-source name it compares.
 * Each such method links a MutableCallSite once, and that call site decrypts one entry of
 * encryptedStrings with DES/CBC and caches the result in decodedStrings.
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

public class EntityGhast extends LivingEntityMotion implements Bossable {
   /**
    * Maps a thread id to that thread's [Cipher, SecretKeyFactory, IvParameterSpec] triple, so
    * decryptString builds the crypto objects once per thread instead of on every miss.
    */
   private static final Map threadCache;
   /**
    * Plaintext cache parallel to encryptedStrings with six slots. A slot stays null until
    * decryptString first decodes it, and later reads return the cached string.
    */
   private static final String[] decodedStrings;
   /**
    * Class-wide base key computed at class initialisation. Each method XORs it with its own
    * constant pair to get the key argument it hands to a lookupString method, so changing this
    * expression changes every derived key.
    */
   private static final long seed = Bootstrap3.create(0x20c6e1bfcd63488L ^ 0xa36846e221355a3cL,
         0x763e5c05e5b01077L ^ 0x5a6d849af844a833L, MethodHandles.lookup().lookupClass())
         .scale(0xf31c5d1c7ae22d50L ^ 0xf31c4c25c6994c86L);
   /**
    * Starts at 1, is saved and restored through NBT, and is returned by getDataValue. When a
    * loaded tag lacks the key, it keeps this default.
    */
   private int dataValue = 1;
   /**
    * Six ciphertext strings filled by the static initialiser. Each char holds one byte
    * (ISO-8859-1), and decryptString turns the chars back into bytes before decrypting.
    */
   private static final String[] encryptedStrings;
   /**
    * Guards every "throw null" check in this class. As a static boolean it starts false, so those
    * checks are skipped unless something sets it.
    */
   public static boolean assertionsOff;

   // Decrypts the encrypted string table.
   static {
      try {
         threadCache = new HashMap<>(13);
         // Derives the table key from seed. Mode 2 below is Cipher.DECRYPT_MODE.
         long key = seed ^ (0xffae8768aa577e47L ^ 0xffaed4a765c4ecccL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];

         // Splits the 64-bit key into eight big-endian bytes: byte i takes bits 63-8i down to
         // 56-8i, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte)(key >>> 56);

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
            if(assertionsOff) {
               throw null;
            }
         }

         SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
         String[] strings = new String[6];
         int count = 0;
         // The data is read as length-prefixed records. The first chunk length is fixed (40 here,
         // 24 for the second segment). After each chunk, offset lands on a char whose value is the
         // next chunk's length, and the following increment steps past that char. For example, a
         // 40-char chunk at 0..39 leaves offset 40, charAt(40)=n, and the next chunk is read from
         // 41 to 41+n.
         String data = "";
         int length = data.length();
         int chunkLength = 40;
         int offset = -1;
         chunks:
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // stage -1 takes the default branch for every record of the first segment. When that
            // segment runs out, the default branch loads the second segment and sets stage 0,
            // whose records go to case 0. Case 0 publishes both tables once its data is used up,
            // so the six slots are shared across both segments.
            int stage = -1;
            if(assertionsOff) {
               throw null;
            }

            do {
               // Each char of the chunk becomes one byte, the block is decrypted and decoded with
               // decodeBytes, and the result is interned before it is stored.
               String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  strings[count++] = decoded;
                  if((offset += chunkLength) < length) {
                     chunkLength = data.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     break;
                  }

                  encryptedStrings = strings;
                  decodedStrings = new String[6];
                  if(assertionsOff) {
                     throw null;
                  }
                  break chunks;
               default:
                  strings[count++] = decoded;
                  if((offset += chunkLength) < length) {
                     chunkLength = data.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     continue chunks;
                  }

                  data = "";
                  length = data.length();
                  chunkLength = 24;
                  offset = -1;
                  break;
               }

               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               stage = 0;
            }
            while(!assertionsOff);

            throw null;
         }
      }
      catch(Throwable e) {
         // Rethrows the original throwable unwrapped. Because this happens in a static
         // initialiser, a failure that is not an Error reaches the caller as
         // ExceptionInInitializerError, and the class cannot be used afterwards.
         throw rethrow(e);
      }
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      // Per-method key. It is XORed into the lookup argument so that lookupString0 resolves the
      // NBT key under which dataValue is written. readEntityFromNBT reads it back through
      // lookupString5 and lookupString6.
      long key = seed ^ (0x59d3439f284f8defL ^ 0x59d316c0ce85df3fL);

      super.writeEntityToNBT(tag);
      tag.setInt(lookupString0(-899956383 ^ -899960418, 0xc41f6708fbea8e92L ^ 0xc9ae3918b5b3ef80L ^ key), this.dataValue);
   }

   /**
    * Returns its argument, so "throw passThrough(e)" rethrows the same PayloadException unchanged.
    * The surrounding catch blocks add no handling.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   public int getBaseCount() {
      return 1;
   }

   /**
    * Encodes the flag as byte 1 or 0 in slot 16. checkLoadedFlag treats any non-zero byte as true.
    */
   public void setAttacking(boolean attacking) {
      long key = seed ^ (0x127d4d76aa755942L ^ 0x127d331de90c19d9L);

      try {
         DataWatcher2 watcher = this.dataWatcher;
         int index = 16;
         int value;
         if(attacking) {
            value = 1;
            if(assertionsOff) {
               throw null;
            }
         }
         else {
            value = 0;
         }

         // Stores a Byte, which has the same boxed type as the value entityInit registers for slot
         // 16.
         watcher.update(index, Byte.valueOf(((byte)value)));
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      // Registers slot 16 with an initial 0. Reads and writes of that slot in setAttacking and
      // checkLoadedFlag rely on this registration.
      this.dataWatcher.register(16, Byte.valueOf((byte)0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      // Max health 10 and follow range 100 replace the parent's base values after super has set
      // them.
      this.getAttribute(Attributes3.maxHealth).setBaseValue(10.0);
      this.getAttribute(Attributes3.followRange).setBaseValue(100.0);
   }

   @Override
   protected float getSoundVolume() {
      return 10f;
   }

   @Override
   protected Item getDefaultLootTable() {
      return Items.DEFAULT_DROP;
   }

   // Decodes a modified UTF-8 byte sequence.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while(index < length) {
         int value;
         // Values below 192 (0xC0) are copied straight to a char. This includes lone continuation
         // bytes 0x80 to 0xBF.
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if(assertionsOff) {
               throw null;
            }
         }
         else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if(assertionsOff) {
               throw null;
            }
         }
         else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         index++;
         if(assertionsOff) {
            throw null;
         }
      }

      // chars was sized to the byte count because each char uses at least one byte, and count
      // trims the unused tail.
      return new String(chars, 0, count);
   }

   /**
    * First-call target of a string call site. It decrypts once, then retargets the site to a
    * constant handle that ignores the (int, long) arguments, so every later call through that site
    * returns the cached string without decrypting. The value is returned directly for this first
    * call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = Integer.TYPE;
      dropped[1] = Long.TYPE;
      MethodHandle target = MethodHandles.dropArguments(handle, 0, dropped);
      site.setTarget(target);
      return value;
   }

   @Override
   protected void spawnPages(boolean recentlyHit, int bonus) {
      long key = seed ^ (0xce8e5afa0dececa0L ^ 0xce8e2c23c3440dbeL);
      int flag = Flags.getFlag();
      // First roll: nextInt(2)+nextInt(1+bonus), which ranges from 0 to 1+bonus. With bonus 1 this
      // gives 0, 1 or 2 EXTRA_DROP items.
      int count = this.rand.nextInt(2) + this.rand.nextInt(1 + bonus);
      // A non-zero flag cuts both loops after one drop. It also makes the first loop's break skip
      // the re-roll below, so the second loop uses the first count.
      int guard = flag;
      int dropped = 0;
      while(true) {
         if(dropped < count) {
            try {
               this.dropItem(Items.EXTRA_DROP, 1);
               dropped++;
               if(guard != 0) {
                  break;
               }

               if(guard == 0) {
                  continue;
               }
            }
            catch(PayloadException e) {
               throw passThrough(e);
            }

            if(assertionsOff) {
               throw null;
            }
         }

         // Re-roll for DEFAULT_DROP: nextInt(3)+nextInt(1+bonus), which ranges from 0 to 2+bonus.
         // This is reached only when all EXTRA_DROP items were dropped or none were due.
         count = this.rand.nextInt(3) + this.rand.nextInt(1 + bonus);
         break;
      }

      int index = 0;
      while(index < count) {
         this.dropItem(Items.DEFAULT_DROP, 1);
         index++;
         if(guard != 0) {
            break;
         }
      }
   }

   @Override
   protected String getDeathSound() {
      // The key argument mixes two constant pairs with seed. This resolves through call-site cell
      // 2.
      return lookupString1(580649400 ^ 580665509,
            0xbc0942a70580f84bL ^ 0xfc5572a1d7d00ed5L ^ (seed ^ (0xc42b1b26d394d17fL ^ 0xc42b0668c1bba5c6L)));
   }

   @Override
   public boolean getCanSpawnHere() {
      long key = seed ^ (0xfeca18595e866319L ^ 0xfeca671ae2817ff8L);

      try {
         // The 1-in-20 roll comes first, so the parent's placement checks run on only about 5% of
         // attempts.
         if(this.rand.nextInt(20) != 0) {
            return false;
         }

         if(!super.getCanSpawnHere()) {
            return false;
         }

         if(assertionsOff) {
            throw null;
         }

         // Peaceful difficulty always forbids a spawn, even when the roll and the parent's checks
         // pass.
         if(this.world.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
         }

         if(assertionsOff) {
            throw null;
         }

         if(assertionsOff) {
            throw null;
         }

         return true;
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }
   }

   public EntityGhast(World worldEvent) {
      super(worldEvent);
      // The 4x4 size is set before the goals are created. MoveToGoal gets this instance as the
      // entity whose position and motion it drives.
      this.setSize(4f, 4f);
      this.noGravity = true;
      this.experienceValue = 5;
      this.moveHelper = new MoveToGoal(this);
      // Lower numbers run first in each selector: the targeting task at 1, the wander goal at 5
      // and the two goals added with 7.
      this.goalSelector.addGoal(5, new WanderGoal2(this));
      this.goalSelector.addGoal(7, new TargetFollowGoal(this));
      this.goalSelector.addGoal(7, new EventListener(this));
      this.targetSelector.addGoal(1, new TargetTask(this));
   }

   @Override
   public float getEyeHeight() {
      return 2.6f;
   }

   private static String decryptString(int index, long key) {
      try {
         // The slot is recovered from the index and the low 15 bits of the key. Callers must pass
         // a pair that yields 0 to 5, or the array access throws.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 1534;
         if(decodedStrings[slot] == null) {
            Object[] cache;
            cached: {
               try {
                  // Boxed as a Long so that it matches the map's keys. A thread that misses the
                  // map creates its triple and stores it there.
                  Long threadId = Thread.currentThread().getId();
                  cache = (Object[])threadCache.get(threadId);
                  if(cache != null) {
                     break cached;
                  }

                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cache);
               }
               catch(Exception e) {
                  // A failure while creating the crypto objects is wrapped, and the cache entry is
                  // not stored, so the next call on this thread tries again.
                  throw new RuntimeException("", e);
               }

               if(assertionsOff) {
                  throw null;
               }
            }

            // Same big-endian key-to-bytes layout as the static initialiser. Both must agree, or
            // the decryption fails on padding or gives wrong text.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)(key << position * 8 >>> 56);
               if(assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
            ((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeBytes(((Cipher)cache[0]).doFinal(bytes));
         }

         return decodedStrings[slot];
      }
      catch(Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      long key = seed ^ (0xcc9d734b5c8388beL ^ 0xcc9d555962b89e96L);

      try {
         // An invulnerable entity ignores every source and returns false before the name check.
         if(this.isEntityInvulnerable(source)) {
            return false;
         }
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      try {
         // When the source's name matches the looked-up string and its entity is a player, the
         // ghast takes 1000 damage and that player gets the DEFLECTED stat. The result is true
         // whatever the parent's attackEntityFrom returned.
         if(lookupString2(1428729307 ^ 1428732249, 0x2d1443e2847aeeb2L ^ 0x755b8167c486af23L ^ key)
               .equals(source.getName()) && source.getEntity() instanceof Player) {
            if(assertionsOff) {
               throw null;
            }

            super.attackEntityFrom(source, 1000.0F);
            ((Player)source.getEntity()).addStat(Achievements.DEFLECTED);
            return true;
         }
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      // Any other source is applied with its own amount.
      return super.attackEntityFrom(source, amount);
   }

   public int getDataValue() {
      return this.dataValue;
   }

   @Override
   protected String getAmbientSound() {
      return lookupString3(-277872327 ^ -277840942,
            0x8f0115684f3d7736L ^ 0x9de74586a68d0b30L ^ (seed ^ (0xd8c9e128f7aa1ac4L ^ 0xd8c99ebdb246df17L)));
   }

   @Override
   protected String getHurtSound() {
      return lookupString4(-2062541983 ^ -2062521827,
            0x4f9b856c90833171L ^ 0x602ad46c7fccacd7L ^ (seed ^ (0x1d504dd0f4ce24baL ^ 0x1d5000a118998b5fL)));
   }

   public boolean checkLoadedFlag() {
      long key = seed ^ (0x40800094799e982L ^ 0x4085412b461e018L);

      try {
         // Reads the byte stored by setAttacking. It is true after setAttacking(true) and false
         // after setAttacking(false).
         if(this.dataWatcher.getByte(16) != 0) {
            if(assertionsOff) {
               throw null;
            }

            return true;
         }
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      return false;
   }

   @Override
   public void onUpdate() {
      long key = seed ^ (0x246d4117f86a424bL ^ 0x246d0dd600dd849aL);

      try {
         super.onUpdate();
         // Only the non-remote (server) side checks difficulty, so clients never remove the entity
         // themselves.
         if(this.world.isRemote) {
            return;
         }

         if(this.world.getDifficulty() != Difficulty.PEACEFUL) {
            return;
         }
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      try {
         if(assertionsOff) {
            throw null;
         }

         // Reached only on the server at peaceful difficulty. The ghast removes itself on each
         // update.
         this.setDead();
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      if(assertionsOff) {
         throw null;
      }
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long key = seed ^ (0xe0184c060603b8f6L ^ 0xe018471f632723edL);

      try {
         super.readEntityFromNBT(tag);
         // The 99 argument is passed to hasKey as given. When the check fails, dataValue keeps its
         // current value (1 for a new entity).
         if(!tag.hasKey(lookupString5(1550004176 ^ 1549994828, 0x52dc04e41cf87974L ^ 0x55a555d87a6785cfL ^ key), 99)) {
            return;
         }

         this.dataValue = tag.getInt(lookupString6(565633786 ^ 565626470, 0xc67991a804cdc755L ^ 0xc100c09462523beeL ^ key));
      }
      catch(PayloadException e) {
         throw passThrough(e);
      }

      if(assertionsOff) {
         throw null;
      }
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with the requested (int, long)String type. Its first target runs
      // bootstrapConstant, which replaces the target after the first call.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's own arguments into an Object[]. Binding lookup, site and
         // name in front then leaves exactly the call-site parameters, and explicitCastArguments
         // narrows the Object result to the site's String return.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         MethodHandle target = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type);
         site.setTarget(target);
      }
      catch(Exception e) {
         String message = new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString();
         throw new RuntimeException(message, e);
      }

      if(assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Generic rethrow: the unchecked cast lets any Throwable escape a method that declares none,
    * without wrapping.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      throw (T)e;
   }

   private static String lookupString0(int index, long key) {
      // Cell 0 holds this method's linked call site. A LinkageError from linking is stored too, so
      // later calls rethrow that same error instead of linking again.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the bootstrap method handle shared by all seven string lookups. Both kinds
      // of lookup failure are stored as a LinkageError.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntityGhast.class, "", bootstrapCallSiteType()), null);
         }
         catch(ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapCallSiteType() {
      // Shape of bootstrapCallSite: (Lookup, String, MethodType) returning a CallSite.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringLookupType() {
      // The call-site type every lookupString method invokes. site() rejects a bootstrapped site
      // whose target differs from this.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String lookupString1(int index, long key) {
      // Same pattern as lookupString0, using cell 2. getDeathSound calls it.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString2(int index, long key) {
      // Cell 3. attackEntityFrom compares its result to the damage source's name.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString3(int index, long key) {
      // Cell 4. getAmbientSound calls it.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString4(int index, long key) {
      // Cell 5. getHurtSound calls it.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString5(int index, long key) {
      // Cell 6. readEntityFromNBT uses its result as the key in the presence check.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String lookupString6(int index, long key) {
      // Cell 7. readEntityFromNBT uses its result as the key it reads dataValue from.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         // 解密字符串结果
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      }
      catch(Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 8 caches the handle used as every string call site's first target, with the type from
      // constantBootstrapType.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);

      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, MethodHandles.lookup().findStatic(EntityGhast.class, "", constantBootstrapType()), null);
         }
         catch(ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(8, null, CallSiteLinkage.failure(error));
         }
         catch(LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // Shape of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * One immutable outcome per cell: either a linked value or the LinkageError that linking
    * raised. The nine cells are 0 and 2 to 7 for the string call sites, and 1 and 8 for the method
    * handles.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      Object get() {
         if(error != null) {
            throw error;
         }
         return value;
      }

      /**
       * compareAndSet keeps only the first outcome stored in a cell. Re-reading the cell means
       * racing threads all return and use that same winner.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         CallSiteLinkage linkage = new CallSiteLinkage(value, error);
         cells.compareAndSet(cell, null, linkage);
         return cells.get(cell);
      }

      /**
       * Runs a bootstrap method with (lookup, name, type) and checks its result. A result that is
       * not a CallSite raises ClassCastException, and a site whose target type differs from
       * args[2] raises WrongMethodTypeException. Errors pass through, and other throwables become
       * BootstrapMethodError.
       */
      static Object site(MethodHandle handle, Object... args) {
         try {
            Object site = handle.invokeWithArguments(args);
            if(site instanceof CallSite) {
               Object type = ((CallSite)site).getTarget().type();
               if(!type.equals(args[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return site;
               }
            }
            throw new ClassCastException();
         } catch (Error e) {
            throw e;
         } catch (Throwable e2) {
            throw new BootstrapMethodError(e2);
         }
      }

      /**
       * Requires the bootstrap handle to take at least two parameters with a Lookup first. It then
       * passes the result through an identity handle of the class in args[2], which casts it to
       * that class.
       */
      static Object constant(MethodHandle handle, Object... args) {
         try {
            if(handle.type().parameterCount() < 2
                  || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable e2) {
            throw new BootstrapMethodError(e2);
         }
      }

      /**
       * Turns a reflective failure into the matching LinkageError. A cause that is already a
       * LinkageError is reused as is. Otherwise IllegalAccess, NoSuchMethod and NoSuchField map to
       * their Error counterparts, and anything else becomes IncompatibleClassChangeError, with the
       * cause (or the exception itself) attached.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         LinkageError linkageError;
         if(e.getCause() instanceof LinkageError) {
            linkageError = (LinkageError)e.getCause();
         } else {
            linkageError = new IncompatibleClassChangeError(e.getMessage());
            if(e instanceof IllegalAccessException) {
               linkageError = new IllegalAccessError(e.getMessage());
            }

            if(e instanceof NoSuchMethodException) {
               linkageError = new NoSuchMethodError(e.getMessage());
            }

            if(e instanceof NoSuchFieldException) {
               linkageError = new NoSuchFieldError(e.getMessage());
            }

            linkageError.initCause(e.getCause() == null ? e : e.getCause());
         }
         return linkageError;
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
