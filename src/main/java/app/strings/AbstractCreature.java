/*
 * Models an owned creature whose state lives in two data-watcher slots: a flag byte at 16, in
 * which bit 1 and bit 4 are toggled independently, and an owner id string at 17. The owner id is
 * parsed as a UUID to find the owning player in the world. When bit 4 is set, team queries defer
 * to that owner, and the NBT read and write methods persist the owner id and flags. Every NBT key
 * and the game rule name come from decryptSiteN calls, which link a call site once through a
 * static bootstrap method of this class and then return decrypted text from a DES-encoded table.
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractCreature extends Animal3 implements Pet, HideableMob {
   /**
    * Per-creature SitGoal built in the constructor with this creature as its argument;
    * readEntityFromNBT sets its active flag from the tag.
    */
   protected SitGoal stats;
   /**
    * Maps a thread id to that thread's Cipher, key factory and IV, so decodeString reuses one
    * cipher per thread instead of creating one per string.
    */
   private static final Map threadCipherCache;
   /**
    * Plaintext cache indexed like encodedStrings4; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decodedStrings7;
   /**
    * Cipher-text entries built by the static initializer; decodeString reads one back as
    * ISO-8859-1 bytes, so each char maps to exactly one byte.
    */
   private static final String[] encodedStrings4;
   /**
    * Class-wide seed; each method XORs it with its own constant into a local seed, which is mixed
    * again into the salt passed to a decryptSiteN call, so every salt and derived key depends on
    * this value.
    */
   private static final long key101 = Bootstrap3.create(0xb24d3c3d2e13d66aL ^ 0x21e524845431271bL,
         0xe0de1e3672bb9caeL ^ 0xdff622af2e9f74a7L, MethodHandles.lookup().lookupClass())
         .scale(0x682fa88793b1abf8L ^ 0x682f8fff0feda40dL);
   /**
    * When true, each guarded branch below executes throw null, which raises a NullPointerException
    * instead of continuing.
    */
   public static boolean assertionsDisabled;

   public SitGoal getStats() {
      return this.stats;
   }

   /**
    * Hook with an empty body, run from the constructor and again from setRiding after the flag
    * byte changes; subclasses can override it to reset their state.
    */
   protected void initDefaults() {
   }

   @Override
   public String getOwnerId() {
      // Reads slot 17, which entityInit registers with an empty string.
      return this.dataWatcher.getString(17);
   }

   /**
    * The super constructor runs first, then stats is created and initDefaults runs; a subclass
    * override of initDefaults executes before that subclass's own field initializers, so it must
    * not rely on them.
    */
   public AbstractCreature(World flags) {
      super(flags);
      this.stats = new SitGoal(this);
      this.initDefaults();
   }

   @Override
   public void onDeath(final ExprNode node) {
      // Local seed for this method; the game rule lookup below mixes it into its salt.
      long seed = key101 ^ (0x78ef47d585960afaL ^ 0x78ef312f80639ee4L);

      try {
    	  // Acts only on the server side, when the game rule named by the decrypted string is on,
    	  // the creature has a custom name, and its owner is a ServerPlayer; then that owner
    	  // receives the combat tracker's death message.
    	  if (!this.world.isRemote
    			  && this.world.getGameRules().getBoolean(decryptSite3((-1410486613 ^ -1410475032), (0x1a7c5271572ec74aL ^ 0x699b58947aa63561L) ^ seed))) {
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    		  if (this.hasCustomName()) {
    			  if (assertionsDisabled) {
        			  throw null;
        		  }
        		  if (this.getOwner() instanceof ServerPlayer) {
        			  if (assertionsDisabled) {
            			  throw null;
            		  }
        			  ((ServerPlayer)this.getOwner()).sendMessage(this.getCombatTracker().getDeathMessage());
        			  if (assertionsDisabled) {
        				  throw null;
        			  }
        		  }
    		  }
    	  }
      } catch (IllegalArgumentException e) {
    	  // wrapException returns the same exception, so it is rethrown unchanged.
    	  throw wrapException(e);
      }
      // Runs whenever nothing above threw, after any message has been sent, so the superclass
      // death handling also happens for unowned or unnamed creatures.
      super.onDeath(node);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      // Flag byte. Bit 1 is read by isHidden and set by setSneaking, and bit 4 is read by
      // hasSavedFlag and set by setRiding; both start clear.
      this.dataWatcher.register(16, Byte.valueOf((byte)0));
      // Owner id slot; the empty default makes getOwner fail to parse and return null until
      // setOwnerId stores a UUID string.
      this.dataWatcher.register(17, "");
   }

   /**
    * Decodes a UTF-8 style byte array into a String: bytes below 192 become one char each, 192 to
    * 223 start a two-byte sequence, and 224 or above start a three-byte sequence. The char array
    * is sized to the byte count, which is an upper bound, and count records how many chars were
    * filled.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      for(int length = bytes.length; index < length; ++index) {
         int value;
         if ((value = bytes[index] & 255) < 192) {
            // ASCII bytes and any byte from 128 to 191 pass through as the char of the same value.
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte case, for example 0xC3 0xA9: (0xC3 & 31) << 6 is 0xC0, and OR-ing (0xA9 &
            // 63), which is 0x29, gives 0xE9.
            char twoByte = (char)((char)(value & 31) << 6);
            twoByte = (char)(twoByte | (char)(bytes[++index] & 63));
            chars[count++] = twoByte;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // Example 0xE2 0x82 0xAC: (2 << 12) | (2 << 6) | 0x2C gives 0x20AC.
            char threeByte = (char)((char)(value & 15) << 12);
            threeByte = (char)(threeByte | (char)(bytes[++index] & 63) << 6);
            threeByte = (char)(threeByte | (char)(bytes[++index] & 63));
            chars[count++] = threeByte;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars form the result, since multi-byte sequences yield fewer chars
      // than bytes.
      return new String(chars, 0, count);
   }

   /**
    * True when bit 1 of the flag byte is set; writeEntityToNBT saves this value.
    */
   public boolean isHidden() {
	  long seed = key101 ^ (0x2b47988ae8a59829L ^ 0x2b47bd5753439226L);
	  int i = 0;
	  try {
		  i = this.dataWatcher.getByte(16) & 1;
	  } catch (IllegalArgumentException e) {
		  throw wrapException(e);
	  }

      if (i != 0) {
    	  if (assertionsDisabled) {
    		  throw null;
    	  }
          return true;
      }

      return false;
   }

   /**
    * True when entity is the very object getOwner returns, compared by reference; because getOwner
    * yields null for a missing or unparseable owner, a null argument also returns true in that
    * case.
    */
   public boolean isRidingEntity(LivingEntity entity) {
      long seed = key101 ^ (0x3adf0bf572f31843L ^ 0x3adf0734bfa06d23L);
      try {
    	  if (entity == this.getOwner()) {
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    		  return true;
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      return false;
   }

   /**
    * Stores the id string as given, without checking it; getOwner later parses it and treats
    * anything that is not a UUID as no owner.
    */
   public void setOwnerId(String name) {
      this.dataWatcher.update(17, name);
   }

   @Override
   public boolean isSameTeam(final LivingEntity entity) {
      long seed = key101 ^ (0x15434fa2a8e32e44L ^ 0x1543060aed187423L);
      if (this.hasSavedFlag()) {
         LivingEntity rider = this.getOwner();
         try {
        	 if (entity == rider) {
        		 return true;
        	 }
         } catch (IllegalArgumentException e) {
        	 throw wrapException(e);
         }

         try {
        	 if (rider != null) {
        		 return rider.isSameTeam(entity);
        	 }
         } catch (IllegalArgumentException e) {
        	 throw wrapException(e);
         }
      }

      return super.isSameTeam(entity);
   }

   /**
    * Always permits mounting, whatever the arguments.
    */
   public boolean canMount(final LivingEntity target, final LivingEntity owner) {
      return true;
   }

   /**
    * Sets or clears bit 4 of the flag byte, leaving the other bits as they are, then reruns
    * initDefaults. For example, flags 0b0001 become 0b0101 when set, and flags & -5 clears bit 4
    * because -5 has every bit set except that one.
    */
   public void setRiding(boolean riding) {
      long seed = key101 ^ (0x5cfa41ba648795d6L ^ 0x5cfa575dd4886bd5L);
      byte flags = this.dataWatcher.getByte(16);
      try {
    	  if (riding) {
    		  this.dataWatcher.update(16, Byte.valueOf((byte)(flags | 4)));
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    	  } else {
    		  this.dataWatcher.update(16, Byte.valueOf((byte)(flags & -5)));
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      this.initDefaults();
   }

   /**
    * Sets or clears bit 1 only; -2 has every bit set except the lowest, so flags & -2 keeps all
    * other bits.
    */
   public void setSneaking(boolean sneaking) {
      long seed = key101 ^ (0x421cb1cc4f869af3L ^ 0x421cab19856ef51eL);
      byte flags = this.dataWatcher.getByte(16);
      try {
    	  if (sneaking) {
    		  this.dataWatcher.update(16, Byte.valueOf((byte)(flags | 1)));
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    	  } else {
    		  this.dataWatcher.update(16, Byte.valueOf((byte)(flags & -2)));
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

   }

   /**
    * Parses the owner id as a UUID and asks the world for the player with that id. A string that
    * does not parse raises IllegalArgumentException, which the outer catch turns into null, so an
    * empty or malformed id means no owner.
    */
   public LivingEntity getOwner() {
      long seed = key101 ^ (0x59ce573de79aa83dL ^ 0x59ce4309b948ca25L);

      try {
    	  UUID uuid = UUID.fromString(this.getOwnerId());
    	  Player player;
    	  try {
    		  if (uuid == null) {
    			  player = null;
    			  if (assertionsDisabled) {
        			  throw null;
        		  }
    			  return player;
    		  }
    	  } catch (IllegalArgumentException e) {
    		  throw wrapException(e);
    	  }
    	  player = this.world.findPlayer(uuid);
    	  return player;
      } catch (IllegalArgumentException e) {
    	  return null;
      }
   }

   @Override
   public Entity2 getOwnerEntity() {
      return this.getOwner();
   }

   @Override
   public ProgressCriterion getTeam() {
      // As in isSameTeam, defers to the owner's team only when bit 4 is set and an owner is found;
      // otherwise the superclass team is used.
      long seed = key101 ^ (0xcb5d5b9aa7906ac4L ^ 0xcb5d199391e40385L);
      if (this.hasSavedFlag()) {
         LivingEntity rider = this.getOwner();
         try {
        	 if (rider != null) {
        		 return rider.getTeam();
        	 }
         } catch (IllegalArgumentException e) {
        	 throw wrapException(e);
         }
      }

      return super.getTeam();
   }

   /**
    * True when bit 4 of the flag byte is set; setRiding writes it, and readEntityFromNBT sets it
    * whenever it restores a non-empty owner.
    */
   public boolean hasSavedFlag() {
	  long seed = key101 ^ (0x56587a7729f63e88L ^ 0x56582319c0096c9fL);
	  int i = 0;
      try {
    	  i = this.dataWatcher.getByte(16) & 4;
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      if (i != 0) {
    	  if (assertionsDisabled) {
    		  throw null;
    	  }
          return true;
      }

      return false;
   }

   /**
    * Spawns seven particles, of type POSITIVE or, when positive is false, NEGATIVE. Each x and z
    * lies within plus or minus width of the creature, each y lies between 0.5 and 0.5 plus height
    * above posY, and each velocity component is Gaussian with standard deviation 0.02.
    */
   protected void spawnParticles(final boolean positive) {
      long seed = key101 ^ (0xc90d865683e575daL ^ 0xc90dde496dc45c77L);
      ParticleType particle = ParticleType.POSITIVE;
      int start;

      try {
    	  start = positive ? 1 : 0;
    	  if (start == 0) {
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    		  particle = ParticleType.NEGATIVE;
    	  }
    	  // start is reset to 0, so the loop below runs seven times whichever type was chosen.
    	  start = 0;
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      int count = start;
      while(count < 7) {
         double motionX = this.random.nextGaussian() * 0.02D;
         double motionY = this.random.nextGaussian() * 0.02D;
         double motionZ = this.random.nextGaussian() * 0.02D;
         this.world.spawnParticle(particle, this.posX + (double)(this.random.nextFloat() * this.width * 2.0F) - (double)this.width, (double)this.posY + 0.5D + (double)(this.random.nextFloat() * this.height), this.posZ + (double)(this.random.nextFloat() * this.width * 2.0F) - (double)this.width, motionX, motionY, motionZ, new int[0]);
         ++count;
      }

   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long seed = key101 ^ (0xac6ad933b8797d39L ^ 0xac6acf53ca2611caL);
      // The superclass reads its part of the tag first, so the owner and flags set below are
      // applied after it.
      super.readEntityFromNBT(tag);
      int mode = Flags.getMode();
      String name = "";
      String key = decryptSite4((567856176 ^ 567865088), (0x39f7974818612e72L ^ 0x7309c209e7b8f2c0L) ^ seed);
      if (mode == 0) {
         name = ProfileUuidResolver.lookupUuid(tag.getString(key));
      } else if (tag.hasKey(key, 8)) {
    	 if (assertionsDisabled) {
    		 throw null;
    	 }
         name = tag.getString(decryptSite5((145605346 ^ 145613266), (0x1ad9c0d0334eL ^ 0x4afe4f983f09effcL) ^ seed));
      } else {
         String fallbackKey = decryptSite6((1155707534 ^ 1155715135), (0xa947ae718fc9ae99L ^ 0x9ef83f74e0d1b3a9L) ^ seed);
    	 if (assertionsDisabled) {
    		 throw null;
    	 }
         name = ProfileUuidResolver.lookupUuid(tag.getString(fallbackKey));
      }

      // An empty name leaves the owner id and bit 4 unchanged; a non-empty one becomes the owner
      // and sets bit 4.
      if (name.length() > 0) {
         this.setOwnerId(name);
         this.setRiding(true);
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Both booleans are read after the owner, and setSneaking writes bit 1, the same bit that
      // isHidden reports.
      this.stats.setActive(tag.getBoolean(decryptSite7((-649520773 ^ -649513954), (0x4a807a76e2a7cdf2L ^ 0x3c75a79758211f13L) ^ seed)));
      this.setSneaking(tag.getBoolean(decryptSite8((-2129758104 ^ -2129767155), (0x3b0c0897c3244467L ^ 0x4df9d57679a29686L ^ seed))));
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long seed = key101 ^ (0x942d63386cf9a37eL ^ 0x942d2b1e9d480646L);

      try {
    	  super.writeEntityToNBT(tag);
    	  if (this.getOwnerId() == null) {
    		  tag.setString(decryptSite0((809166383 ^ 809159259), (0xd4f59fb2b15fa085L ^ 0x88248c35f96ababaL) ^ seed), "");
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    	  } else {
    		  tag.setString(decryptSite1((748599954 ^ 748591522), (0x1ecd9c1b13dddcc5L ^ 0x5433971c6feac9bcL) ^ seed), this.getOwnerId());
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      // Stored as a boolean; readEntityFromNBT restores bit 1 through setSneaking.
      tag.setBoolean(decryptSite2((-1070768931 ^ -1070790574), (0x174fd5586ce1a8dcL ^ 0x68b26f780e2bca1bL) ^ seed), this.isHidden());
   }

   @Override
   public void handleStatusUpdate(final byte status) {
      long seed = key101 ^ (0x3a0fa024f5efc5aaL ^ 0x3a0f9ba102f9ced8L);
      try {
    	  if (status == 7) {
    		  this.spawnParticles(true);
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    		  return;
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }
      try {
    	  if (status == 6) {
    		  this.spawnParticles(false);
    		  if (assertionsDisabled) {
    			  throw null;
    		  }
    		  return;
    	  }
      } catch (IllegalArgumentException e) {
    	  throw wrapException(e);
      }

      super.handleStatusUpdate(status);
   }

   /**
    * Returns its argument unchanged, so throw wrapException(e) rethrows the original exception
    * with its original stack trace.
    */
   private static IllegalArgumentException wrapException(IllegalArgumentException iae) {
       return iae;
   }

   static {
      // Builds the cipher table. A DES/CBC/PKCS5Padding cipher is initialised with a key derived
      // from key101, and the packed data is split into chunks, each decrypted, passed through
      // bytesToString, interned and stored. Any failure is rethrown as is, so class initialisation
      // fails.
      try {
          threadCipherCache = new HashMap((-210728197 ^ -210728202));
          long keySeed = key101 ^ (0xfca75c5326b38f2dL ^ 0xfca73b48ffbc300eL);
          Cipher cipher;
          Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          int cipherMode = (1324135083 ^ 1324135081);
          SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
          byte[] keyBytes = new byte[(-2089381626 ^ -2089381618)];
          // The first key byte comes from the high bits of keySeed. The loop fills each later byte
          // by shifting keySeed left by the index times a fixed stride, shifting right unsigned,
          // and casting to byte, so every key byte derives from the one 64-bit seed.
          keyBytes[(2096037895 ^ 2096037895)] = (byte) (int) (keySeed >>> (-1112860834 ^ -1112860826));
          int keyIndex = (-1858759713 ^ -1858759714);
          while (keyIndex < (-61993888 ^ -61993880)) {
              keyBytes[keyIndex] = (byte) (int) (keySeed << keyIndex * (-600630985 ^ -600630977) >>> (1808159864 ^ 1808159808));
              ++keyIndex;
              if (assertionsDisabled) {
                  throw null;
              }
          }
          initCipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                  new IvParameterSpec(new byte[(708248171 ^ 708248163)]));
          String[] strings = new String[(-1604710481 ^ -1604710487)];
          int count = (1133452312 ^ 1133452312);
          String data = "";
          int length = ("").length();
          int chunk = (-1239028572 ^ -1239028604);
          int offset = (-694323404 ^ 694323403);

          // Each pass reads a chunk starting just after the current offset, and the char that
          // follows a chunk gives the length of the next one. When the default phase runs out of
          // data, it reloads data, length, chunk and offset for a second string and switches to
          // case 0; when case 0 runs out, it publishes the array, allocates the plaintext cache
          // and leaves the loop.
          outer:
          while (true) {
              ++offset;
              String part = data.substring(offset, offset + chunk);
              int phase = (268501497 ^ -268501498);
              if (assertionsDisabled) {
                  throw null;
              }
              do {
                  // ISO-8859-1 maps each char to one byte, so the cipher sees exactly the bytes
                  // the string carries.
                  String decoded = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                  switch (phase) {
                      case 0:
                          strings[count++] = decoded;
                          if ((offset += chunk) < length) {
                              chunk = data.charAt(offset);
                              if (assertionsDisabled) {
                                  throw null;
                              }
                              break;
                          }

                          encodedStrings4 = strings;
                          decodedStrings7 = new String[(-713692219 ^ -713692221)];
                          if (assertionsDisabled) {
                              throw null;
                          }
                          break outer;
                      default:
                          strings[count++] = decoded;
                          if ((offset += chunk) < length) {
                              chunk = data.charAt(offset);
                              if (assertionsDisabled) {
                                  throw null;
                              }
                              continue outer;
                          }

                          data = "";
                          length = ("").length();
                          chunk = (-1940611417 ^ -1940611401);
                          offset = (56686124 ^ -56686125);
                          break;
                  }

                  ++offset;
                  part = data.substring(offset, offset + chunk);
                  phase = (501936047 ^ 501936047);
              } while (!assertionsDisabled);
              throw null;
          }
      } catch (Throwable thrown) {
          // rethrow bypasses the checked-exception rules, so any Throwable leaves the initializer
          // as is, and the JVM reports it as a class initialisation failure.
          throw rethrow(thrown);
      }

   }
   /**
    * Creates a MutableCallSite of the requested type. Its first target collects the call's
    * arguments into an Object[] and passes them to the handle from bootstrapHandle1, preceded by
    * the lookup, the site and the name; explicitCastArguments adapts that target to the site's
    * type, and the target can later replace itself on the site.
    */
   private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type) {
      java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);

      try {
         java.lang.invoke.MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[(-1007773931 ^ -1007773930)];
         args[0 ^ 0] = lookup;
         args[1 ^ 0] = site;
         args[2 ^ 0] = name;
         site.setTarget(java.lang.invoke.MethodHandles.explicitCastArguments(java.lang.invoke.MethodHandles.insertArguments(handle, (-1439357138 ^ -1439357138), args), type));
      } catch (Exception e) {
         // The message carries the site name and type, so a failing link can be traced to its
         // call.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }
   /**
    * Decrypts the string for the given int and long, then retargets the site to a constant handle
    * that ignores those two arguments, so later calls through the same site return this string
    * without decrypting again.
    */
   private static Object bootstrapString17(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.invoke.MutableCallSite site, String name, Object[] args) {
      String decoded = decodeString(((Integer)args[0 ^ 0]).intValue(), ((Long)args[1 ^ 0]).longValue());
      java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.constant(java.lang.String.class, decoded);
      Class[] dropped = new Class[(306171455 ^ 306171453)];
      dropped[0 ^ 0] = int.class;
      dropped[1 ^ 0] = long.class;
      site.setTarget(java.lang.invoke.MethodHandles.dropArguments(handle, (1104051825 ^ 1104051825), dropped));
      return decoded;
   }
   /**
    * Derives the table index from site and the low bits of salt, decrypts that entry once with a
    * key built from salt, and caches the text in decodedStrings7; later calls for the same index
    * return the cached string.
    */
   private static String decodeString(int site, long salt) {
      try {
         int index = site ^ (int)(salt & (0x23b96a15d620730fL ^ 0x23b96a15d6200cf0L)) ^ (-262538800 ^ -262546549);
         if (decodedStrings7[index] == null) {
            Object[] cached;
            cache: {
               try {
                  // Each thread gets its own cipher, key factory and IV, because a Cipher keeps
                  // state between init and doFinal, and a shared one would let calls from
                  // different threads interleave.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])threadCipherCache.get(threadId);
                  if (cached != null) {
                     break cache;
                  }

                  cached = new Object[(-124422193 ^ -124422196)];
                  cached[0 ^ 0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1 ^ 0] = SecretKeyFactory.getInstance("DES");
                  cached[2 ^ 0] = new IvParameterSpec(new byte[(-779336532 ^ -779336540)]);
                  threadCipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Same key derivation as the static initializer, but from salt: the high byte first,
            // then each later byte from salt shifted left by the index times a fixed stride.
            byte[] keyBytes = new byte[(2071268699 ^ 2071268691)];
            keyBytes[342775827 ^ 342775827] = (byte)((int)(salt >>> (1156849288 ^ 1156849328)));

            for(int keyIndex = (541291710 ^ 541291711); keyIndex < (1187667625 ^ 1187667617); ++keyIndex) {
               keyBytes[keyIndex] = (byte)((int)(salt << keyIndex * (1011640591 ^ 1011640583) >>> (1204685989 ^ 1204685981)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)cached[(-1536585500 ^ -1536585499)]).generateSecret(spec);
            ((Cipher)cached[(-1971323241 ^ -1971323241)]).init((1869381458 ^ 1869381456), key, (IvParameterSpec)cached[(-1731906790 ^ -1731906792)]);
            byte[] encoded = encodedStrings4[index].getBytes("ISO-8859-1");
            decodedStrings7[index] = bytesToString(((Cipher)cached[(-1745430453 ^ -1745430453)]).doFinal(encoded));
         }

         return decodedStrings7[index];
      } catch (Throwable thrown) {
          throw rethrow(thrown);
      }
   }

   /**
    * Relies on generic erasure: the cast to T is unchecked, so the Throwable is thrown as is while
    * the compiler treats the call as throwing T, and callers write throw rethrow(...) only to
    * satisfy flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
       throw (T)t;
   }

   /**
    * On the first call, resolves the bootstrap handle, links a CallSite typed (int, long) String
    * and keeps it in slot 0. A LinkageError during linking is kept instead, so every later call
    * rethrows that same error. invokeExact needs the exact (int, long) String type that
    * bootstrapType1 supplies.
    */
   private static String decryptSite0(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(0);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(0, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(0, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Finds, once, a static method of this class with the (Lookup, String, MethodType) CallSite
    * signature and keeps it in slot 1. A reflective failure is converted to the matching
    * LinkageError and kept, so later calls rethrow it.
    */
   private static MethodHandle bootstrapHandle0() {
       LinkageCell linkage = LinkageCell.cells.get(1);
       if (linkage == null) {
           try {
               linkage = LinkageCell.keep(1, MethodHandles.lookup().findStatic(AbstractCreature.class, "", bootstrapType0()), null);
           } catch (java.lang.ReflectiveOperationException error) {
               linkage = LinkageCell.keep(1, null, LinkageCell.failure(error));
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(1, null, e);
           }
       }
   
       return (MethodHandle)linkage.get();
   }
   
   /**
    * The signature a bootstrap method needs: lookup, name and requested type in, CallSite out.
    */
   private static MethodType bootstrapType0() {
       Class[] args = new Class[3];
       Class[] classTypeFactory = args;
   
       args[0] = MethodHandles.Lookup.class;
       classTypeFactory[1] = String.class;
       classTypeFactory[2] = MethodType.class;
       return MethodType.methodType(CallSite.class, classTypeFactory);
   }
   
   /**
    * The type every decryptSiteN call site is linked with, matching the (int, long) arguments and
    * String result of invokeExact.
    */
   private static MethodType bootstrapType1() {
       Class[] args = new Class[2];
       Class[] classAdd = args;
   
       args[0] = int.class;
       classAdd[1] = long.class;
       return MethodType.methodType(String.class, classAdd);
   }
   
   /**
    * Same as decryptSite0 but keeps its own CallSite in slot 2, so each site links and caches
    * independently.
    */
   private static String decryptSite1(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(2);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(2, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(2, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0, with its own CallSite in slot 3.
    */
   private static String decryptSite2(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(3);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(3, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(3, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Like bootstrapHandle0, but for the (Lookup, MutableCallSite, String, Object[]) Object
    * signature from bootstrapType2, kept in slot 4; bootstrap binds this handle as each site's
    * first target.
    */
   private static MethodHandle bootstrapHandle1() {
       LinkageCell linkage = LinkageCell.cells.get(4);
       if (linkage == null) {
           try {
               linkage = LinkageCell.keep(4, MethodHandles.lookup().findStatic(AbstractCreature.class, "", bootstrapType2()), null);
           } catch (java.lang.ReflectiveOperationException error) {
               linkage = LinkageCell.keep(4, null, LinkageCell.failure(error));
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(4, null, e);
           }
       }
   
       return (MethodHandle)linkage.get();
   }
   
   private static MethodType bootstrapType2() {
       Class[] args = new Class[4];
       Class[] classBootstrap = args;
   
       args[0] = MethodHandles.Lookup.class;
       classBootstrap[1] = MutableCallSite.class;
       classBootstrap[2] = String.class;
       classBootstrap[3] = Object[].class;
       return MethodType.methodType(Object.class, classBootstrap);
   }
   
   /**
    * Same pattern as decryptSite0 with slot 5; onDeath uses it for the game rule name.
    */
   private static String decryptSite3(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(5);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(5, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(5, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0 with slot 6; readEntityFromNBT uses it for the primary owner
    * key.
    */
   private static String decryptSite4(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(6);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(6, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(6, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0 with slot 7.
    */
   private static String decryptSite5(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(7);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(7, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(7, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0 with slot 8; readEntityFromNBT uses it for the fallback owner
    * key.
    */
   private static String decryptSite6(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(8);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(8, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(8, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0 with slot 9.
    */
   private static String decryptSite7(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(9);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(9, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(9, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Same pattern as decryptSite0 with slot 10.
    */
   private static String decryptSite8(final int site, final long salt) {
       LinkageCell linkage = LinkageCell.cells.get(10);
       MethodHandle lazy;
   
       if (linkage == null) {
           try {
               lazy = bootstrapHandle0();
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               String name = "";
               MethodType methodType = bootstrapType1();
   
               linkage = LinkageCell.keep(10, LinkageCell.site(lazy, lookup, name, methodType), null);
           } catch (java.lang.LinkageError e) {
               linkage = LinkageCell.keep(10, null, e);
           }
       }
   
       try {
           return (String)((CallSite)linkage.get()).getTarget().invokeExact(site, salt);
       } catch (Throwable thrown) {
           throw LinkageCell.pass(thrown);
       }
   }
   
   /**
    * Write-once holder for a linked value or a linkage error, one per slot of cells; slots 0, 2, 3
    * and 5 to 10 hold call sites, and slots 1 and 4 hold bootstrap handles.
    */
   private static final class LinkageCell {
       static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(11);
       final Object value;
       final java.lang.LinkageError error;
   
       LinkageCell(Object value, java.lang.LinkageError error) {
           this.value = value;
           this.error = error;
       }
   
       static LinkageCell keep(int index, Object value, java.lang.LinkageError error) {
           // compareAndSet installs only while the slot is still empty, so when threads race, the
           // first cell wins and every caller returns the stored cell rather than its own.
           cells.compareAndSet(index, null, new LinkageCell(value, error));
           return cells.get(index);
       }
   
       /**
        * Rethrows the stored error on every call, so a failed link fails the same way each time.
        */
       Object get() {
           if (error != null) {
               throw error;
           }
           return value;
       }
   
       /**
        * Invokes the bootstrapper and accepts the result only if it is a CallSite whose target
        * type equals the requested type; Errors pass through, and other throwables are wrapped in
        * BootstrapMethodError.
        */
       static Object site(MethodHandle bootstrapper, Object lookup, Object name, Object type) {
           try {
               Object result = bootstrapper.invokeWithArguments(lookup, name, type);
               if (!(result instanceof CallSite)) {
                   throw new ClassCastException();
               }
               if (!((CallSite)result).getTarget().type().equals(type)) {
                   throw new WrongMethodTypeException();
               }
               return result;
           } catch (Error err) {
               throw err;
           } catch (Throwable thrown) {
               throw new BootstrapMethodError(thrown);
           }
       }
   
       /**
        * Checks that the bootstrapper takes at least two parameters, the first a Lookup, then
        * invokes it and passes the result through identity of the given class, so a value of
        * another type fails; failures are reported as in site.
        */
       static Object constant(MethodHandle bootstrapper, Object lookup, Object name, Object type) {
           try {
               if (bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                   throw new BootstrapMethodError();
               }
               return MethodHandles.identity((java.lang.Class)type).invoke(bootstrapper.invokeWithArguments(lookup, name, type));
           } catch (Error err) {
               throw err;
           } catch (Throwable thrown) {
               throw new BootstrapMethodError(thrown);
           }
       }
   
       /**
        * Maps a reflective lookup failure to the matching LinkageError: a LinkageError cause is
        * returned as is, IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
        * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
        * else becomes IncompatibleClassChangeError. The exception's cause, or the exception itself
        * when it has none, is attached as the cause.
        */
       static java.lang.LinkageError failure(java.lang.ReflectiveOperationException cause) {
           if (cause.getCause() instanceof java.lang.LinkageError) {
               return (java.lang.LinkageError)cause.getCause();
           }
           java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(cause.getMessage());
           if (cause instanceof java.lang.IllegalAccessException) {
               error = new java.lang.IllegalAccessError(cause.getMessage());
           }
           if (cause instanceof java.lang.NoSuchMethodException) {
               error = new java.lang.NoSuchMethodError(cause.getMessage());
           }
           if (cause instanceof java.lang.NoSuchFieldException) {
               error = new java.lang.NoSuchFieldError(cause.getMessage());
           }
           error.initCause(cause.getCause() == null ? cause : cause.getCause());
           return error;
       }
   
       /**
        * Same erasure-based rethrow as rethrow, so decryptSiteN can propagate any Throwable from
        * invokeExact unchanged.
        */
       static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
           throw (T)thrown;
       }
   }
}
