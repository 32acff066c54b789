/*
 * Tracks the damage entries recorded against one living entity and turns them into a chosen
 * target, an elapsed combat time and a death message. track() first calls reset() to drop stale
 * entries, then refresh() to set a location hint, then appends an entry and may start a combat.
 * getTarget, pickBest and getDeathMessage read the shared entries list and the combat fields.
 * Message strings come from decryptSiteN methods, each linking its own call site once; the first
 * call through a site decrypts one table string, and later calls return it as a constant.
 */
package app.strings;

import com.google.common.collect.Lists;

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

public class TargetTracker {
   /**
    * Tick at which the current combat began; getElapsed subtracts it from the current or last
    * tick.
    */
   private int baseTick;
   private final LivingEntity entity;
   /**
    * Tick of the most recent track() call; reset() measures the idle gap from it.
    */
   private int tickMark;
   /**
    * Filled once by the static initializer; decryptString reads one slot of it per string.
    */
   private static final String[] encryptedStrings;
   /**
    * Class-wide key that each method XORs with its own constant to form pcKey, which then becomes
    * part of the key passed to the string lookups.
    */
   private static final long seed = Bootstrap3.forClass(0x8a668a0dbc6cc122L ^ 0x887b5ab1ba701589L, 0x89dc1097549db0d7L ^ 0x201b18f84d4e25d2L, MethodHandles.lookup().lookupClass()).derive(0x437866ae6b92e35L ^ 0x4372b340703b889L);
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so decryptString builds them
    * once per thread and reuses them.
    */
   private static final Map threadCache = new HashMap((int)(1329438188L ^ 1329438177L));
   /**
    * True from the entry that starts a combat until reset() ends it; it selects the reset delay
    * and how getElapsed measures time.
    */
   private boolean active;
   /**
    * While false, every "|| assertionsOff" clause below has no effect and the plain comparisons
    * decide.
    */
   private static boolean assertionsOff;
   /**
    * Set by refresh() and copied into each new entry by track(); null when no ladder, vine or
    * water case applies.
    */
   private String hint;
   /**
    * Set by every track() call; reset() does nothing unless it is set, so an empty tracker is
    * never cleared twice.
    */
   private boolean dirty;
   /**
    * Parallel to encryptedStrings; a null slot means that string has not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Entries in arrival order; the last element is the latest hit, which getDeathMessage treats as
    * the final one.
    */
   private final List entries = Lists.newArrayList();
   /**
    * Tick at which the last combat ended, or the start tick while one is running; getElapsed uses
    * it once combat is over.
    */
   private int lastTick;

