/*
 * Defines a rideable, breedable animal: its goals, drops, saved flag and sounds, plus run-time
 * decryption of its text constants. Class loading first decrypts two packed blocks of
 * DES-encrypted chunks into encodedStrings. Each later string request passes an id and a long seed
 * to a per-slot method. That method links a mutable call site once through LinkageCell; the site
 * decrypts the entry again with a key built from the seed, then relinks itself to return the
 * string as a constant. baseKey is declared before the static block, so Java initialises it first,
 * and every seed depends on it.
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

public class EntityCow extends Animal3 {

   public static boolean assertionsDisabled;

   private final EntityPhysics nearbyGoal;

   /**
    * Every method XORs its own constant into this value, and every decrypt seed is mixed with it,
    * so changing it changes the key used for every string.
    */
   private static final long baseKey = Bootstrap3.create(0xec22c0017a66cd41L ^ 0x9dec402f82d7a93fL, 0x63087ce1746e58aaL ^ 0x26a8543f1d483c81L, MethodHandles.lookup().lookupClass()).scale(0x93732dd494d817adL ^ 0x9373912364c037fbL);

   // Per-thread cipher, key factory and IV used by decodeString
   private static final Map threadCiphers = new HashMap((int)((long)1915328932 ^ 1915328937));

   /**
    * Holds the results of the static block's outer decryption, which are still encrypted a second
    * time; decodeString turns each back into bytes with ISO-8859-1 before decrypting.
    */
   private static final String[] encodedStrings;

   /**
    * Lazy cache indexed in step with encodedStrings; an entry stays null until decodeString fills
    * it for that index.
    */
   private static final String[] decodedStrings;

   static {
      try {
         // The outer key comes from baseKey mixed with a fixed constant, then is packed into DES
         // key bytes below.
         long key = baseKey ^ (0x190839569eb7498dL ^ 0x190834a67c8e4b5cL);
         Cipher decoder;
         Cipher cipher = decoder = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-183480038 ^ -183480040);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-239040823 ^ -239040831)];
         // The first key byte takes a right shift of the whole long; each later byte takes a left
         // shift by its index times a fixed step, followed by a right shift, so successive bytes
         // come from successive parts of the long.
         keyBytes[(int)((long)317018760 ^ 317018760)] = (byte)((int)(key >>> (int)((long)14031749 ^ 14031805)));
         int index = (int)((long)1234946601 ^ 1234946600);

         while(index < (int)((long)1129653824 ^ 1129653832)) {
            keyBytes[index] = (byte)((int)(key << index * (int)((long)127440813 ^ 127440805) >>> (int)((long)1979216280 ^ 1979216288)));
            ++index;
            if(assertionsDisabled) {
               throw null;
            }
         }

         // DESKeySpec takes its key from the first eight bytes of the array and rejects a shorter
         // one.
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long)2038275831 ^ 2038275839)]);
         cipher.init(mode, secretKey, iv);
         // The array is sized up front, and count advances once for every decrypted chunk stored
         // into it.
         String[] strings = new String[(int)((long)-1322310649 ^ -1322310655)];
         int count = (int)((long)945016756 ^ 945016756);
         String packed = "";
         int packedLength = "".length();
         int chunkLength = (int)((long)1826637514 ^ 1826637530);
         // Each pass first moves offset forward by one, past the length character read at the end
         // of the previous chunk, before taking chunkLength characters.
         int offset = (int)((long)635096054 ^ -635096055);

         // Each chunk is prefixed by its length; two packed blocks are read in turn
         outer:
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // A non-zero stage routes through the default branch, which reads the first block;
            // after that block runs out, stage is set so that case 0 reads the second.
            int stage = (int)((long)1969340055 ^ -1969340056);
            if(assertionsDisabled) {
               throw null;
            }

            do {
               // ISO-8859-1 maps each char to exactly one byte. The chunk is decrypted as a whole
               // by doFinal, read as modified UTF-8 and interned.
               String value = decodeUtf8(decoder.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  strings[count++] = value;
                  // Moves past the stored chunk. If characters remain, the char at the new offset
                  // is the next chunk's length, and the do loop reads on within the second block.
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }

                  // The second block is exhausted: the collected entries are published and the
                  // lazy cache is allocated, ending the loop.
                  encodedStrings = strings;
                  decodedStrings = new String[(int)((long)-1691294278 ^ -1691294276)];
                  if(assertionsDisabled) {
                     throw null;
                  }
                  break outer;
               default:
                  strings[count++] = value;
                  // While the first block has characters left, continue outer restarts the pass
                  // with stage reset for the default branch.
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsDisabled) {
                        throw null;
                     }
                     continue outer;
                  }

                  // The first block is exhausted: packed, its length, chunkLength and offset are
                  // reset for the second block. The flow then falls to the read below with stage
                  // set for case 0.
                  packed = "";
                  packedLength = "".length();
                  chunkLength = (int)((long)-1026681884 ^ -1026681916);
                  offset = (int)((long)-1502209718 ^ 1502209717);
                  break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = (int)((long)863939518 ^ 863939518);
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, including checked cipher or encoding exceptions, is rethrown unchanged, so
         // class initialisation fails rather than continuing with partial tables.
         throw rethrowUnchecked(thrown);
      }

   }

   /** Whether its rider holds the stick that steers it. */
   public boolean hasSpecialRider() {
      // Reads the rider's held stack and answers true only when it is carrotOnAStick; a null stack
      // takes the false path.
      long key = baseKey ^ (0x3865725e5842e5d7L ^ 0x3865481f4cf4f77bL);

      try {
         ItemStack held = ((Player)this.riddenByEntity).getHeldItem();
         if(held == null || held.getItem() != Items.carrotOnAStick) {
            return (int)((long)-334367533 ^ -334367533) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         return (int)((long)1044153248 ^ 1044153249) != 0;
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   /**
    * Returns the EntityPhysics goal created in the constructor, the same object that was
    * registered with goalSelector.
    */
   public EntityPhysics getNearbyGoal() {
      return this.nearbyGoal;
   }

   /**
    * Hands the exception back as it is, so each catch block can write throw unwrap(e).
    */
   private static PayloadException unwrap(PayloadException e) {
      return e;
   }

   /**
    * A true result from super wins first. Otherwise mounting needs the flag and must not run on a
    * remote world. A rider other than this player blocks it. With no rider, or the same player,
    * the player mounts and the call reports true.
    */
   @Override
   public boolean canUseItem(Player player) {
      long key = baseKey ^ (0xa990b5f079a932d3L ^ 0xa9908a254b044ee8L);

      try {
         if(super.canUseItem(player)) {
            return (int)((long)-1388860299 ^ -1388860300) != 0;
         }

         if(!this.hasFlag() || this.world.isRemote) {
            return (int)((long)-1694213307 ^ -1694213307) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         if(this.riddenByEntity != null) {
            if(assertionsDisabled) {
               throw null;
            }

            if(this.riddenByEntity != player) {
               return (int)((long)-1694213307 ^ -1694213307) != 0;
            }

            if(assertionsDisabled) {
               throw null;
            }
         }

         player.mountEntity(this);
         return (int)((long)1467613626 ^ 1467613627) != 0;
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   /**
    * Only a non-null stack whose item is carrot counts; every other stack, null included, returns
    * false.
    */
   public boolean isBreedingItem(ItemStack stack) {
      long key = baseKey ^ (0xf51130570adf616dL ^ 0xf5117281ea474dfeL);

      try {
         if(stack == null || stack.getItem() != Items.carrot) {
            return (int)((long)-1154626343 ^ -1154626343) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         return (int)((long)-335956561 ^ -335956562) != 0;
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   /**
    * Parent fall handling always runs first. A fall distance above 5.0 while a Player rides also
    * adds the flyPig achievement to that player.
    */
   @Override
   public void fall(float distance, float multiplier) {
      long key = baseKey ^ (0xc19cc23f5fb4e4a2L ^ 0xc19cdf004af09d2bL);

      try {
         super.fall(distance, multiplier);
         if(distance > 5.0F && this.riddenByEntity instanceof Player) {
            if(assertionsDisabled) {
               throw null;
            }

            ((Player)this.riddenByEntity).addStat(Achievements.flyPig);
            if(assertionsDisabled) {
               throw null;
            }
         }

      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   // Decrypts one string on first use and caches it
   private static String decodeString(int id, long seed) {
      try {
         // The cache slot is the id XORed with masked low bits of the seed and a fixed constant.
         // Each wrapper's id and seed pair therefore selects one entry, and changing either moves
         // the index.
         int index = id ^ (int)(seed & (0xf1c5b62b3dae5978L ^ 0xf1c5b62b3dae2687L)) ^ (int)((long)-1846561705 ^ -1846557539);
         if(decodedStrings[index] == null) {
            Object[] ciphers;
            // Each thread builds its three objects once, keyed by thread id: cipher, key factory
            // and IV, at the positions read back below.
            if((ciphers = (Object[])threadCiphers.get(Thread.currentThread().getId())) == null) {
               try {
                  ciphers = new Object[(int)((long)-1418782131 ^ -1418782130)];
                  ciphers[(int)((long)319712799 ^ 319712799)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)970160189 ^ 970160188)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)34392275 ^ 34392273)] = new IvParameterSpec(new byte[(int)((long)-1810538406 ^ -1810538414)]);
                  threadCiphers.put(Long.valueOf(Thread.currentThread().getId()), ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if(assertionsDisabled) {
                  throw null;
               }
            }

            // The DES key is packed from the seed the same way the static block packs the outer
            // key. Because the key varies per string, the cipher is re-initialised on every cache
            // miss.
            byte[] keyBytes = new byte[(int)((long)-747429420 ^ -747429412)];
            keyBytes[(int)((long)1086580103 ^ 1086580103)] = (byte)((int)(seed >>> (int)((long)-2057684930 ^ -2057684986)));
            int position = (int)((long)-195022668 ^ -195022667);

            while(position < (int)((long)-259261363 ^ -259261371)) {
               keyBytes[position] = (byte)((int)(seed << position * (int)((long)620230008 ^ 620230000) >>> (int)((long)-82913671 ^ -82913727)));
               ++position;
               if(assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)840319353 ^ 840319352)]).generateSecret(keySpec);
            ((Cipher)ciphers[(int)((long)-2030604960 ^ -2030604960)]).init((int)((long)-155046151 ^ -155046149), secretKey, (IvParameterSpec)ciphers[(int)((long)-155720525 ^ -155720527)]);
            // The stored string turns back into bytes one char per byte, is decrypted and decoded,
            // then cached. Two threads that miss on the same entry each decrypt the same input
            // with the same key.
            byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeUtf8(((Cipher)ciphers[(int)((long)-900773512 ^ -900773512)]).doFinal(encoded));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   @Override
   protected void spawnPages(boolean recentlyHit, int lootingLevel) {
      long key = baseKey ^ (0x8e614964aa75862eL ^ 0x8e617a5cce7bcd17L);
      // The count is a random base from the first nextInt plus a fixed amount, plus a second
      // nextInt whose bound grows with lootingLevel, so higher looting raises the possible
      // maximum.
      int count = this.random.nextInt((int)((long)-1740310375 ^ -1740310374)) + (int)((long)-807138940 ^ -807138939) + this.random.nextInt((int)((long)-800052327 ^ -800052328) + lootingLevel);
      int dropped = (int)((long)-852501923 ^ -852501923);

      while(dropped < count) {
         // Burning is checked again on every pass, so each piece follows the current state.
         boolean special = this.isBurning();
         if(assertionsDisabled) {
            throw null;
         }

         if(special) {
            if(assertionsDisabled) {
               throw null;
            }

            this.dropItem(Items.cookedPorkchop, (int)((long)-8814846 ^ -8814845));
            ++dropped;
            continue;
         }

         if(assertionsDisabled) {
            throw null;
         }

         this.dropItem(Items.porkchop, (int)((long)-1257703581 ^ -1257703582));
         ++dropped;
      }

      // The same flag that allows mounting adds one saddle after the meat.
      boolean flagged = this.hasFlag();
      if(assertionsDisabled) {
         throw null;
      }

      if(!flagged) {
         return;
      }

      this.dropItem(Items.saddle, (int)((long)-1229454697 ^ -1229454698));
   }

   @Override
   protected void initAttributes() {
      // The parent's setup runs before these values are set: base health 10.0 and movement speed
      // 0.25.
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(10.0D);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25D);
   }

   // Decodes modified UTF-8 bytes; a truncated three-byte sequence is skipped
   private static String decodeUtf8(byte[] bytes) {
      // Decoding never yields more chars than input bytes, so chars is sized to bytes.length and
      // length counts the filled part.
      int length = (int)((long)-215386837 ^ -215386837);
      char[] chars = new char[bytes.length];
      int position = (int)((long)1770247198 ^ 1770247198);
      int end = bytes.length;

      while(position < end) {
         int value = (int)((long)-476780940 ^ -476780917) & bytes[position];
         char ch;
         // The two range checks split lead bytes into a one-byte form and a two-byte form;
         // anything above both is handled as a three-byte lead.
         if(value < (int)((long)1257019989 ^ 1257020053)) {
            ch = (char)value;
            chars[length++] = ch;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int)((long)358109374 ^ 358109278)) {
            // Two-byte form: masked bits of the lead are shifted up and ORed with masked bits of
            // the following byte, and position moves onto that byte.
            ch = (char)((char)(value & (int)((long)128668936 ^ 128668951)) << (int)((long)849167151 ^ 849167145));
            char low = (char)(bytes[++position] & (int)((long)-1225274410 ^ -1225274391));
            ch = (char)(ch | low);
            chars[length++] = ch;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(position < end - (int)((long)1168870604 ^ 1168870606)) {
            // The lead, middle and last bytes each give masked bits at falling shifts, ORed into
            // one char; position ends on the last byte consumed.
            ch = (char)((char)(value & (int)((long)-1412576494 ^ -1412576483)) << (int)((long)-1168925480 ^ -1168925484));
            char middle = (char)((char)(bytes[++position] & (int)((long)930708163 ^ 930708220)) << (int)((long)883067042 ^ 883067044));
            ch = (char)(ch | middle);
            char low = (char)(bytes[++position] & (int)((long)-705235898 ^ -705235847));
            ch = (char)(ch | low);
            chars[length++] = ch;
         }

         // Every path reaches this step, so position always moves past the last byte it used.
         ++position;
         if(assertionsDisabled) {
            throw null;
         }
      }

      // Only the first length chars form the result; the unused tail of chars is left out.
      return new String(chars, (int)((long)550820251 ^ 550820251), length);
   }

   @Override
   protected void playStepSound(BlockPos pos, Block block) {
      // Plays the sound at volume 0.15 and pitch 1.0. Its name comes from the step-sound slot,
      // with a seed that folds in baseKey.
      this.playSound(decryptStepSound((int)((long)-1584667073 ^ -1584662035), 0xdb8d76c493dec1d9L ^ 0xfd470b7f5fdaa8c1L ^ (baseKey ^ (0x234ab921d75fd316L ^ 0x234acef59405b9f5L))), 0.15F, 1.0F);
   }

   @Override
   protected Item getDefaultLootTable() {
      // A burning animal reports cooked meat and otherwise raw meat, matching the per-piece choice
      // in spawnPages.
      long key = baseKey ^ (0x99b87ea970e2ad3cL ^ 0x99b83e05187eaec2L);

      try {
         if(this.isBurning()) {
            if(assertionsDisabled) {
               throw null;
            }

            return Items.cookedPorkchop;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      return Items.porkchop;
   }

   public EntityCow(World world) {
      super(world);
      // Sets a 0.9 by 0.9 size and the navigator's water-avoid setting, then registers each goal
      // with a priority computed inline.
      this.setSize(0.9F, 0.9F);
      ((NavigatorHolder)this.getNavigator()).setAvoidWater((int)((long)631525309 ^ 631525308) != 0);
      this.goalSelector.addGoal((int)((long)-314967789 ^ -314967789), new GoalFloat(this));
      this.goalSelector.addGoal((int)((long)1678866499 ^ 1678866498), new MoveToPositionTask(this, 1.25D));
      // nearbyGoal is assigned inside the call, so the field and the registered goal are the same
      // instance.
      this.goalSelector.addGoal((int)((long)1404781496 ^ 1404781498), this.nearbyGoal = new EntityPhysics(this, 0.3F));
      this.goalSelector.addGoal((int)((long)729451850 ^ 729451849), new BreedAnimalGoal(this, 1.0D));
      // Two PursueTargetGoal entries share speed 1.2 and the same boolean expression; one is keyed
      // to carrotOnAStick and the other to carrot.
      this.goalSelector.addGoal((int)((long)1204606911 ^ 1204606907), new PursueTargetGoal(this, 1.2D, Items.carrotOnAStick, (int)((long)2044617870 ^ 2044617870) != 0));
      this.goalSelector.addGoal((int)((long)-1827567176 ^ -1827567172), new PursueTargetGoal(this, 1.2D, Items.carrot, (int)((long)910767885 ^ 910767885) != 0));
      this.goalSelector.addGoal((int)((long)-1853856118 ^ -1853856113), new FollowTargetGoal(this, 1.1D));
      this.goalSelector.addGoal((int)((long)-775300071 ^ -775300065), new MoveToPositionGoal(this, 1.0D));
      this.goalSelector.addGoal((int)((long)1459156531 ^ 1459156532), new TargetNearestGoal(this, Player.class, 6.0F));
      this.goalSelector.addGoal((int)((long)-514525923 ^ -514525931), new RandomWanderGoal(this));
   }

   @Override
   public EntityCow findTarget(AgeableMob mate) {
      // Ignores mate and builds a new instance of this class in the same world.
      return new EntityCow(this.world);
   }

   /**
    * The cast to the type parameter is erased, so the original throwable leaves unchanged without
    * being declared. The RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T) t;
   }

   @Override
   protected String getHurtSound() {
      // The hurt sound name comes from slot 5, with an id and a seed tied to baseKey.
      return decryptHurtSound((int)((long)62397592 ^ 62390306), 0xa6eb6273f7b0d42eL ^ 0xbc5456ad39f88a22L ^ (baseKey ^ (0x511a6e49d66fd106L ^ 0x511a36e66ee60f98L)));
   }

   @Override
   protected String getDeathSound() {
      // The death sound name comes from slot 7 in the same way.
      return decryptDeathSound((int)((long)-486997895 ^ -486980290), 0xb50aedf6908fd029L ^ 0x951703304abde6b5L ^ (baseKey ^ (0xc17811fdba9161e2L ^ 0xc1782b8955db0e16L)));
   }

   // Bootstrap target: a mutable call site that resolves its string on first call
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site's first target gathers the call's arguments into an Object[] and binds lookup,
      // site and name in front of it. explicitCastArguments then adapts the result to the site's
      // type.
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[(int)((long)1286148714 ^ 1286148713)];
         bound[(int)((long)622429711 ^ 622429711)] = lookup;
         bound[(int)((long)-1587380120 ^ -1587380119)] = site;
         bound[(int)((long)-130703517 ^ -130703519)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-950034037 ^ -950034037), bound), type));
      } catch (Exception e) {
         // The wrapped error's message carries name and type for diagnosis.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return site;
   }

   // Decodes the string and relinks the call site to a constant
   private static Object resolveSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The collector boxes the call's arguments, so arguments[0] is the Integer id and
      // arguments[1] the Long seed.
      String value = decodeString(((Integer)arguments[(int)((long)1033881103 ^ 1033881103)]).intValue(), ((Long)arguments[(int)((long)1187165453 ^ 1187165452)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-494612227 ^ -494612225)];
      dropped[(int)((long)60274297 ^ 60274297)] = int.class;
      dropped[(int)((long)-533233621 ^ -533233622)] = long.class;
      // The new target returns the string and drops the (int, long) arguments, so later calls
      // through this site return it without calling decodeString again.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1694942575 ^ 1694942575), dropped));
      return value;
   }

   private static String decryptSaveKey(int id, long seed) {
      // Slot 0 holds the call site for the save key. The first caller links it and stores it; a
      // linking error is stored instead, so later calls rethrow that same error.
      LinkageCell linked = LinkageCell.cells.get(0);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact demands the exact (int, long) to String shape, which LinkageCell.site has
         // already checked against the site's target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decryptStepSound(int id, long seed) {
      // Same lazy-linking pattern as decryptSaveKey, using slot 2 for the step sound.
      LinkageCell linked = LinkageCell.cells.get(2);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 caches a handle to a static method of this class with bootstrapType. A failed
      // lookup becomes a matching LinkageError, which is cached and rethrown.
      LinkageCell linked = LinkageCell.cells.get(1);
      if(linked == null) {
         try {
            Object handle = MethodHandles.lookup().findStatic(EntityCow.class, "", bootstrapType());
            linked = LinkageCell.keep(1, handle, (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            LinkageError failure = LinkageCell.failure(error);
            linked = LinkageCell.keep(1, (Object)null, failure);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static String decryptAmbientSound(int id, long seed) {
      // Same pattern, using slot 3 for the ambient sound.
      LinkageCell linked = LinkageCell.cells.get(3);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType bootstrapType() {
      // Lookup, String and MethodType returning CallSite, the same parameter list bootstrapSite
      // declares.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      // The (int id, long seed) to String type that every string call site must have exactly.
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long key = baseKey ^ (0x5492c58b346215b4L ^ 0x5492d535780eed43L);
      // The parent's data is written first. The flag is then stored as a boolean under the text
      // from slot 0.
      super.writeEntityToNBT(tag);
      tag.putBoolean(decryptSaveKey((int)((long)-1948542993 ^ -1948545408), 0xdc25d6104f9ba3bfL ^ 0x83b3f9fc55395e09L ^ key), this.hasFlag());
   }

   @Override
   public void onDamage(SpawnEffect source) {
      long key = baseKey ^ (0x4849b42e62564c73L ^ 0x484994a83f423516L);
      // Only on a non-remote world: spawns an EntityEnderman at this position and rotation holding
      // a goldenSword, then removes this animal.
      if(!this.world.isRemote) {
         EntityEnderman replacement = new EntityEnderman(this.world);
         replacement.setCurrentItemOrArmor((int)((long)-1489876782 ^ -1489876782), new ItemStack(Items.goldenSword));
         replacement.setLocationAndAngles(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
         this.world.spawnEntity(replacement);
         this.setDead();
      }

   }

   public void setFlag(boolean flag) {
      // Writes a whole byte rather than one bit, so any other bits in that watcher byte are
      // replaced, not merged.
      long key = baseKey ^ (0x1daae08983537dd1L ^ 0x1daa870191b79c76L);

      try {
         if(flag) {
            this.dataWatcher.update((int)((long)-815469504 ^ -815469488), Byte.valueOf((byte)((int)((long)-918040878 ^ -918040877))));
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            this.dataWatcher.update((int)((long)2136994877 ^ 2136994861), Byte.valueOf((byte)((int)((long)-1915282941 ^ -1915282941))));
         }

      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   public boolean hasFlag() {
      long key = baseKey ^ (0x92cbd9b66e28b34bL ^ 0x92cb93f2da0846c1L);

      try {
         // Answers true only when the masked bit of the watcher byte is set.
         if((this.dataWatcher.getByte((int)((long)-1728906295 ^ -1728906279)) & (int)((long)-886294587 ^ -886294588)) != 0) {
            return (int)((long)1535398608 ^ 1535398609) != 0;
         }

         return (int)((long)1819995067 ^ 1819995067) != 0;
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   @Override
   protected String getAmbientSound() {
      // The ambient sound name comes from slot 3.
      return decryptAmbientSound((int)((long)-448226009 ^ -448214086), 0xdc72cda19586cce9L ^ 0xdb3dfcacceae039aL ^ (baseKey ^ (0xe29f3d71b090f3b6L ^ 0xe29f35e1f661f674L)));
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long key = baseKey ^ (0xc5261309f1ed04d5L ^ 0xc5265df13e6f35e9L);
      // The tag name comes from slot 4, while writeEntityToNBT uses slot 0. The flag survives a
      // save and load only when both decode to the same text.
      super.readEntityFromNBT(tag);
      this.setFlag(tag.getBoolean(decryptLoadKey((int)((long)-641074116 ^ -641076955), 0xc0868e9332bd2b87L ^ 0xe74b80bb08bc8b8fL ^ key)));
   }

   private static String decryptLoadKey(int id, long seed) {
      // Same pattern, using slot 4 for the load key.
      LinkageCell linked = LinkageCell.cells.get(4);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decryptHurtSound(int id, long seed) {
      // Same pattern, using slot 5 for the hurt sound.
      LinkageCell linked = LinkageCell.cells.get(5);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle resolverHandle() {
      // Slot 6 caches a handle found with resolverType, using the same lookup and failure handling
      // as bootstrapHandle.
      LinkageCell linked = LinkageCell.cells.get(6);
      if(linked == null) {
         try {
            Object handle = MethodHandles.lookup().findStatic(EntityCow.class, "", resolverType());
            linked = LinkageCell.keep(6, handle, (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            LinkageError failure = LinkageCell.failure(error);
            linked = LinkageCell.keep(6, (Object)null, failure);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      // Lookup, MutableCallSite, String and Object[] returning Object, the same parameter list
      // resolveSite declares.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String decryptDeathSound(int id, long seed) {
      // Same pattern, using slot 7 for the death sound.
      LinkageCell linked = LinkageCell.cells.get(7);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   @Override
   protected void entityInit() {
      // After the parent's entries, registers a byte with its initial value in the data watcher;
      // setFlag and hasFlag update and read a watcher byte.
      super.entityInit();
      this.dataWatcher.register((int)((long)1124469537 ^ 1124469553), Byte.valueOf((byte)((int)((long)-1972620199 ^ -1972620199))));
   }

   // Lazily linked call sites and handles, one slot each
   private static final class LinkageCell {

      /**
       * Slot use in this class: 0 save key, 1 bootstrap handle, 2 step sound, 3 ambient sound, 4
       * load key, 5 hurt sound, 6 resolver handle, 7 death sound.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(8);
      /**
       * Holds the linked result, or null when linking failed and error is set.
       */
      final Object value;
      final LinkageError error;


      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first cell stored for a slot. A thread that loses the race
         // gets the winner's cell back, so all callers share one site or one error.
         cells.compareAndSet(cell, (LinkageCell)null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored error is thrown again on every call, so a slot that failed once never retries.
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned directly. Otherwise the reflective exception type
         // picks the matching error, with IncompatibleClassChangeError as the fallback.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            String message = thrown.getMessage();
            LinkageError error = new IncompatibleClassChangeError(message);
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(message);
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(message);
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(message);
            }

            // The cause is the original exception's own cause when present, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * The same erased-cast rethrow as rethrowUnchecked.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            // The bootstrap result must be a CallSite whose target type equals arguments[2], the
            // MethodType passed after lookup and name.
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         // Accepts only bootstraps with two or more parameters whose first is a Lookup. The result
         // passes through identity of the class in arguments[2], so it must fit that type.
         if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
            try {
               MethodHandle identity = MethodHandles.identity((Class)arguments[2]);
               Object made = bootstrap.invokeWithArguments(arguments);
               return identity.invoke(made);
            } catch (Error error) {
               throw error;
            } catch (Throwable thrown) {
               throw new BootstrapMethodError(thrown);
            }
         } else {
            throw new BootstrapMethodError();
         }
      }
   }
}
