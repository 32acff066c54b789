/*
 * Defines a fire-immune hostile mob that slows its falls, gives off smoke and an occasional sound,
 * climbs toward targets above it, is hurt when wet and drops blaze rods. Its four sound names are
 * stored DES-encrypted: the static initializer decrypts the embedded chunks into
 * encryptedStrings20, and decryptString62 decrypts an entry a second time on first use, caching it
 * in decryptedStrings10. Each sound getter calls a linkSite method, which builds a MutableCallSite
 * once through bootstrapCallSite; its first call runs bootstrapConstant, which swaps the target
 * for a constant handle returning the decoded string. Bit 0 of data-watcher byte 16, registered in
 * entityInit, is the on-fire flag written by the fireball goal.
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

public class EntityBlaze extends Animal2 {
   public static boolean assertionsDisabled;

   /**
    * Height margin added to this mob's eye level before it climbs toward a target; re-rolled in
    * prepareGoals.
    */
   private float targetRange = 0.5F;
   /**
    * Counts down once per prepareGoals call; when it reaches zero, targetRange is re-rolled and
    * the timer restarts at 100.
    */
   private int targetTimer;

   /**
    * Holds four entries, each still DES-encrypted under a per-call key; decryptString62 decrypts
    * an entry when it is first requested.
    */
   private static final String[] encryptedStrings20;

   private static final long key102 = Bootstrap3.create(0xCFFCBF2E932AF792L ^ 0x71541003349070A6L, 0xEA3AEF7B8158240CL ^ 0x899B68BC0E2A8E89L, MethodHandles.lookup().lookupClass()).scale(0xF73154CEAA7027E4L ^ 0xF73115A1DEA4E703L);

   /**
    * Same length as encryptedStrings20; an entry stays null until decryptString62 first fills it,
    * and after that the cached value is returned.
    */
   private static final String[] decryptedStrings10;

   /**
    * Maps a thread id to an array holding a Cipher, a DES key factory and a zero IV, so each
    * thread re-initialises its own Cipher rather than one shared between threads.
    */
   private static final Map cipherCache12 = new HashMap<>(13);

   static {
      try {
         // The derived long is the DES key for the embedded table.
         long l = key102 ^ (0xA6B63EBA571AB066L ^ 0xA6B6357F1926DAFCL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int i = Cipher.DECRYPT_MODE;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is the eight bytes of l, highest byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (l >>> 56);
         for (int j = 1; j < 8; ++j) {
            // Shifting left by j bytes and then right by 56 isolates byte j; for example l =
            // 0x0102030405060708 gives key bytes 01 through 08.
            keyBytes[j] = (byte) (l << j * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }
         // CBC with an all-zero IV, so each chunk is decrypted on its own.
         cipher.init(i, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Only four slots are available, so the two parts together must yield at most four chunks
         // or the store overflows.
         String[] strings = new String[4];
         int count = 0;
         String data = "";
         int length = data.length();
         // First chunk of the first part is 24 characters long; the second part starts with a
         // 40-character chunk.
         int chunk = 24;
         int index = -1;
         // Each encrypted chunk is followed by the length of the next one; the table is stored in two parts
         outer:
         while (true) {
            // Skips the length character that precedes every chunk after the first.
            index++;
            String piece = data.substring(index, index + chunk);
            boolean lastPart = false;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // Chunk characters are read as ISO-8859-1 so each character maps back to exactly
               // one cipher byte.
               String value = bytesToString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
               strings[count++] = value;
               // Moves past the chunk; if data remains, the character there is the next chunk's
               // length.
               if ((index += chunk) < length) {
                  chunk = data.charAt(index);
                  if (assertionsDisabled) {
                     throw null;
                  }
                  if (!lastPart) {
                     continue outer;
                  }
               } else if (lastPart) {
                  encryptedStrings20 = strings;
                  decryptedStrings10 = new String[4];
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break outer;
               } else {
                  // First part is exhausted: parsing switches to the second part, and lastPart
                  // stays true from then on.
                  data = "";
                  length = data.length();
                  chunk = 40;
                  index = -1;
               }
               index++;
               piece = data.substring(index, index + chunk);
               lastPart = true;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable x) {
         // rethrow hands the original throwable on unchanged, including checked exceptions,
         // without wrapping it.
         throw rethrow(x);
      }
   }

   @Override
   protected String getAmbientSound() {
      // The int and long arguments select and decrypt one table entry; after the first call the
      // call site returns the same string without decrypting again.
      String s = linkSite0(2242, 0xB7F0B1FC26DBF3A5L ^ 0x8F6AF825C23D0A96L ^ (key102 ^ (0x336DD7A3527DA4E4L ^ 0x336DE3F2204C09F3L)));

      return s;
   }

   @Override
   public void onLivingUpdate() {
      long l = key102 ^ (0x445A00EA1C6BB7AL ^ 0x445BF5247D96FA3L);
      // Flags.state() selects between the normal update and a reduced path that adds one particle
      // at most.
      int state = Flags.state();
      try {
         int flag = this.onGround ? 1 : 0;
         if (state == 0) {
            if (flag == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               // Only a falling mob is slowed: a downward speed of -0.5 becomes -0.3, while upward
               // motion stays unchanged.
               if (this.motionY < 0.0) {
                  this.motionY *= 0.6;
               }
            }
            // From here flag means the world is client-side, so smoke and sound are only produced
            // there.
            flag = this.world.isRemote ? 1 : 0;
            if (assertionsDisabled) {
               throw null;
            }
         }
         if (flag != 0) {
            // A non-zero state starts the particle loop at this random value and stops after one particle
            int start = this.random.nextInt(24);
            if (state == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               // Plays with a 1 in 24 chance per update unless silent; volume ranges from 1 to 2
               // and pitch from 0.3 to 1.0.
               if (start == 0 && !this.isSilent()) {
                  this.world.playSound(this.posX + 0.5, this.posY + 0.5, this.posZ + 0.5,
                        linkSite1(3406, 0x9BCE67A309DF1F52L ^ 0x93D3007690661A21L ^ l),
                        1.0F + this.random.nextFloat(), this.random.nextFloat() * 0.7F + 0.3F, false);
               }
               // Normal path always spawns two smoke particles per update.
               start = 0;
            }
            for (int i = start; i < 2; ++i) {
               // Particles are spread randomly over the mob's width and height around its
               // position.
               this.world.spawnParticle(ParticleType.largeSmoke, this.posX + (this.random.nextDouble() - 0.5) * this.width,
                     this.posY + this.random.nextDouble() * this.height,
                     this.posZ + (this.random.nextDouble() - 0.5) * this.width, 0.0, 0.0, 0.0, new int[0]);
               if (state != 0) {
                  // Returning here also skips super.onLivingUpdate for this update.
                  return;
               }
            }
         }
      } catch (PayloadException e) {
         // passThrough returns the exception unchanged so this catch throws it again.
         throw passThrough(e);
      }
      super.onLivingUpdate();
   }

   private static PayloadException passThrough(PayloadException e) {
      return e;
   }

   @Override
   public boolean isImmuneToFire() {
      return true;
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.attackDamage).setBaseValue(6.0);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.23000000417232513);
      // Follow range of 48 sets how far away a target can be noticed and followed.
      this.getAttribute(Attributes3.followRange).setBaseValue(48.0);
   }

   @Override
   protected Item getDefaultLootTable() {
      Item item = Items.blazeRod;
      return item;
   }

   @Override
   protected void spawnPages(boolean flag, int i) {
      long l = key102 ^ (0x3C4E64AAB7424D27L ^ 0x3C4E3B6C19F47597L);
      if (flag) {
         // Drops between 0 and 1 + i rods; for example i = 1 gives 0, 1 or 2, and nothing drops
         // when flag is false.
         int j = this.random.nextInt(2 + i);

         try {
            for (int k = 0; k < j; ++k) {
               this.dropItem(Items.blazeRod, 1);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (PayloadException e) {
            throw passThrough(e);
         }
      }
   }

   private static String decryptString62(int i, long l) {
      try {
         // Table index comes from i, the low 15 bits of l and a fixed mask; for example i = 0x4389
         // with those bits all zero selects entry 0.
         int cipherIndex = i ^ (int) (l & 0x7FFFL) ^ 0x4389;
         if (decryptedStrings10[cipherIndex] == null) {
            // Cipher objects are cached per thread
            Object[] cipherObjects;
            lookup: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cipherObjects = (Object[]) cipherCache12.get(threadId);
                  if (cipherObjects != null) {
                     break lookup;
                  }
                  // First use on this thread: a new Cipher, key factory and zero IV are created
                  // and stored under the thread id.
                  cipherObjects = new Object[3];
                  cipherObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherObjects[1] = SecretKeyFactory.getInstance("DES");
                  cipherObjects[2] = new IvParameterSpec(new byte[8]);
                  cipherCache12.put(threadId, cipherObjects);
               } catch (Exception e) {
                  // Any failure to obtain the DES primitives surfaces as a RuntimeException
                  // wrapping the cause.
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // The whole of l is the DES key, highest byte first, laid out the same way as in the
            // static initializer.
            keyBytes[0] = (byte) (l >>> 56);

            for (int j = 1; j < 8; ++j) {
               keyBytes[j] = (byte) (l << j * 8 >>> 56);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherObjects[1]).generateSecret(desKeySpec);
            ((Cipher) cipherObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherObjects[2]);
            byte[] bytes = encryptedStrings20[cipherIndex].getBytes("ISO-8859-1");
            // The decrypted result is cached, so a later call with the same index skips the
            // cipher.
            decryptedStrings10[cipherIndex] = bytesToString(((Cipher) cipherObjects[0]).doFinal(bytes));
         }

         return decryptedStrings10[cipherIndex];
      } catch (Throwable x) {
         throw rethrow(x);
      }
   }

   public float getWalkSpeedMultiplier(float f) {
      return 1.0F;
   }

   public boolean isAbleToChase() {
      // Chasing is enabled only while the on-fire bit is set, which happens while the fireball
      // goal is charging.
      return this.isOnFire();
   }

   public boolean isOnFire() {
      long l = key102 ^ (0xD5951FA0134260D7L ^ 0xD5956C092F90658BL);
      int flag;
      try {
         // Only bit 0 of slot 16 is tested; the other bits are ignored.
         if ((this.dataWatcher.getByte(16) & 1) != 0) {
            flag = 1;
            if (assertionsDisabled) {
               throw null;
            }
            return (boolean) (flag != 0);
         }
      } catch (PayloadException e) {
         throw passThrough(e);
      }

      flag = 0;
      return (boolean) (flag != 0);
   }

   public void setOnFire(boolean flag) {
      long l = key102 ^ (0x369A2D877AB51F57L ^ 0x369A11A7DB774B71L);
      byte b0 = this.dataWatcher.getByte(16);
      byte value;
      if (flag) {
         value = (byte) (b0 | 1);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // The mask -2 (0xFE) clears bit 0 and keeps the rest; for example 0x03 becomes 0x02.
         value = (byte) (b0 & -2);
      }

      this.dataWatcher.update(16, Byte.valueOf(value));
   }

   // Decodes one-, two- and three-byte character sequences
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      // One char per input byte is always enough, since each decoded char uses at least one byte.
      char[] chars = new char[length = bytes.length];

      int i = 0;
      while (i < length) {
         int current = 0xFF & bytes[i];
         // Lead bytes below 192 are copied directly as one char.
         if (current < 192) {
            chars[count++] = (char) current;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (current < 224) {
            // Two-byte form: five bits from the lead byte and six from the next; for example C3 A9
            // gives (3 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (current & 0x1F) << 6);
            i++;
            char decoded = (char) (high | (char) (bytes[i] & 0x3F));
            chars[count++] = decoded;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (i < length - 2) {
            char high = (char) ((char) (current & 0x0F) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
            i++;
            char decoded = (char) (middle | (char) (bytes[i] & 0x3F));
            chars[count++] = decoded;
         }
         i++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      // Slot 16 must be registered here before isOnFire or setOnFire read or update it; it starts
      // with the on-fire bit clear.
      this.dataWatcher.register(16, new Byte((byte) 0));
   }

   @Override
   protected void prepareGoals() {
      long l = key102 ^ (0x35B99563ADD11996L ^ 0x35B9FAA266A4034BL);
      try {
         // Contact with water costs one point of damage on every call.
         if (this.isWet()) {
            this.attackEntityFrom(ExprNode.secondPiercing, 1.0F);
            if (assertionsDisabled) {
               throw null;
            }
         }

         this.targetTimer -= 1;
         if (this.targetTimer <= 0) {
            this.targetTimer = 100;
            // Gaussian spread of 3 around 0.5, so most rolls fall between -2.5 and 3.5; the value
            // holds for 100 calls.
            this.targetRange = 0.5F + (float) this.random.nextGaussian() * 3.0F;
            if (assertionsDisabled) {
               throw null;
            }
         }

         LivingEntity target = this.getAttackTarget();
         // Climbs only while the target's eyes are higher than this mob's eyes plus targetRange.
         if (target != null && target.posY + target.getEyeHeight() > this.posY + this.getEyeHeight() + this.targetRange) {
            if (assertionsDisabled) {
               throw null;
            }
            // Upward speed moves 30% of the way toward 0.3 per call; for example 0 becomes 0.09
            // and 0.09 becomes 0.153.
            this.motionY += (0.30000001192092896 - this.motionY) * 0.30000001192092896;
            this.isAirBorne = true;
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException e) {
         throw passThrough(e);
      }
      super.prepareGoals();
   }

   public EntityBlaze(World flags) {
      super(flags);
      this.isImmuneToFire = true;
      this.experienceValue = 10;
      // Adds five goals to sensor and two to targetSelector; the fireball attack is added with
      // number 4.
      sensor.addGoal(4, new FireballAttackGoal(this));
      sensor.addGoal(5, new MoveToPointGoal(this, 1.0));
      sensor.addGoal(7, new MoveToPositionGoal(this, 1.0));
      sensor.addGoal(8, new TargetNearestGoal(this, Player.class, 8.0F));
      sensor.addGoal(8, new RandomWanderGoal(this));
      targetSelector.addGoal(1,
            new GoalDefendVillage(this, true, new Class[0]));
      targetSelector.addGoal(2,
            new TargetSearchTask(this, Player.class, true));
   }

   @Override
   protected String getHurtSound() {
      // Resolved through call-site cell 3; the first call decrypts and later calls return the
      // cached constant.
      String s = linkSite2(18684, 0x33199AA638B2A2D0L ^ 0x4BFBFFE56D03AAB6L ^ (key102 ^ (0x69BEB2AFD77BC555L ^ 0x69BEE425F289D928L)));

      return s;
   }

   @Override
   protected String getDeathSound() {
      // Resolved through call-site cell 5, in the same way as the other sound getters.
      String s = linkSite3(28586, 0x5DEE0ED22D9D49ADL ^ 0x5C160A54C5560CA9L ^ (key102 ^ (0xDDBBFA0DDB0E1928L ^ 0xDDBB9E6357476F63L)));

      return s;
   }

   @Override
   public void moveEntityWithHeading(float f, float f1) {
   }

   public int getExperienceValue(float f) {
      return 15728880;
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType mt) {
      // The site initially points at a collector, so the first invocation is routed to the
      // bootstrap handle instead of a fixed result.
      MutableCallSite mutableCallSite = new MutableCallSite(mt);

      try {
         // Packs all call arguments into one Object[], then prepends the lookup, the site and the
         // name; the cast restores the site's declared type.
         MethodHandle methodHandle1 = bootstrapHandle1().asCollector(Object[].class, mt.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = mutableCallSite;
         args[2] = string;
         methodHandle1 = MethodHandles.insertArguments(methodHandle1, 0, args);
         methodHandle1 = MethodHandles.explicitCastArguments(methodHandle1, mt);
         mutableCallSite.setTarget(methodHandle1);
      } catch (Exception ex) {
         throw new RuntimeException("" + "" + string + "" + mt.toString(), ex);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return mutableCallSite;
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String string, Object[] values) {
      // values holds the call's int and long; the decrypted string becomes the site's permanent
      // result.
      String s = decryptString62(((Integer) values[0]).intValue(), ((Long) values[1]).longValue());
      MethodHandle methodHandle = MethodHandles.constant(String.class, s);
      Class[] args = new Class[2];
      args[0] = Integer.TYPE;
      args[1] = Long.TYPE;
      // The constant handle ignores the int and long arguments so it matches the site's (int,
      // long) type, and later calls skip decryption.
      methodHandle = MethodHandles.dropArguments(methodHandle, 0, args);
      callSite.setTarget(methodHandle);
      return s;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      // The unchecked cast lets a checked throwable leave without being declared; the
      // RuntimeException return type only lets callers write throw.
      throw (T) x;
   }

   private static String linkSite0(int n, long l) {
      // Cell 0 holds this site; cells 1 and 4 hold the two bootstrap handles, and cells 2, 3 and 5
      // hold the other sites.
      CallSiteCache siteCache = CallSiteCache.cells.get(0);
      if (siteCache == null) {
         try {
            siteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError) {
            // A linkage failure is stored in the cell, so every later call throws the same error
            // rather than trying to link again.
            siteCache = CallSiteCache.keep(0, null, linkageError);
         }
      }

      try {
         // invokeExact needs the (int, long) to String shape of decryptType exactly, so the
         // argument types must not change.
         return (String) ((CallSite) siteCache.get()).getTarget().invokeExact(n, l);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle0() {
      CallSiteCache siteCache = CallSiteCache.cells.get(1);
      MethodHandle methodHandle;
      if (siteCache == null) {
         try {
            MethodType mt = bootstrapType0();
            // Looks up a static method of this class with the call-site bootstrap type; a failure
            // is stored and thrown again whenever the handle is requested.
            methodHandle = MethodHandles.lookup().findStatic(EntityBlaze.class, "",
                  mt);
            siteCache = CallSiteCache.keep(1, methodHandle, null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            siteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            siteCache = CallSiteCache.keep(1, null, linkageError);
         }
      }

      // get() throws the stored LinkageError if the lookup failed.
      methodHandle = (MethodHandle) siteCache.get();
      return methodHandle;
   }

   private static MethodType bootstrapType0() {
      Class[] par = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
      MethodType mt = MethodType.methodType(CallSite.class, par);
      return mt;
   }

   private static MethodType decryptType() {
      Class[] par = new Class[] {Integer.TYPE, Long.TYPE};
      MethodType mt = MethodType.methodType(String.class, par);
      return mt;
   }

   private static String linkSite1(int n, long l) {
      CallSiteCache siteCache = CallSiteCache.cells.get(2);
      if (siteCache == null) {
         try {
            siteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError) {
            siteCache = CallSiteCache.keep(2, null, linkageError);
         }
      }

      try {
         return (String) ((CallSite) siteCache.get()).getTarget().invokeExact(n, l);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkSite2(int n, long l) {
      CallSiteCache siteCache = CallSiteCache.cells.get(3);
      if (siteCache == null) {
         try {
            siteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError) {
            siteCache = CallSiteCache.keep(3, null, linkageError);
         }
      }

      try {
         return (String) ((CallSite) siteCache.get()).getTarget().invokeExact(n, l);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle1() {
      CallSiteCache siteCache = CallSiteCache.cells.get(4);
      MethodHandle h;
      if (siteCache == null) {
         try {
            MethodType t = bootstrapType1();
            // Looks up a static method of this class with the type of bootstrapType1, which takes
            // a lookup, a site, a name and an argument array.
            h = MethodHandles.lookup().findStatic(EntityBlaze.class, "",
                  t);
            siteCache = CallSiteCache.keep(4, h, null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            siteCache = CallSiteCache.keep(4, null, CallSiteCache.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            siteCache = CallSiteCache.keep(4, null, linkageError);
         }
      }

      h = (MethodHandle) siteCache.get();
      return h;
   }

   private static MethodType bootstrapType1() {
      Class[] par = new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      MethodType mt = MethodType.methodType(Object.class, par);
      return mt;
   }

   private static String linkSite3(int n, long l) {
      CallSiteCache siteCache = CallSiteCache.cells.get(5);
      if (siteCache == null) {
         try {
            siteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError) {
            siteCache = CallSiteCache.keep(5, null, linkageError);
         }
      }

      try {
         return (String) ((CallSite) siteCache.get()).getTarget().invokeExact(n, l);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static final class CallSiteCache {
      /**
       * Six cells: four call sites and two bootstrap handles, each set once.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError e) {
         this.value = value;
         error = e;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError e) {
         // compareAndSet keeps the first value stored; a thread that loses a race gets the
         // winner's entry back.
         cells.compareAndSet(cell, null,
               new EntityBlaze.CallSiteCache(value, e));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         } else {
            return value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object e = bootstrap.invokeWithArguments(args);
            // Accepts only a CallSite whose target has exactly the requested type (args[2]);
            // otherwise linking fails.
            if (!(e instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!CallSite.class.cast(e).getTarget().type().
                  equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return e;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // Requires a bootstrap that takes a Lookup first and at least two parameters; the
            // result is then cast to the class in args[2].
            if (bootstrap.type().parameterCount() < 2) {
               throw new BootstrapMethodError();
            } else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity(Class.class.cast(args[2])).invoke(
                     bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException e) {
         // A LinkageError cause is returned as is; otherwise the exception type is mapped to the
         // nearest linkage error, with IncompatibleClassChangeError as the default.
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         } else {
            IncompatibleClassChangeError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               linkageError = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               linkageError = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               linkageError = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the original cause when present, otherwise the exception
            // itself.
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
         throw (T) e;
      }
   }
}