   // Decrypts the packed string table with a key derived from the class seed.
   static {
      try {
         // The bits of pcKey become the DES key bytes built below, so the seed must be set before
         // this block runs.
         long pcKey = seed ^ (0x6e9592086b6233ebL ^ 0x6e95f5352f4085ebL);
         Cipher cipher;
         Cipher cipher1 = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int pcMode = (int)(-2015782645L ^ -2015782647L);
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(594924941L ^ 594924933L)];
         // The first key byte takes the top bits of pcKey; the loop then shifts pcKey left by a
         // multiple of i before shifting right, so each index takes a different slice of the key.
         keyBytes[(int)(1064263357L ^ 1064263357L)] = (byte)((int)(pcKey >>> (int)(1303117676L ^ 1303117652L)));

         for(int i = (int)(1705957804L ^ 1705957805L); i < (int)(-1264467635L ^ -1264467643L); ++i) {
            keyBytes[i] = (byte)((int)(pcKey << i * (int)(-600757966L ^ -600757958L) >>> (int)(-2146073967L ^ -2146073943L)));
         }

         // DESKeySpec uses the first eight bytes of the array as the DES key.
         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         cipher1.init(pcMode, skf.generateSecret(desKeySpec), new IvParameterSpec(new byte[(int)(1675627638L ^ 1675627646L)]));
         String[] data = new String[(int)(53494508L ^ 53494503L)];
         int ix = (int)(176692263L ^ 176692263L);
         String packed = "";
         int limit = "".length();
         // The table is read as a run of chunks, each one preceded by a char that holds its
         // length; chunkLength starts as the length of the first chunk.
         int chunkLength = (int)(1693246978L ^ 1693246994L);
         int pos = (int)(-959073323L ^ 959073322L);

         outer:
         while(true) {
            ++pos;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = (int)(1225997064L ^ -1225997065L);

            do {
               // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the original
               // bytes; the decrypted bytes then go through bytesToString and are interned.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // Stage 0 stores the string and, after its last chunk, publishes the tables and
               // leaves; the other stage stores strings and, when its segment ends, loads the next
               // segment and switches to stage 0.
               switch(stage) {
               case 0:
                  data[ix++] = decoded;
                  if ((pos += chunkLength) < limit) {
                     chunkLength = packed.charAt(pos);
                     break;
                  }

                  // Both static final arrays are assigned only after every chunk is decoded, so no
                  // reader sees a partly filled table.
                  encryptedStrings = data;
                  decryptedStrings = new String[(int)(1714426617L ^ 1714426610L)];
                  break outer;
               default:
                  data[ix++] = decoded;
                  if ((pos += chunkLength) < limit) {
                     chunkLength = packed.charAt(pos);
                     continue outer;
                  }

                  packed = "";
                  limit = "".length();
                  chunkLength = (int)(-715652271L ^ -715652231L);
                  pos = (int)(-111071676L ^ 111071675L);
               }

               ++pos;
               chunk = packed.substring(pos, pos + chunkLength);
               stage = (int)(-1503059649L ^ -1503059649L);
            } while(!assertionsOff);

            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets any checked exception leave the static block unchanged, so class
         // initialization fails instead of leaving the tables unassigned.
         throw rethrow(thrown);
      }
   }

   public TargetTracker(LivingEntity entity) {
      this.entity = entity;
   }

   private void resetHint() {
      this.hint = null;
   }

   private static PayloadException wrap(PayloadException exception) {
      return exception;
   }

   /**
    * Scans every entry, keeping the highest-power entry whose source is a Player and the
    * highest-power entry whose source is a LivingEntity. The comparisons are strict, so on equal
    * power the earlier entry wins.
    */
   public LivingEntity getTarget() {
      long pcKey = seed ^ (0xdf391f44beffc5e5L ^ 0xdf39454a1906230dL);
      LivingEntity livingEntity = null;
      Player playerEntity = null;
      float targetPower = 0.0F;
      float playerPower = 0.0F;

      for(Unit2 story : (List<Unit2>)this.entries) {
         if (story.getCategory().getEntity() instanceof Player && (playerEntity == null || assertionsOff || story.getPower() > playerPower)) {
            playerPower = story.getPower();
            playerEntity = (Player)story.getCategory().getEntity();
         }

         if (story.getCategory().getEntity() instanceof LivingEntity && (livingEntity == null || assertionsOff || story.getPower() > targetPower)) {
            targetPower = story.getPower();
            livingEntity = (LivingEntity)story.getCategory().getEntity();
         }
      }

      // Prefers the player when one exists and its power is at least a third of the best living
      // source's power. Example: player 4, living 10 gives 4 >= 3.33, so the player is returned;
      // player 3 gives 3 < 3.33, so the living entity is returned, which may be null.
      return playerEntity != null && assertionsOff || playerPower >= targetPower / 3.0F && (assertionsOff || playerEntity != null) ? playerEntity : livingEntity;
   }

