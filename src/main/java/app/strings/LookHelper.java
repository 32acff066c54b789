/*
 * Defines a goal for an animal that, once started, counts a timer down and at one point in the
 * countdown either destroys the matching tall grass it stands in or turns the grass block beneath
 * it into dirt, each action gated by a boolean game rule. findTarget rolls a random chance and
 * then checks the blocks at and below the animal; start sets the countdown and clears the path;
 * tick lowers it; canContinue holds while it stays above zero; clearTarget zeroes it. The rule
 * names are not stored as literals: the static initializer DES-decrypts a table of strings, and
 * stringSite and stringSiteAlt fetch entries by id and seed through lazily linked call sites that
 * keep the decrypted text as a constant. LinkageCells stores each linked handle or site, or the
 * error from linking it, so later calls reuse the same outcome.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LookHelper extends Goal2 {

   /**
    * Lazily filled cache that runs parallel to encryptedStrings; slot i stays null until
    * decryptString first decodes encryptedStrings[i].
    */
   private static final String[] decryptedStrings;
   /**
    * World taken from the animal at construction; every block read and write in the goal goes
    * through it.
    */
   private World store;
   /**
    * Countdown set by start and lowered by tick; canContinue keeps the goal running while it is
    * above zero.
    */
   int attempts;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread reuses its
    * own objects instead of building new ones per lookup.
    */
   private static final Map threadCipherState;
   private Animal context;
   /**
    * Each `if (assertionsDisabled) throw null` check in the class throws a NullPointerException
    * when this is true.
    */
   public static boolean assertionsDisabled;
   /**
    * Base seed computed once at class load; each method XORs it with its own constant to get the
    * seed for its key bytes and string ids, so changing it changes every derived key.
    */
   private static final long key = Bootstrap3.create(
         0x3a9c2f5227fd84caL ^ 0x8cee31d8d912c9c0L, 0x2f307d0412269de0L ^ 0x194e4753de910367L,
         MethodHandles.lookup().lookupClass()).scale(0x76b0b6bd7669703eL ^ 0x76b0de51e69b3371L);
   private static final String[] encryptedStrings;
   /**
    * Used by both findTarget and tick to test the block at the animal's feet; a null state never
    * matches.
    */
   private static final Predicate retryPredicate;

   static {
      try {
         threadCipherState = new HashMap((int)((long)-738137163 ^ -738137160));
         long seed = key ^ (0xc7eb6b149045e62eL ^ 0xc7eb085c0e452ce7L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)728851759 ^ 728851757);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // The DES key bytes are taken from the seed, high byte first.
         byte[] keyBytes = new byte[(int)((long)-2022562353 ^ -2022562361)];
         keyBytes[(int)((long)371802903 ^ 371802903)] = (byte)((int)(seed >>> (int)((long)827047201 ^ 827047193)));

         for(int position = (int)((long)1615622189 ^ 1615622188); position < (int)((long)1870896340 ^ 1870896348); ++position) {
            // Shifting left by a multiple of position discards the bytes already used, the
            // unsigned right shift moves the next byte to the bottom, and the byte cast keeps only
            // those 8 bits.
            keyBytes[position] = (byte)((int)(seed << position * (int)((long)1487466589 ^ 1487466581) >>> (int)((long)-1256351057 ^ -1256351081)));
            if(assertionsDisabled) {
               throw null;
            }
         }

         // The cipher is initialized once for the whole table; doFinal resets it to this
         // initialized state, so each chunk is decrypted on its own with the same key and IV.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-221300484 ^ -221300492)]));
         String[] table = new String[(int)((long)-231981036 ^ -231981034)];
         int count = (int)((long)1578679965 ^ 1578679965);
         String packed = "";
         int length = "".length();
         int chunkLength = (int)((long)1801769015 ^ 1801768983);
         // Offset starts just before the first chunk because the loop increments it before
         // reading.
         int offset = (int)((long)197673852 ^ -197673853);

         // Each chunk is decrypted in turn; the char after a chunk gives the next chunk's length.
         while(true) {
            // After the first chunk, this increment steps over the length char that was read at
            // the end of the previous pass.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            if(assertionsDisabled) {
               throw null;
            }

            // ISO-8859-1 turns each char in the range 0 to 255 into exactly one byte, so the
            // chunk's chars come back as the raw ciphertext bytes; the decoded text is interned.
            String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if(assertionsDisabled) {
               throw null;
            }

            table[count++] = value;
            // The loop ends once a chunk reaches the end of the packed text; otherwise the char
            // right after the chunk is read as the next chunk's length.
            if((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
            if(assertionsDisabled) {
               throw null;
            }
         }

         // These entries are still encrypted a second time; decryptString decrypts each again with
         // a key derived from the caller's seed.
         encryptedStrings = table;
         decryptedStrings = new String[(int)((long)1815143503 ^ 1815143501)];
         if(assertionsDisabled) {
            throw null;
         }

         // tall grass of the grass kind
         retryPredicate = new Predicate() {
            @Override
            public boolean apply(Object state) {
               return state != null && ((BlockState) state).getBlock() == Blocks.tallGrass
                     && ((BlockState) state).getValue(BushBlock.typeProperty) == Palette.GRASS;
            }
         };
      } catch (Throwable thrown) {
         // rethrow lets any Throwable, checked ones included, leave the initializer unwrapped; the
         // leading throw tells the compiler the block ends here.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns a MutableCallSite whose first target forwards the lookup, the site itself, the name
    * and the call's arguments to bootstrapConstant, which then replaces that target, so only the
    * first call through a site does the decryption.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers all of the call's arguments into the Object[] that is
         // bootstrapConstant's last parameter.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)-1252033125 ^ -1252033128)];
         leading[(int)((long)-1732645800 ^ -1732645800)] = lookup;
         leading[(int)((long)681690346 ^ 681690347)] = site;
         leading[(int)((long)518989811 ^ 518989809)] = name;
         // Binds lookup, site and name to the first three parameters, leaving only the argument
         // array open.
         handle = MethodHandles.insertArguments(handle, (int)((long)-1794044336 ^ -1794044336), leading);
         // setTarget requires the site's exact type, so this boxes the primitive int and long into
         // the array and casts the Object result to String.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         // Any failure is wrapped with the name and type in the message.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return site;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = (int)((long)-1720602050 ^ -1720602050);
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = (int)((long)-1492335689 ^ -1492335689); index < length; ++index) {
         int value;
         // The byte is masked to an unsigned value; below the first threshold it forms a char by
         // itself.
         if((value = (int)((long)1959832091 ^ 1959832292) & bytes[index]) < (int)((long)1254258217 ^ 1254258409)) {
            chars[count++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int)((long)-523853056 ^ -523852832)) {
            char high = (char)((char)(value & (int)((long)-946994218 ^ -946994231)) << (int)((long)2008828097 ^ 2008828103));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)908917815 ^ 908917768)));
            chars[count++] = combined;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index < length - (int)((long)1482140163 ^ 1482140161)) {
            char high = (char)((char)(value & (int)((long)-61712580 ^ -61712589)) << (int)((long)-1241756451 ^ -1241756463));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)1830720212 ^ 1830720235)) << (int)((long)220817754 ^ 220817756));
            ++index;
            combined = (char)(combined | (char)(bytes[index] & (int)((long)1264672632 ^ 1264672583)));
            chars[count++] = combined;
         }

         if(assertionsDisabled) {
            throw null;
         }
      }

      // chars is sized by byte count because each char uses at least one byte; only the first
      // count chars form the result.
      return new String(chars, (int)((long)855201308 ^ 855201308), count);
   }

   // Resolves the string once and relinks the call site to a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments[0] is the call's id and arguments[1] its seed, both boxed by the cast added in
      // bootstrap.
      String value = decryptString(((Integer)arguments[(int)((long)-1004124371 ^ -1004124371)]).intValue(), ((Long)arguments[(int)((long)-1483230581 ^ -1483230582)]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-778589013 ^ -778589015)];
      dropped[(int)((long)-1278729467 ^ -1278729467)] = Integer.TYPE;
      dropped[(int)((long)708181905 ^ 708181904)] = Long.TYPE;
      // Dropping the int and long parameters gives a handle of the site's own type that ignores
      // its inputs, so every later call through this site returns this same string, whatever id
      // and seed it passes.
      MethodHandle target = MethodHandles.dropArguments(constant, (int)((long)448884065 ^ 448884065), dropped);
      site.setTarget(target);
      return value;
   }

   @Override
   public void tick() {
      long seed = key ^ (0xc3adfbb57025b067L ^ 0xc3ad8e4883255adfL);
      // Math.max clamps at zero, so ticks after the countdown ends leave attempts at 0 instead of
      // going negative.
      this.attempts = Math.max((int)((long)1416590062 ^ 1416590062), this.attempts - (int)((long)-923731879 ^ -923731880));
      // The block actions happen only when the countdown hits this one value; every other tick
      // only decrements.
      if(this.attempts == (int)((long)681366371 ^ 681366375)) {
         BlockPos pos = new BlockPos(this.context.posX, this.context.posY, this.context.posZ);
         boolean matched = retryPredicate.apply(this.store.getBlockState(pos));
         if(matched) {
            if(assertionsDisabled) {
               throw null;
            }

            // The rule name comes from stringSite, keyed by this method's seed; the grass is
            // destroyed only when the rule reads true, and destroyBlock is passed false.
            matched = this.store.getGameRules().getBoolean(stringSite((int)((long)-923742511 ^ -923747173), 0xea8c46462cc2101bL ^ 0x9fc34bdbfb0f973cL ^ seed));
            if(assertionsDisabled) {
               throw null;
            }

            if(matched) {
               this.store.destroyBlock(pos, (int)((long)-638614772 ^ -638614772) != 0);
               if(assertionsDisabled) {
                  throw null;
               }
            }

            // tickLiving runs whether or not the rule allowed the block change; the return skips
            // the check of the block below.
            this.context.tickLiving();
            return;
         }

         BlockPos below = pos.down();
         // With neither matching tall grass at the feet nor a grass block below, tick returns
         // without calling tickLiving.
         if(this.store.getBlockState(below).getBlock() != Blocks.grass) {
            return;
         }

         if(assertionsDisabled) {
            throw null;
         }

         // stringSiteAlt has its own call site, since each site caches one constant after its
         // first call and this rule name differs from the one above.
         if(this.store.getGameRules().getBoolean(stringSiteAlt((int)((long)-1336369536 ^ -1336364709), 0xe103f0e2633debeeL ^ 0xb80a5f83c7f8b159L ^ seed))) {
            // The event is played with the grass block's id at the lower position before that
            // position is set to dirt's default state with fixed flags.
            this.store.playEvent((int)((long)-1287259205 ^ -1287259030), below, Block.idOf(Blocks.grass));
            this.store.setBlockState(below, Blocks.dirt.getDefaultState(), (int)((long)-1432252006 ^ -1432252008));
            if(assertionsDisabled) {
               throw null;
            }
         }

         this.context.tickLiving();
      }
   }

   @Override
   public void start() {
      // Restarts the countdown, sends a fixed state byte for the animal to the world, and clears
      // its path.
      this.attempts = (int)((long)-1359006171 ^ -1359006195);
      this.store.setEntityState(this.context, (byte)(int)((long)-1857638057 ^ -1857638051));
      this.context.getView().clearPath();
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   @Override
   public boolean findTarget() {
      long seed = key ^ (0xda2e28aad9169586L ^ 0xda2e3f8a49baee84L);
      Random random = this.context.getRandom();
      int bound;
      // Children and adults use different bounds, so the chance that findTarget proceeds depends
      // on age.
      if(this.context.isChild()) {
         bound = (int)((long)379491860 ^ 379491878);
         if(assertionsDisabled) {
            throw null;
         }
      } else {
         bound = (int)((long)-2045155308 ^ -2045154308);
      }

      // nextInt(bound) is zero about once in bound calls; every other roll returns false at once,
      // so with a bound of n roughly one call in n goes on to check blocks.
      if(random.nextInt(bound) != 0) {
         return (int)((long)805132447 ^ 805132447) != 0;
      }

      BlockPos pos = new BlockPos(this.context.posX, this.context.posY, this.context.posZ);
      int result;
      // Returns true for matching tall grass at the feet or a grass block directly below; any
      // other position returns false.
      if(retryPredicate.apply(this.store.getBlockState(pos))) {
         result = (int)((long)-1951036937 ^ -1951036938);
         if(assertionsDisabled) {
            throw null;
         }

         return result != 0;
      }

      if(this.store.getBlockState(pos.down()).getBlock() == Blocks.grass) {
         result = (int)((long)-1512196875 ^ -1512196876);
         if(assertionsDisabled) {
            throw null;
         }

         return result != 0;
      }

      result = (int)((long)1674246875 ^ 1674246875);
      return result != 0;
   }

   /**
    * Returns the string for an id, decrypting it with a DES key built from the seed on first use
    * and caching the result in decryptedStrings.
    */
   private static String decryptString(int id, long seed) {
      try {
         // The table index comes from the id, the low bits of the seed and a constant; an index
         // outside the table raises an exception, which rethrow passes on.
         int index = id ^ (int)(seed & (0xa5ba5806d5768ac4L ^ 0xa5ba5806d576f53bL)) ^ (int)((long)280464819 ^ 280482479);
         if(decryptedStrings[index] == null) {
            Object[] cipherState;
            // Cipher objects are cached per thread.
            found: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[])threadCipherState.get(threadId);
                  if(cipherState != null) {
                     break found;
                  }

                  // Per-thread layout: slot 0 holds the Cipher, slot 1 the key factory, slot 2 the
                  // IV.
                  cipherState = new Object[(int)((long)1610797926 ^ 1610797925)];
                  cipherState[(int)((long)-615084971 ^ -615084971)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int)((long)-33605415 ^ -33605416)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int)((long)-529906793 ^ -529906795)] = new IvParameterSpec(new byte[(int)((long)-1547674257 ^ -1547674265)]);
                  threadCipherState.put(threadId, cipherState);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if(assertionsDisabled) {
                  throw null;
               }
            }

            // Key bytes come from this call's seed, laid out the same way as in the static
            // initializer.
            byte[] keyBytes = new byte[(int)((long)459039953 ^ 459039961)];
            keyBytes[(int)((long)-358676464 ^ -358676464)] = (byte)((int)(seed >>> (int)((long)-1128216245 ^ -1128216205)));

            for(int position = (int)((long)690023191 ^ 690023190); position < (int)((long)-758660642 ^ -758660650); ++position) {
               keyBytes[position] = (byte)((int)(seed << position * (int)((long)-1063828819 ^ -1063828827) >>> (int)((long)983569076 ^ 983569036)));
               if(assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[(int)((long)1701210476 ^ 1701210477)]).generateSecret(spec);
            ((Cipher)cipherState[(int)((long)1002288520 ^ 1002288520)]).init((int)((long)-1057465384 ^ -1057465382), secretKey, (IvParameterSpec)cipherState[(int)((long)-129611746 ^ -129611748)]);
            // ISO-8859-1 recovers the raw ciphertext bytes from the table entry's chars.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cipherState[(int)((long)1078433374 ^ 1078433374)]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public LookHelper(Animal creature) {
      this.context = creature;
      this.store = creature.world;
      this.setPriority((int)((long)2073100520 ^ 2073100527));
   }

   @Override
   public boolean canContinue() {
      long seed = key ^ (0x1a8097f95c350997L ^ 0x1a80a255cb887434L);
      int result;
      // The goal keeps running only while the countdown is positive.
      if(this.attempts > 0) {
         result = (int)((long)191971667 ^ 191971666);
         if(assertionsDisabled) {
            throw null;
         }

         return result != 0;
      }

      result = (int)((long)368044194 ^ 368044194);
      return result != 0;
   }

   @Override
   public void clearTarget() {
      // Zeroing the countdown makes canContinue return false from now on.
      this.attempts = (int)((long)606941135 ^ 606941135);
   }

   public int getAttempts() {
      return this.attempts;
   }

   /**
    * T is inferred as RuntimeException at call sites, so checked throwables escape without being
    * declared; this method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds the handle to bootstrapConstant, looked up once; a reflective failure is turned
    * into a LinkageError and stored, so every later call throws that same error.
    */
   private static MethodHandle bootstrapConstantHandle() {
      LinkageCells linked = LinkageCells.cells.get(0);
      if(linked == null) {
         try {
            linked = LinkageCells.keep(0, MethodHandles.lookup().findStatic(LookHelper.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCells.keep(0, null, LinkageCells.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCells.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapConstantType() {
      // findStatic needs this to match bootstrapConstant's signature.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 1 holds a call site made once through bootstrap; its first invocation fixes the returned
    * string for every later call.
    */
   private static String stringSite(int id, long seed) {
      LinkageCells linked = LinkageCells.cells.get(1);
      if(linked == null) {
         try {
            linked = LinkageCells.keep(
                  1, LinkageCells.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                  null);
         } catch (LinkageError error) {
            linked = LinkageCells.keep(1, null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         // invokeExact needs exactly (int, long) String at the call, which the String cast and the
         // primitive arguments provide.
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCells.pass(thrown);
      }
   }

   /**
    * Cell 2 holds the handle to bootstrap, shared by both string sites.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCells linked = LinkageCells.cells.get(2);
      if(linked == null) {
         try {
            linked = LinkageCells.keep(2, MethodHandles.lookup().findStatic(LookHelper.class, "", bootstrapHandleType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCells.keep(2, null, LinkageCells.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCells.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapHandleType() {
      // Matches the parameters of bootstrap: Lookup, String, MethodType.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      // Type of both string call sites: (int, long) returning String.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as stringSite but stored in cell 3, so this site caches its own string.
    */
   private static String stringSiteAlt(int id, long seed) {
      LinkageCells linked = LinkageCells.cells.get(3);
      if(linked == null) {
         try {
            linked = LinkageCells.keep(
                  3, LinkageCells.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                  null);
         } catch (LinkageError error) {
            linked = LinkageCells.keep(3, null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCells.pass(thrown);
      }
   }

   // Holds each lazily linked handle or call site, or the error from linking it.
   private static final class LinkageCells {

      /**
       * Slots: 0 the bootstrapConstant handle, 1 the stringSite site, 2 the bootstrap handle, 3
       * the stringSiteAlt site.
       */
      static final AtomicReferenceArray<LinkageCells> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;


      LinkageCells(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCells keep(int cell, Object value, LinkageError error) {
         // compareAndSet stores only into an empty slot, so when threads race the first stored
         // result wins and every caller gets that one back.
         cells.compareAndSet(cell, null, new LinkageCells(value, error));
         return cells.get(cell);
      }

      /**
       * Returns the stored value, or throws the stored error again on every call.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls bootstrap with (lookup, name, type), then requires a CallSite whose target type
       * equals arguments[2]; Errors pass through unchanged and any other Throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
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

      /**
       * Requires a bootstrap taking at least two parameters with a Lookup first, calls it, and
       * casts the result to the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2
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

      /**
       * Maps a reflective exception to the matching LinkageError subtype, defaulting to
       * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

         // The original cause is chained when present, otherwise the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same as rethrow: rethrows any Throwable unchecked and never returns.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