   /**
    * The order matters: reset() must close a stale combat before the new entry is added, and
    * refresh() must run first so the entry captures the current hint along with the tick, power,
    * height factor and fall distance.
    */
   public void track(ExprNode category, float power, float heightFactor) {
      long pcKey = seed ^ (0xc32e78780bd26dbbL ^ 0xc32e2855944caa39L);
      this.reset();
      this.refresh();
      Unit2 story = new Unit2(category, this.entity.ticksExisted, power, heightFactor, this.hint, ((LivingEntity)this.entity).fallDistance);
      this.entries.add(story);
      // Recording the tick here restarts the idle countdown that reset() checks.
      this.tickMark = this.entity.ticksExisted;
      this.dirty = (int)(1709410054L ^ 1709410055L) != 0;
      // A combat starts only on a container entry while the entity is alive and no combat is
      // running, so onEnterCombat fires once per combat and start and last tick begin equal.
      if (story.isContainer() && !this.active && this.entity.isAlive()) {
         this.active = (int)(-2061543348L ^ -2061543347L) != 0;
         this.baseTick = this.entity.ticksExisted;
         this.lastTick = this.baseTick;
         this.entity.onEnterCombat();
      }

   }

   /**
    * Uses the entry's title, or a fixed table string when the entry has no title.
    */
   private String describe(Unit2 story) {
      long pcKey = seed ^ (0x46955afe29aafe8dL ^ 0x46952752c73be509L);
      return story.getTitle() == null ? decryptSite0((int)(-1948249146L ^ -1948239526L), 0x697abc4c2255b503L ^ 0x1e0bcaea6691e115L ^ pcKey) : story.getTitle();
   }

   public LivingEntity getEntity() {
      return this.entity;
   }

   public void refresh() {
      long pcKey = seed ^ (0xd845917cd703505L ^ 0xd844a571b35eb09L);
      // The hint is cleared first so a stale value from an earlier call never carries over when no
      // case below matches.
      this.resetHint();
      if (this.entity.isOnLadder()) {
         // Reads the block at the entity's x and z at the bottom of its bounding box. If that
         // block is neither a ladder nor a vine, the hint stays null even while climbing.
         Block block = this.entity.world.getBlockState(new BlockPos(this.entity.posX, this.entity.getBoundingBox().minY, this.entity.posZ)).getBlock();
         if (block == Blocks.LADDER) {
            this.hint = decryptSite1((int)(2069075801L ^ 2069083906L), 0xd3e9cc07e78a6965L ^ 0x884c87b28328f231L ^ pcKey);
         } else if (block == Blocks.VINE) {
            this.hint = decryptSite2((int)(-888691657L ^ -888669333L), 0xf90adc37578cb1f0L ^ 0xb5ca9529022655aaL ^ pcKey);
         }
      } else if (this.entity.isInWater()) {
         this.hint = decryptSite3((int)(-924906416L ^ -924905314L), 0x783be5b6b960cd5aL ^ 0x664ccf829d7bea93L ^ pcKey);
      }

   }

   public void reset() {
      long pcKey = seed ^ (0xcbee3ab94d529557L ^ 0xcbee07c05b714349L);
      // One idle delay applies while a combat is running and another applies otherwise.
      int delay = this.active ? (int)(15629052L ^ 15629264L) : (int)(-1111067262L ^ -1111067162L);
      // Clears only after an entry has been added, and then only if the entity has died or the gap
      // since the last track() exceeds the delay. Example: tickMark 100 and a delay of d clear the
      // state at tick 101 + d but not at 100 + d, because the test is strict.
      if (this.dirty && (!this.entity.isAlive() || this.entity.ticksExisted - this.tickMark > delay)) {
         // The old flag is saved before active is cleared, so onLeaveCombat fires only for a
         // combat that onEnterCombat had opened.
         boolean wasActive = this.active;
         this.dirty = (int)(-1115878271L ^ -1115878271L) != 0;
         this.active = (int)(-1280241424L ^ -1280241424L) != 0;
         this.lastTick = this.entity.ticksExisted;
         if (wasActive) {
            this.entity.onLeaveCombat();
         }

         // Entries are dropped last, after the leave callback has run.
         this.entries.clear();
      }

   }

   private Unit2 pickBest() {
      long pcKey = seed ^ (0x9132610c0c03ff3dL ^ 0x913211b889bf6bf0L);
      Unit2 best = null;
      Unit2 candidate = null;
      int peak = (int)(248676547L ^ 248676547L);
      float lim = 0.0F;

      for(int i = (int)(1485201266L ^ 1485201266L); i < this.entries.size(); ++i) {
         Unit2 story = (Unit2)this.entries.get(i);
         Unit2 prev = i > 0 ? (Unit2)this.entries.get(i - (int)(670954965L ^ 670954964L)) : null;
         // Among thirdPiercing and creativePiercing entries with a positive limit, the one with
         // the largest limit wins.
         if ((story.getCategory() == ExprNode.thirdPiercing || story.getCategory() == ExprNode.creativePiercing) && (story.getLimit() > 0.0F && (best == null || assertionsOff || story.getLimit() > lim))) {
            // Records the entry just before the winning one, the hit that led up to it; when the
            // winner is the first entry, it records the winner itself.
            best = i > 0 ? prev : story;
            lim = story.getLimit();
         }

         if (story.getTitle() != null && (candidate == null || assertionsOff || story.getPower() > peak)) {
            candidate = story;
         }
      }

      // The limit path applies only above 5. Example: limits 2 then 7 return the entry before the
      // 7; a largest limit of 4 falls through to the checks below.
      if (lim > 5.0F && best != null) {
         return best;
      } else if (peak <= (int)(-1866121837L ^ -1866121834L)) {
         return null;
      } else {
         return assertionsOff ? null : candidate;
      }
   }

   // Builds the chat message describing the tracked entries.
   public Node getDeathMessage() {
      long pcKey = seed ^ (0x8c46f765f0eebc7fL ^ 0x8c46b45c4d989feeL);
      TargetTracker self = this;
      // With no entries, the message names only the entity.
      if (self.entries.size() == 0) {
         String keyedOrPos = decryptSite4((int)(438975917L ^ 438990932L), 0x804899866f75d421L ^ 0x8dca846c07985745L ^ pcKey);
         return new ChatMessage(keyedOrPos, new Object[]{this.entity.getDisplayName()});
      } else {
         Unit2 prefixDesc = self.pickBest();
         Unit2 last = (Unit2)this.entries.get(this.entries.size() - (int)(-191378264L ^ -191378263L));
         Node subj = last.toSnapshot();
         Entity2 suffixSource = last.getCategory().getEntity();
         // Unless pickBest found an entry and the latest entry is thirdPiercing, the latest
         // entry's category builds the whole message.
         if (prefixDesc == null || last.getCategory() != ExprNode.thirdPiercing) {
            return last.getCategory().getDeathMessage(this.entity);
         } else {
            Node physicalCaused = prefixDesc.toSnapshot();
            // When the chosen entry is itself a piercing category, the message key is a table
            // string followed by describe() of that entry.
            boolean byPowerOnly = prefixDesc.getCategory() == ExprNode.thirdPiercing || prefixDesc.getCategory() == ExprNode.creativePiercing;
            if (byPowerOnly) {
               return new ChatMessage(decryptSite10((int)(-729372515L ^ -729377592L), 0x3475fee25dbfc17L ^ 0x3ef6ba5b506306d2L ^ pcKey) + this.describe(prefixDesc), new Object[]{this.entity.getDisplayName()});
            } else if (physicalCaused != null && (subj == null || !physicalCaused.equals(subj))) {
               Entity2 fallbackEnt = prefixDesc.getCategory().getEntity();
               ItemStack itemStack = fallbackEnt instanceof LivingEntity ? ((LivingEntity)fallbackEnt).getHeldItem() : null;
               return itemStack != null && itemStack.hasDisplayName() ? new ChatMessage(decryptSite5((int)(1715713372L ^ 1715729336L), 0x501c8a85c8845038L ^ 0x198678fed2bd04fL ^ pcKey), new Object[]{this.entity.getDisplayName(), physicalCaused, itemStack.getTextComponent()}) : new ChatMessage(decryptSite6((int)(24684038L ^ 24688247L), 0xed7434ae078beff7L ^ 0xa3435477312cb91fL ^ pcKey), new Object[]{this.entity.getDisplayName(), physicalCaused});
            } else if (subj != null) {
               ItemStack invItem1 = suffixSource instanceof LivingEntity ? ((LivingEntity)suffixSource).getHeldItem() : null;
               return invItem1 != null && invItem1.hasDisplayName() ? new ChatMessage(decryptSite7((int)(-1433527372L ^ -1433525070L), 0x289fe8735693d26L ^ 0x3024297dcb6bc4b8L ^ pcKey), new Object[]{this.entity.getDisplayName(), subj, invItem1.getTextComponent()}) : new ChatMessage(decryptSite8((int)(-111302729L ^ -111306137L), 0xf06b549f7740a6c8L ^ 0x9acfcb2854c9dd84L ^ pcKey), new Object[]{this.entity.getDisplayName(), subj});
            } else {
               // With neither snapshot available, only the entity's name is used.
               return new ChatMessage(decryptSite9((int)(1909022140L ^ 1908999632L), 0xe54e8f7bf9428b1bL ^ 0x9ffe642e3a6895e9L ^ pcKey), new Object[]{this.entity.getDisplayName()});
            }
         }
      }
   }

   /**
    * Runs on the first call through a site: trigger holds that call's int index and long key. It
    * decrypts the string and then retargets the site to a constant that ignores both arguments, so
    * later calls skip decryption. It returns the value so the first call also gets it.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] trigger) {
      String value = decryptString(((Integer)trigger[(int)(-577632762L ^ -577632762L)]).intValue(), ((Long)trigger[(int)(780909384L ^ 780909385L)]).longValue());
      MethodHandle mh = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[(int)(1069388716L ^ 1069388718L)];
      parameterTypes[(int)(-907926231L ^ -907926231L)] = int.class;
      parameterTypes[(int)(-1995531542L ^ -1995531541L)] = long.class;
      site.setTarget(MethodHandles.dropArguments(mh, (int)(-1710433658L ^ -1710433658L), parameterTypes));
      return value;
   }

   /**
    * Builds a MutableCallSite whose first target is the collector handle, with the caller, the
    * site itself and the name bound in front, and the call's own arguments gathered into an
    * Object[]. Any failure is rethrown with the name and type in the message.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         MethodHandle mh = collectorHandle().asCollector(Object[].class, type.parameterCount());
         Object[] trigger = new Object[(int)(2028429351L ^ 2028429348L)];
         trigger[(int)(-1108967775L ^ -1108967775L)] = caller;
         trigger[(int)(-854579270L ^ -854579269L)] = callSite;
         trigger[(int)(-30851404L ^ -30851402L)] = name;
         mh = MethodHandles.insertArguments(mh, (int)(166000187L ^ 166000187L), trigger);
         // explicitCastArguments adapts the Object result to the site's exact type, which
         // invokeExact in decryptSiteN requires.
         mh = MethodHandles.explicitCastArguments(mh, type);
         callSite.setTarget(mh);
         return callSite;
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }
   }

   /**
    * The signature of every string site: an int index and a long key in, a String out, matching
    * decryptString and the constant retarget.
    */
   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Matches bootstrapCallSite's parameters so the handle lookup in bootstrapHandle0 can find it.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * Matches bootstrapConstant's parameters for the lookup in collectorHandle.
    */
   private static MethodType constantBootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   public int getElapsed() {
      long pcKey = seed ^ (0xa74c0425d273c00cL ^ 0xa74c58e4cc1146cfL);
      // Example: during combat at tick 120 with a start at 100 it gives 20; after combat it gives
      // the length of the finished combat, lastTick minus baseTick.
      return this.active ? this.entity.ticksExisted - this.baseTick : this.lastTick - this.baseTick;
   }

   /**
    * The unchecked cast to T is erased, so the original throwable is thrown as is, even a checked
    * one, without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Decrypts and caches one string of the table; cipher objects are kept per thread.
   private static String decryptString(int index, long key) {
      try {
         // The slot mixes the index with the low bits of the key, so each call site's index and
         // key pair must agree to select its string.
         int slot = index ^ (int)(key & (0x148b975ac6ac5c9dL ^ 0x148b975ac6ac2362L)) ^ (int)(1965471517L ^ 1965487919L);
         // Only the first request for a slot decrypts; every later request returns the cached
         // string.
         if (decryptedStrings[slot] == null) {
            byte[] bytes;
            byte[] keyBytes;
            DESKeySpec desKeySpec;
            SecretKey desKey;
            Object[] cipherData;
            cached: {
               try {
                  // Cipher objects are stateful, so each thread gets its own set, keyed by its id,
                  // created on first use.
                  Long threadId = Thread.currentThread().getId();
                  cipherData = (Object[])threadCache.get(threadId);
                  if (cipherData != null) {
                     break cached;
                  }

                  cipherData = new Object[(int)(1633391206L ^ 1633391205L)];
                  cipherData[(int)(118223879L ^ 118223879L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherData[(int)(105279619L ^ 105279618L)] = SecretKeyFactory.getInstance("DES");
                  cipherData[(int)(422713311L ^ 422713309L)] = new IvParameterSpec(new byte[(int)(1936534058L ^ 1936534050L)]);
                  threadCache.put(threadId, cipherData);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            // The key bytes are built from the key argument with the same byte slicing as the
            // static initializer.
            keyBytes = new byte[(int)(569792959L ^ 569792951L)];
            keyBytes[(int)(-321431550L ^ -321431550L)] = (byte)((int)(key >>> (int)(-1726097142L ^ -1726097102L)));

            for(int i = (int)(1935926309L ^ 1935926308L); i < (int)(-24148563L ^ -24148571L); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (int)(1975829184L ^ 1975829192L) >>> (int)(-1660053537L ^ -1660053529L)));
            }

            desKeySpec = new DESKeySpec(keyBytes);
            desKey = ((SecretKeyFactory)cipherData[(int)(1873207643L ^ 1873207642L)]).generateSecret(desKeySpec);
            ((Cipher)cipherData[(int)(-2015862143L ^ -2015862143L)]).init((int)(545790703L ^ 545790701L), desKey, (IvParameterSpec)cipherData[(int)(-1594874123L ^ -1594874121L)]);
            bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = bytesToString(((Cipher)cipherData[(int)(1132248969L ^ 1132248969L)]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes UTF-8 style byte sequences of up to three bytes per char.
   private static String bytesToString(byte[] bs) {
      int s = (int)(-541122420L ^ -541122420L);
      // The byte count bounds the char count, since each char uses at least one byte; s counts the
      // chars written, and only those go into the result.
      char[] cs = new char[bs.length];

      for(int i = (int)(1811266895L ^ 1811266895L); i < cs.length; ++i) {
         int v;
         // v is the byte taken unsigned. Small values are single-byte chars; the next range starts
         // a two-byte sequence; anything else starts a three-byte sequence, which is decoded only
         // when two more bytes remain and otherwise skipped.
         if ((v = (int)(-6575700L ^ -6575789L) & bs[i]) < (int)(-1352221426L ^ -1352221234L)) {
            cs[s++] = (char)v;
         } else if (v < (int)(978165591L ^ 978165687L)) {
            // The lead byte's low bits are shifted above the low bits of the next byte, and ++i
            // consumes that byte so the loop skips it.
            cs[s++] = (char)((char)(v & (int)(1899589139L ^ 1899589132L)) << (int)(-1878590588L ^ -1878590590L) | (char)(bs[++i] & (int)(-535692280L ^ -535692233L)));
         } else if (i < cs.length - (int)(-959812969L ^ -959812971L)) {
            cs[s++] = (char)((char)((char)(v & (int)(-2116293316L ^ -2116293325L)) << (int)(292630331L ^ 292630327L) | (char)(bs[++i] & (int)(-755308486L ^ -755308539L)) << (int)(1438470357L ^ 1438470355L) | (char)(bs[++i] & (int)(-203495267L ^ -203495262L))));
         }
      }

      return new String(cs, (int)(921381732L ^ 921381732L), s);
   }

   /**
    * Resolves once into cell 5 the handle for bootstrapConstant. A lookup failure is stored as a
    * LinkageError, so every later call rethrows the same error instead of retrying.
    */
   private static MethodHandle collectorHandle() {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(5);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(TargetTracker.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            cell = TargetTracker.CallSiteLinkage.keep(5, (Object)null, TargetTracker.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Same caching on cell 1 for the bootstrapCallSite handle that all decryptSiteN methods share.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(1);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TargetTracker.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            cell = TargetTracker.CallSiteLinkage.keep(1, (Object)null, TargetTracker.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Links its call site once into cell 0, then invokes the site's current target, which decrypts
    * on the first call and returns a constant afterwards.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(0);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(0, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String type, which CallSiteLinkage.site has
         // already checked against the target.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme on cell 2; because each decryptSiteN owns a separate cell and call site, each one
    * caches only its own string.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(2);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(2, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite2(int index, long key) {
      // Cell 3 holds this site.
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(3);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(3, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite3(int index, long key) {
      // Cell 4 holds this site.
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(4);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(4, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite4(int index, long key) {
      // Cell 6 holds this site; cells 1 and 5 hold handles, so the string sites skip them.
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(6);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(6, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite5(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(7);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(7, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite6(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(8);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(8, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite7(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(9);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(9, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite8(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(10);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(10, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite9(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(11);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(11, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite10(int index, long key) {
      CallSiteLinkage cell = TargetTracker.CallSiteLinkage.cells.get(12);
      if (cell == null) {
         try {
            cell = TargetTracker.CallSiteLinkage.keep(12, TargetTracker.CallSiteLinkage.site(bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = TargetTracker.CallSiteLinkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one cell per use site.
   private static final class CallSiteLinkage {
      /**
       * Thirteen slots, each used above: 1 and 5 hold the two handles, and the other eleven hold
       * one call site per decryptSiteN method.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
      /**
       * Exactly one of value and error is meaningful: either a linked result or the error that
       * linking raised.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets the first writer win a race; returning the stored cell means every
       * caller uses the same result, even one that lost the race.
       */
      static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
         cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
         return cells.get(slot);
      }

      /**
       * Rethrows the stored linkage error on every use, so a failed link keeps failing the same
       * way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap handle and accepts the result only if it is a CallSite whose target
       * type equals the MethodType passed in the arguments. Errors pass through unchanged; any
       * other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object value = bootstrap.invokeWithArguments(arguments);
            if (!(value instanceof CallSite)) {
               throw new ClassCastException();
            } else if (((CallSite)value).getTarget().type().equals(arguments[(int)(1491894236L ^ 1491894238L)])) {
               return value;
            } else {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap that takes at least two parameters with a Lookup first, then casts
       * its result through an identity handle of a class taken from the arguments.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((int)(-1431718248L ^ -1431718248L)) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[(int)(-1388172490L ^ -1388172492L)]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective failure into the matching LinkageError: a cause that is already one is
       * returned as is, and otherwise the exception type picks the error subclass. The three
       * checked types are disjoint, so at most one override applies.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               result = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(exception.getMessage());
            }

            ((LinkageError)result).initCause(exception.getCause() == null ? exception : exception.getCause());
            return (LinkageError)result;
         }
      }

      /**
       * Same erased-cast rethrow as rethrow(), used when invoking a site fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable trouble) throws T {
         throw (T)trouble;
      }
   }
}
