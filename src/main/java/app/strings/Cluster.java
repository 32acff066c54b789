/*
 * Keeps a group of Walker entries and the geometry derived from them. centerSum is the running sum
 * of entry origins, center is their integer average, and radius reaches the farthest entry. Each
 * call to tick(int) drops entries that no longer sit on the expected block or have gone stale,
 * expires old anchors, recounts EntityVillager and EntityBat instances in a box around the center
 * on fixed periods, and sometimes spawns an EntityBat at a free spot. A sorted map of per-name
 * values is clamped on update and, like all other state, written to and read from a CompoundTag.
 * Every tag key comes from a decryptStringN method: it lazily links a MutableCallSite whose first
 * call DES-decrypts one entry of encryptedStrings and then pins the result as a constant. A World
 * must be set, through the constructor or setWorld, before tick or any world query runs.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The no-argument constructor leaves world null, so setWorld must run before tick, refreshCount,
 * countAround, isSolidAt, canFit or findNearestEntity are reached.
 */
public class Cluster {
   /**
    * Lazily filled per-index cache of plaintexts, written by decrypt the first time an index is
    * asked for; its length is fixed when the static block ends.
    */
   private static final String[] decodedStrings;
   /**
    * Per-name integer values. A TreeMap is used, so save, addToAll and findNearestEntity all walk
    * names in sorted order. addCount keeps values inside its clamp range, but load stores raw
    * values.
    */
   private TreeMap counts;
   /**
    * Walker entries. centerSum must stay equal to the sum of their origins: addEntry adds an
    * origin and updateEntries subtracts one, while load restores the list and the sum separately.
    */
   private final List entries = Lists.newArrayList();
   /**
    * Number of EntityVillager instances found by refreshCount. tick divides it to get the
    * EntityBat spawn limit.
    */
   private int nearbyCount;
   /**
    * EntityBat count. countAround replaces it periodically and tick increments it after each
    * spawn, so the limit check sees a new spawn before the next recount.
    */
   private int spawnCount;
   /**
    * Anchor list; trackEntity keeps at most one anchor per entity, found by identity.
    */
   private List anchors;
   /**
    * Power value of the most recently added entry, read back through ticksSinceUpdate.
    */
   private int lastUpdate;
   /**
    * Sum of all entry origins, kept in step with entries so recomputeBounds can average it without
    * a pass over the list.
    */
   private BlockPos centerSum = BlockPos.DEFAULT;
   private World world;
   /**
    * Integer average of entry origins, or the zero position when there are no entries; load
    * restores it as stored instead of recomputing it.
    */
   private BlockPos center = BlockPos.DEFAULT;
   /**
    * Last tick value passed to tick(int); used for staleness checks, isReady and ticksSinceUpdate.
    */
   private int tick;
   /**
    * Read only as the do-while condition in the static initializer.
    */
   private static boolean assertionsOff;
   /**
    * Tick stored by markTick; zero is treated by isReady as never marked.
    */
   private int lastMark;
   /**
    * Maps a thread id to that thread's cipher objects, so decrypt never shares one Cipher instance
    * across threads.
    */
   private static final Map cipherCache;
   /**
    * Integer reach of the entries from center, set by recomputeBounds or by load; both isNear and
    * findEntry compare squared distances against its square.
    */
   private int radius;
   /**
    * Computed once from Bootstrap3 with this class during class initialization, before the static
    * block runs, because static field initializers run in textual order. Methods XOR it with their
    * own constant to get a local key, and every seed passed to a decryptStringN call is mixed with
    * that key.
    */
   private static final long cipherKey = Bootstrap3.create(
         0xcabae4a25022bb53L ^ 0x7fd7e92259518cbdL,
         0x824a400e02656448L ^ 0x510592013eedea8L,
         MethodHandles.lookup().lookupClass()
      )
      .scale(0xea233781253ae954L ^ 0xea23c427dcec3befL);
   /**
    * Ciphertext for each string index, assigned at the end of the static block and decrypted on
    * demand by decrypt.
    */
   private static final String[] encryptedStrings;

   /**
    * Returns the live list; adding to it directly skips the centerSum update and recomputeBounds
    * that addEntry performs.
    */
   public List getEntries() {
      return this.entries;
   }

   /**
    * Reads the scalar fields, center, centerSum, the entry list and the per-name values, in that
    * order. It appends to entries and counts without clearing them and does not call
    * recomputeBounds, so it is meant for a fresh instance and restores center and radius exactly
    * as stored.
    */
   public void load(CompoundTag tag) {
      String emptyKey = "";
      long key = cipherKey ^ (0x6932dd705d29e64fL ^ 0x6932e31fa622461cL);
      // Each tag key is fetched through its own decryptStringN call with a fixed id and a seed
      // mixed with key; the call site behind each method decrypts only on its first use.
      this.nearbyCount = tag.getInt(decryptString0((int)(-808713288 ^ -808683837), 0xefffab7e8b7ace91L ^ 0xa91d2f8e74927e91L ^ key));
      this.radius = tag.getInt(decryptString1((int)(-1799231693 ^ -1799226932), 0x3a9415c1c0960a7bL ^ 0x154a0dae0087d1f4L ^ key));
      this.spawnCount = tag.getInt(decryptString2((int)(633950194 ^ 633942833), 0x217e259b26f8b8c4L ^ 0x55edf30877300175L ^ key));
      this.lastUpdate = tag.getInt(decryptString3((int)(-887884163 ^ -887896941), 0xba027a41e5540a9fL ^ 0xc2d03590ef247d29L ^ key));
      this.tick = tag.getInt(decryptString4((int)(1199112755 ^ 1199133408), 0xa9237ad8a9c2b3dfL ^ 0x8e3269aa8bd7266cL ^ key));
      this.lastMark = tag.getInt(decryptString5((int)(-12510743 ^ -12500846), 0x2f9b121010e936e7L ^ 0x1f2b9ef17f592ac6L ^ key));
      // center is restored as saved rather than derived from centerSum and the entry count.
      this.center = new BlockPos(
         tag.getInt(decryptString6((int)(689171579 ^ 689151587), 0x6d4c1062aee2b158L ^ 0x760e65336eb8624L ^ key)),
         tag.getInt(decryptString7((int)(-1387917302 ^ -1387910053), 0xecb058f0a081b77bL ^ 0xf5851a1018804e5fL ^ key)),
         tag.getInt(decryptString8((int)(-916246807 ^ -916256761), 0xe681e6d989f4b82L ^ 0x5130c23ee0da807L ^ key))
      );
      this.centerSum = new BlockPos(
         tag.getInt(decryptString9((int)(-1858892917 ^ -1858876266), 0xc31bc0eca02d4b03L ^ 0xf94f23ed46adc96dL ^ key)),
         tag.getInt(decryptString10((int)(-318868661 ^ -318883027), 0xee84db73d11279c1L ^ 0xc1838fb9382cf4dfL ^ key)),
         tag.getInt(decryptString11((int)(1095592710 ^ 1095579371), 0xf25aea1f05d44efeL ^ 0xa9d2d51a060bd676L ^ key))
      );
      // The element type 10 is the NBT compound tag id, which matches the getCompound reads below.
      ListTag entryList = tag.getList(decryptString12((int)(262107391 ^ 262087869), 0xf819d4daf27e21c8L ^ 0xb4dfdab20aa430e9L ^ key), 10);
      int entryIndex = (int)(-1326765250 ^ -1326765250);

      while (entryIndex < entryList.size()) {
         CompoundTag entryTag = entryList.getCompound(entryIndex);
         // Each stored compound is rebuilt into a Walker from an origin position and three further
         // integers.
         Walker entry = new Walker(
            new BlockPos(entryTag.getInt(emptyKey), entryTag.getInt(emptyKey), entryTag.getInt(emptyKey)),
            entryTag.getInt(decryptString13((int)(634328768 ^ 634325700), 0xa2890260841fd4deL ^ 0xe10e212e11eb0da3L ^ key)),
            entryTag.getInt(decryptString14((int)(7867566 ^ 7873324), 0x7e889dbbb3f86c9dL ^ 0x24d4a1587e1c0669L ^ key)),
            entryTag.getInt(decryptString15((int)(-1607138453 ^ -1607124249), 0xe7db068513ad181L ^ 0x2d97763cd34e2d65L ^ key))
         );
         // Added straight to the list, because centerSum was already restored above; going through
         // addEntry here would count every origin twice.
         this.entries.add(entry);
         entryIndex++;
      }

      // The per-name values are stored as a list of compounds, each with a name string and an
      // integer.
      ListTag countList = tag.getList(decryptString16((int)(-1369103122 ^ -1369090906), 0x166188edc1b66208L ^ 0x3021f88f1c5ad722L ^ key), 10);
      int countIndex = (int)(961170693 ^ 961170693);

      while (countIndex < countList.size()) {
         CompoundTag countTag = countList.getCompound(countIndex);
         // Values go in unclamped, so a stored value outside addCount's range stays outside it
         // until the next addCount on that name.
         this.counts.put(countTag.getString(decryptString17((int)(876348092 ^ 876349496), 0xb2154d54783a89bL ^ 0x5ec262626f0d676eL ^ key)), countTag.getInt(emptyKey));
         countIndex++;
      }
   }

   /**
    * Returns null at once when pos lies beyond radius, with the boundary inclusive: with radius 5,
    * a squared distance of 25 passes here even though isNear rejects it. Otherwise it returns the
    * first entry whose origin shares pos's X and Z and whose Y differs by at most a fixed
    * tolerance, or null if no entry matches.
    */
   public Walker findEntry(BlockPos pos) {
      long key = cipherKey ^ (0xdb6e300ed1deb8aL ^ 0xdb6ebdcbbb30f58L);
      if (this.center.distanceSquaredTo(pos) > this.radius * this.radius) {
         return null;
      } else {
         // Entries are scanned in insertion order, so the earliest matching entry wins.
         for(Walker entry : (List<Walker>) this.entries) {
            if (entry.getOrigin().getX() == pos.getX()
               && entry.getOrigin().getZ() == pos.getZ()
               && Math.abs(entry.getOrigin().getY() - pos.getY()) <= (int)(-2054980402 ^ -2054980401)) {
               return entry;
            }
         }

         return null;
      }
   }

   /**
    * Decodes bytes with a UTF-8 style scheme of one-, two- and three-byte sequences. It writes at
    * most one char per input byte and returns only the chars actually written.
    */
   private static String decodeUtf(byte[] bytes) {
      int length = (int)(-661472878 ^ -661472878);
      char[] chars = new char[bytes.length];
      int index = (int)(1945579543 ^ 1945579543);

      while (index < chars.length) {
         int lead;
         // The byte is masked to an unsigned value, and that value is compared with two thresholds
         // to pick the sequence length.
         if ((lead = (int)(1195442562 ^ 1195442557) & bytes[index]) < (int)(1685282515 ^ 1685282323)) {
            chars[length++] = (char)lead;
         } else if (lead < (int)(-769541298 ^ -769541202)) {
            // Two-byte form: the lead's payload bits are shifted up and joined with the low bits
            // of the next byte, which moves index forward one extra byte.
            char high = (char)((char)(lead & (int)(-349690993 ^ -349690992)) << (int)(928226126 ^ 928226120));
            chars[length++] = (char)(high | (char)(bytes[++index] & (int)(702217340 ^ 702217283)));
         } else if (index < chars.length - (int)(-1484814410 ^ -1484814412)) {
            char high = (char)((char)(lead & (int)(-1676008503 ^ -1676008506)) << (int)(209873151 ^ 209873139));
            // Three-byte form: payload bits from the lead and the next byte are shifted into
            // place, then the third byte supplies the lowest bits.
            char middle = (char)(high | (char)(bytes[++index] & (int)(1987670413 ^ 1987670450)) << (int)(-1714433182 ^ -1714433180));
            chars[length++] = (char)(middle | (char)(bytes[++index] & (int)(514424370 ^ 514424333)));
         }

         index++;
      }

      // Trims the oversized buffer to the number of chars decoded.
      return new String(chars, (int)(1072622542 ^ 1072622542), length);
   }

   /**
    * Looks for an existing anchor by reference identity. A match gets its lastSeen refreshed to
    * the current tick; otherwise a new anchor is appended. This is what keeps one anchor per
    * entity.
    */
   public void trackEntity(LivingEntity entity) {
      long key = cipherKey ^ (0x48288bb6c581193eL ^ 0x4828be274fe70684L);

      for(Anchor anchor : (List<Anchor>) this.anchors) {
         if (anchor.target == entity) {
            anchor.lastSeen = this.tick;
            return;
         }
      }

      this.anchors.add(new Anchor(this, entity, this.tick));
   }

   /**
    * Difference between the current tick and the power of the last added entry; for example, tick
    * 500 and lastUpdate 420 give 80.
    */
   public int ticksSinceUpdate() {
      return this.tick - this.lastUpdate;
   }

   /**
    * Strictly inside the radius: a squared distance equal to radius squared counts as not near,
    * unlike in findEntry.
    */
   public boolean isNear(BlockPos pos) {
      long key = cipherKey ^ (0xe825e9167ca65b1eL ^ 0xe825ff441550615dL);
      return this.center.distanceSquaredTo(pos) < this.radius * this.radius;
   }

   /**
    * Missing names read as zero, so callers cannot tell an absent name from one stored at zero.
    */
   public int getValue(String name) {
      long key = cipherKey ^ (0xc60b88afdf800be9L ^ 0xc60bbfaa211b652eL);
      Integer value = (Integer)this.counts.get(name);
      return value != null ? value.intValue() : (int)(1988987791 ^ 1988987791);
   }

   public boolean isEmpty() {
      return this.entries.isEmpty();
   }

   /**
    * Scores each entry by distanceAlongFrom(pos). A score above a fixed cutoff is multiplied by a
    * fixed factor; a score at or below it is replaced by the entry's tick count, so entries close
    * enough are ranked by ticks instead. Returns the lowest score under a fixed starting bound,
    * keeping the earlier entry on ties, or null when there are no entries.
    */
   public Walker findBest(BlockPos pos) {
      long key = cipherKey ^ (0xda191dd1ed3c427eL ^ 0xda195fb5bb924c7eL);
      Walker best = null;
      int bestScore = (int)(-1382989378 ^ -764494271);

      for(Walker entry : (List<Walker>) this.entries) {
         int score;
         if ((score = entry.distanceAlongFrom(pos)) > (int)(861296745 ^ 861297001)) {
            score *= (int)(886342381 ^ 886341893);
         } else {
            score = entry.getTicks();
         }

         if (score < bestScore) {
            best = entry;
            bestScore = score;
         }
      }

      return best;
   }

   /**
    * Counts EntityVillager instances in a box that spans radius in X and Z around center and a
    * fixed height in Y. When none are found, every per-name value is discarded.
    */
   private void refreshCount() {
      long key = cipherKey ^ (0xaeea0d24eed2341fL ^ 0xaeea21a09a2c6f1cL);
      List found = this.world
         .getEntitiesOfType(
            EntityVillager.class,
            new BoundingBox(
               this.center.getX() - this.radius,
               this.center.getY() - (int)(1489209455 ^ 1489209451),
               this.center.getZ() - this.radius,
               this.center.getX() + this.radius,
               this.center.getY() + (int)(-224340736 ^ -224340732),
               this.center.getZ() + this.radius
            )
         );
      this.nearbyCount = found.size();
      if (this.nearbyCount == 0) {
         // This clears counts completely, so a later save writes an empty list and getValue reads
         // zero for every name.
         this.counts.clear();
      }
   }

   /**
    * Compares the stored value with a fixed threshold, which is negative because it XORs a
    * negative and a positive constant. An absent name reads as zero and so is never depleted.
    */
   public boolean isDepleted(String name) {
      long key = cipherKey ^ (0x4fd1a58f7d27a657L ^ 0x4fd1cac186df68bdL);
      return this.getValue(name) <= (int)(-548506821 ^ 548506826);
   }

   public int getCount() {
      return this.nearbyCount;
   }

   /**
    * Starts with empty counts and anchors, no world, and the zero center and centerSum from the
    * field initializers.
    */
   public Cluster() {
      this.counts = new TreeMap();
      this.anchors = Lists.newArrayList();
   }

   /**
    * With a one-in-N random chance per call, resets the ticks of every entry during this pass.
    * Independently, an entry is removed when the block at its origin fails isSolidAt, or when its
    * power lies more than a fixed number of ticks from the current tick in either direction.
    * Bounds are recomputed once, after the loop, and only if something was removed.
    */
   private void updateEntries() {
      long key = cipherKey ^ (0x5a6714df1ef7f3faL ^ 0x5a6737205e2caf85L);
      int changed = (int)(-599621536 ^ -599621536);
      int resetAll = this.world.random.nextInt((int)(-561894448 ^ -561894430)) == 0
         ? (int)(-1322463433 ^ -1322463434)
         : (int)(-1696767099 ^ -1696767099);
      // An explicit Iterator is used so entries can be removed mid-scan without a
      // ConcurrentModificationException.
      Iterator iterator = this.entries.iterator();

      while (iterator.hasNext()) {
         Walker entry = (Walker)iterator.next();
         if (resetAll != 0) {
            entry.resetTicks();
         }

         // Math.abs makes the age check symmetric, so a power value ahead of the current tick
         // counts as stale too.
         if (!this.isSolidAt(entry.getOrigin())
            || Math.abs(this.tick - entry.getPower()) > (int)(477573430 ^ 477574534)) {
            // The scale factor is minus one, because the two XOR operands are bitwise complements.
            // The origin is therefore subtracted, undoing the addition in addEntry: centerSum
            // (30,60,90) minus origin (10,20,30) leaves (20,40,60).
            this.centerSum = this.centerSum.add2(entry.getOrigin().scale((int)(1891234293 ^ -1891234294)));
            changed = (int)(-1525115006 ^ -1525115005);
            // The removed entry is told setActive(true) before it leaves the list.
            entry.setActive((int)(-1378948384 ^ -1378948383) != 0);
            iterator.remove();
         }
      }

      // Recomputing only after the loop keeps center and radius stable while the remaining entries
      // are still being checked.
      if (changed != 0) {
         this.recomputeBounds();
      }
   }

   /**
    * Replaces spawnCount with the number of EntityBat instances in the same kind of box
    * refreshCount uses, so bats spawned and since despawned stop counting.
    */
   private void countAround() {
      this.spawnCount = this.world
         .getEntitiesOfType(
            EntityBat.class,
            new BoundingBox(
               this.center.getX() - this.radius,
               this.center.getY() - (int)(-1852981828 ^ -1852981832),
               this.center.getZ() - this.radius,
               this.center.getX() + this.radius,
               this.center.getY() + (int)(-893043518 ^ -893043514),
               this.center.getZ() + this.radius
            )
         )
         .size();
   }

   /**
    * Linear scan for the anchor whose target has the smallest squared distance to entity. Because
    * of the <=, a later anchor wins a tie. Returns that anchor's target, or null when there are no
    * anchors.
    */
   public LivingEntity nearestAnchor(LivingEntity entity) {
      long key = cipherKey ^ (0xa85a2a0a1b4630c0L ^ 0xa85a2b15190de781L);
      double bestDistance = Double.MAX_VALUE;
      Anchor nearest = null;

      for(int index = (int)(1197093127 ^ 1197093127); index < this.anchors.size(); index++) {
         Anchor anchor = (Anchor)this.anchors.get(index);
         double distance = anchor.target.getDistanceSqToEntity(entity);
         if (distance <= bestDistance) {
            nearest = anchor;
            bestDistance = distance;
         }
      }

      return nearest != null ? nearest.target : null;
   }

   /**
    * Bootstrap used by the decryptStringN methods. It builds a MutableCallSite of the requested
    * type whose first target is bootstrapConstant, with lookup, the site itself and name bound as
    * its first three arguments and the call's own arguments collected into an Object array.
    * bootstrapConstant later retargets this same site, which is why the site is passed to it.
    */
   private static CallSite linkCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers the call's int id and long seed into the trailing Object[] that
         // bootstrapConstant reads.
         MethodHandle handle = constantBootstrapHandle()
            .asCollector(Object[].class, type.parameterCount());
         // Holds the three leading arguments: lookup, site and name.
         Object[] leading = new Object[(int)(-217993752 ^ -217993749)];
         leading[(int)(-1387854585 ^ -1387854585)] = lookup;
         leading[(int)(-694636784 ^ -694636783)] = site;
         leading[(int)(745863405 ^ 745863407)] = name;
         // explicitCastArguments adapts the Object-returning handle to the site's exact type, so
         // invokeExact with (int, long) returning String matches.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(1855329101 ^ 1855329101), leading), type));
         return site;
      } catch (Exception e) {
         // Any failure while building the handle surfaces as a RuntimeException whose message
         // carries the name and the call type.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }
   }

   public int getRadius() {
      return this.radius;
   }

   /**
    * Drops anchors whose target is no longer alive or that were last seen more than a fixed number
    * of ticks from the current tick in either direction. Runs on every tick, right after
    * updateEntries.
    */
   private void removeStaleAnchors() {
      long key = cipherKey ^ (0x1f5ed5da6a00cd83L ^ 0x1f5ea5bd70a9d2b7L);
      Iterator iterator = this.anchors.iterator();

      while (iterator.hasNext()) {
         Anchor anchor = (Anchor)iterator.next();
         if (!anchor.target.isAlive() || Math.abs(this.tick - anchor.lastSeen) > (int)(-1607297805 ^ -1607297569)) {
            iterator.remove();
         }
      }
   }

   /**
    * Records the current tick for isReady. A mark made at tick 0 stores zero, which isReady reads
    * as never marked.
    */
   public void markTick() {
      this.lastMark = this.tick;
   }

   public void setWorld(World world) {
      this.world = world;
   }

   public int entryCount() {
      return this.entries.size();
   }

   public BlockPos getCenter() {
      return this.center;
   }

   /**
    * True only for a ConnectingBlock2 whose material is Material.defaultModifier. updateEntries
    * keeps an entry only while its origin passes this check.
    */
   private boolean isSolidAt(BlockPos pos) {
      long key = cipherKey ^ (0x47b2f5b6abb283c6L ^ 0x47b2d7a3e30647d8L);
      Block block = this.world.getBlockState(pos).getBlock();
      boolean solid = (int)(-409648017 ^ -409648017) != 0;
      if (block instanceof ConnectingBlock2
         && block.getMaterial() == Material.defaultModifier) {
         solid = (int)(-563284068 ^ -563284067) != 0;
      }

      return solid;
   }

   /**
    * With no entries, resets center to the zero position and radius to zero. Otherwise center is
    * centerSum divided per axis by the entry count, using integer division that truncates toward
    * zero: (30,60,90) over 3 entries gives (10,20,30). radius becomes the larger of a fixed
    * minimum and the truncated square root of the largest distanceAlongFrom value plus a fixed
    * constant. For example, a farthest value of 400 gives 20 plus that constant, unless the
    * minimum is larger.
    */
   private void recomputeBounds() {
      long key = cipherKey ^ (0x508482fff369a1e5L ^ 0x5084f96e7af0bc09L);
      if (this.entries.size() == 0) {
         this.center = new BlockPos(
            (int)(-428774247 ^ -428774247), (int)(-1058828263 ^ -1058828263), (int)(-940486234 ^ -940486234)
         );
         this.radius = (int)(886900912 ^ 886900912);
      } else {
         this.center = new BlockPos(
            this.centerSum.getX() / this.entries.size(),
            this.centerSum.getY() / this.entries.size(),
            this.centerSum.getZ() / this.entries.size()
         );
         int farthest = (int)(1261564113 ^ 1261564113);

         for(Walker entry : (List<Walker>) this.entries) {
            // Distances are measured from the new center, so it must be assigned before this loop.
            farthest = Math.max(entry.distanceAlongFrom(this.center), farthest);
         }

         this.radius = Math.max(
            (int)(-1008504264 ^ -1008504296), (int)Math.sqrt(farthest) + (int)(1863399692 ^ 1863399693)
         );
      }
   }

   /**
    * Appends the entry, adds its origin to centerSum before recomputeBounds reads the sum, and
    * records its power as lastUpdate. There is no duplicate check: adding the same entry twice
    * counts its origin twice.
    */
   public void addEntry(Walker entry) {
      this.entries.add(entry);
      this.centerSum = this.centerSum.add2(entry.getOrigin());
      this.recomputeBounds();
      this.lastUpdate = entry.getPower();
   }

   /**
    * Among names whose value is depleted, looks each one up as a player in the world and returns
    * the one nearest to entity by squared distance. A later name in sorted order wins a tie.
    * Returns null when no depleted name resolves to a player.
    */
   public Player findNearestEntity(LivingEntity entity) {
      long key = cipherKey ^ (0xa0386b30f0f0845eL ^ 0xa0386de525fdf42fL);
      double bestDistance = Double.MAX_VALUE;
      Player nearest = null;

      for(String name : (Set<String>) this.counts.keySet()) {
         if (this.isDepleted(name)) {
            Player player = this.world.findPlayer(name);
            if (player != null) {
               double distance = player.getDistanceSqToEntity(entity);
               if (distance <= bestDistance) {
                  nearest = player;
                  bestDistance = distance;
               }
            }
         }
      }

      return nearest;
   }

   /**
    * Makes a fixed number of attempts. Each one offsets origin by a random amount on every axis,
    * drawn as nextInt(a) minus b so it can go either way. The first candidate that is strictly
    * inside the radius and passes canFit is returned as a Vector3 at its block coordinates.
    * Returns null if every attempt fails.
    */
   private Vector3 pickSpawnPoint(BlockPos origin, int sizeX, int sizeY, int sizeZ) {
      long key = cipherKey ^ (0x195ec4f248301217L ^ 0x195ebdbbf5dc18c1L);

      for(int attempt = (int)(-1195902027 ^ -1195902027); attempt < (int)(-1715058165 ^ -1715058175); attempt++) {
         BlockPos candidate = origin.offsetBy(
            this.world.random.nextInt((int)(149465712 ^ 149465696)) - (int)(-1826994599 ^ -1826994607),
            this.world.random.nextInt((int)(1287952354 ^ 1287952356)) - (int)(-1022851620 ^ -1022851617),
            this.world.random.nextInt((int)(40033599 ^ 40033583)) - (int)(-1084259337 ^ -1084259329)
         );
         // The size arguments are packed into a BlockPos only to carry three extents into canFit.
         if (this.isNear(candidate) && this.canFit(new BlockPos(sizeX, sizeY, sizeZ), candidate)) {
            return new Vector3(candidate.getX(), candidate.getY(), candidate.getZ());
         }
      }

      return null;
   }

   /**
    * Same setup as the no-argument constructor, but with the world already set, so tick can run
    * right away.
    */
   public Cluster(World world) {
      this.counts = new TreeMap();
      this.anchors = Lists.newArrayList();
      this.world = world;
   }

   private static PayloadException asRuntime(PayloadException exception) {
      return exception;
   }

   /**
    * First-call target of a call site built by linkCallSite. It decrypts the string for args[0] as
    * id and args[1] as seed, then retargets the site to a constant handle that ignores the (int,
    * long) arguments. Each decryptStringN site therefore decrypts once, and later calls return the
    * same String without calling decrypt.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer)args[(int)(633166134 ^ 633166134)]).intValue(), ((Long)args[(int)(-1063874368 ^ -1063874367)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // The dropped parameter types must match stringType, or the retargeted site would no longer
      // have the type its callers invoke.
      Class[] dropped = new Class[(int)(-1144253096 ^ -1144253094)];
      dropped[(int)(-1503573528 ^ -1503573528)] = int.class;
      dropped[(int)(550580114 ^ 550580115)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)(-1879214060 ^ -1879214060), dropped));
      // This first call still needs its result, so the value is returned directly as well as
      // pinned into the site.
      return value;
   }

   /**
    * Returns the entry with the smallest distanceAlongFrom(pos) below a fixed starting bound. The
    * strict < keeps the first of equal entries. Returns null when the list is empty or no entry
    * beats the bound.
    */
   public Walker findClosest(BlockPos pos) {
      long key = cipherKey ^ (0x3740621e429ada65L ^ 0x3740257b1ada6e47L);
      Walker closest = null;
      int bestDistance = (int)(-1568229824 ^ -579253825);

      for(Walker entry : (List<Walker>) this.entries) {
         int distance = entry.distanceAlongFrom(pos);
         if (distance < bestDistance) {
            closest = entry;
            bestDistance = distance;
         }
      }

      return closest;
   }

   /**
    * Fails at once when the block below pos lacks a solid top. Otherwise it scans a box of the
    * given size that starts at pos's Y and goes up, centered on pos in X and Z by subtracting the
    * size divided by a fixed divisor, and fails on the first solid block. It succeeds only when
    * every block in the box is non-solid.
    */
   private boolean canFit(BlockPos size, BlockPos pos) {
      long key = cipherKey ^ (0x80159880540b4d7eL ^ 0x8015b666892fd134L);
      if (!World.hasSolidTop(this.world, pos.down())) {
         return (int)(-796481486 ^ -796481486) != 0;
      } else {
         // Integer division, so odd sizes put the extra column on the positive side.
         int startX = pos.getX() - size.getX() / (int)(-631613816 ^ -631613814);
         int startZ = pos.getZ() - size.getZ() / (int)(2010055 ^ 2010053);

         for(int x = startX; x < startX + size.getX(); x++) {
            for(int y = pos.getY(); y < pos.getY() + size.getY(); y++) {
               for(int z = startZ; z < startZ + size.getZ(); z++) {
                  if (this.world.getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) {
                     return (int)(-2009978249 ^ -2009978249) != 0;
                  }
               }
            }
         }

         return (int)(-779409491 ^ -779409492) != 0;
      }
   }

   /**
    * Writes the same fields that load reads: counters, center, centerSum, one compound per entry
    * with its origin, dx, dy and power, and one compound per name with its value. Names go out in
    * TreeMap order, so the same state always saves in the same order.
    */
   public void save(CompoundTag tag) {
      String emptyKey = "";
      long key = cipherKey ^ (0x2187f4b1faf73fc1L ^ 0x218781ac9e0e5105L);
      // Each key comes from its own decryptStringN call, which decrypts only on the first save or
      // load that reaches that call site.
      tag.putInt(
         decryptString18((int)(1646728996 ^ 1646750269), 0x2d291a5893dbbbbbL ^ 0x472e80fa29dbcd59L ^ key),
         this.nearbyCount
      );
      tag.putInt(
         decryptString19((int)(-1786535121 ^ -1786537440), 0x99c56dea8154b6d1L ^ 0xaec30b838f31042eL ^ key),
         this.radius
      );
      tag.putInt(
         decryptString20((int)(-1888795886 ^ -1888801792), 0xae8323749a0eb4L ^ 0xa316e63e914ea5bL ^ key),
         this.spawnCount
      );
      tag.putInt(
         decryptString21((int)(265246999 ^ 265250660), 0x860025e9e1af0ba5L ^ 0xc1f730ec02e4be27L ^ key),
         this.lastUpdate
      );
      tag.putInt(
         decryptString22((int)(-765235501 ^ -765234070), 0x82e62a662084c398L ^ 0xe8b771937c26d2d7L ^ key),
         this.tick
      );
      tag.putInt(
         decryptString23((int)(1274209352 ^ 1274199697), 0x64be21a350076f32L ^ 0x1aecb6c18872be11L ^ key),
         this.lastMark
      );
      tag.putInt(decryptString24((int)(1964341825 ^ 1964321452), 0x465819015beb886eL ^ 0x3fa9ae841829534dL ^ key), this.center.getX());
      tag.putInt(decryptString25((int)(-246217826 ^ -246207542), 0xa9e0b4c47f70255eL ^ 0xbba78ba26fa386f3L ^ key), this.center.getY());
      tag.putInt(
         decryptString26((int)(-1066250153 ^ -1066238242), 0x297076e60d6b33e4L ^ 0x7442db6210749680L ^ key), this.center.getZ()
      );
      tag.putInt(decryptString27((int)(-1836377752 ^ -1836378350), 0xc62de8fff1df58c2L ^ 0xccebd3e712dfdd5bL ^ key), this.centerSum.getX());
      tag.putInt(
         decryptString28((int)(-673241690 ^ -673220447), 0x3d889eb2e28c68edL ^ 0x713f38285001be02L ^ key), this.centerSum.getY()
      );
      tag.putInt(decryptString29((int)(265422975 ^ 265422822), 0xd686da14fc1d806eL ^ 0xa91aa87b6ced840fL ^ key), this.centerSum.getZ());
      // Entries are written in list order, which load restores by appending.
      ListTag entryList = new ListTag();

      for(Walker entry : (List<Walker>) this.entries) {
         CompoundTag entryTag = new CompoundTag();
         entryTag.putInt(emptyKey, entry.getOrigin().getX());
         entryTag.putInt(emptyKey, entry.getOrigin().getY());
         entryTag.putInt(emptyKey, entry.getOrigin().getZ());
         entryTag.putInt(
            decryptString30((int)(816786889 ^ 816777431), 0xfabd2cf45bcab418L ^ 0xf285032955d29af8L ^ key),
            entry.getDx()
         );
         entryTag.putInt(
            decryptString31((int)(1960082343 ^ 1960066462), 0x93e0d8b72454ec48L ^ 0x83d0bc2245c5219bL ^ key),
            entry.getDy()
         );
         entryTag.putInt(
            decryptString32((int)(-1795310334 ^ -1795325004), 0x725d2a750a2f9b80L ^ 0x3686dc7c92cb2edfL ^ key), entry.getPower()
         );
         entryList.add(entryTag);
      }

      // The entry list is attached only after all compounds are built.
      tag.put(decryptString33((int)(586481640 ^ 586459678), 0xeae6e6fb5a5b9e45L ^ 0xb6af1348e98fc07fL ^ key), entryList);

      ListTag countList = new ListTag();

      for(String name : (Set<String>) this.counts.keySet()) {
         CompoundTag countTag = new CompoundTag();
         countTag.putString(
            decryptString34((int)(-1799260179 ^ -1799263242), 0x456216f3847498cL ^ 0x36007ff73149de7cL ^ key), name
         );
         // Unboxing cannot see null here, because every name in the key set was stored with an
         // Integer by load or addCount.
         countTag.putInt(emptyKey, ((Integer)this.counts.get(name)).intValue());
         countList.add(countTag);
      }

      tag.put(decryptString35((int)(-512616533 ^ -512617946), 0xf7beb0bf2176e10eL ^ 0xd5f8fd8cbe9bef63L ^ key), countList);
   }

   /**
    * Adds amount to the current value, with absent names starting from zero, and clamps the sum
    * into a fixed range whose lower bound is negative. Stores the result, creating the name if it
    * was new, and returns it.
    */
   public int addCount(String name, int amount) {
      int clamped = MathHelper.clamp(
         this.getValue(name) + amount,
         (int)(2095703738 ^ -2095703720),
         (int)(667550807 ^ 667550813)
      );
      this.counts.put(name, clamped);
      return clamped;
   }

   /**
    * Each call stores the tick and then runs, in order: entry pruning, anchor expiry, a villager
    * recount on one fixed period and a bat recount on another, then a spawn attempt. Pruning comes
    * first so the spawn check sees the current entry count. A bat spawns only when spawnCount is
    * below nearbyCount divided by a fixed divisor, the entry count exceeds a fixed minimum, and a
    * one-in-N random draw succeeds. With nearbyCount at 0 the limit is 0, and since spawnCount is
    * never negative, no bat can spawn.
    */
   public void tick(int tick) {
      long key = cipherKey ^ (0x7f74a7762c5f81f8L ^ 0x7f74adc9f9134fd8L);
      this.tick = tick;
      this.updateEntries();
      this.removeStaleAnchors();
      if (tick % (int)(-1016101166 ^ -1016101178) == 0) {
         this.refreshCount();
      }

      if (tick % (int)(-336966168 ^ -336966154) == 0) {
         this.countAround();
      }

      int limit = this.nearbyCount / (int)(-672272591 ^ -672272581);
      if (!(this.spawnCount >= limit)
         && this.entries.size() > (int)(-1279859838 ^ -1279859818)
         && this.world.random.nextInt((int)(-1107133548 ^ -1107140404)) == 0) {
         // Spawn points are searched around the current center with a fixed footprint passed to
         // canFit.
         Vector3 spawnPoint = this.pickSpawnPoint(this.center, (int)(1547078051 ^ 1547078049), (int)(-1464312976 ^ -1464312972), (int)(-84005506 ^ -84005508));
         if (spawnPoint != null) {
            EntityBat spawned = new EntityBat(this.world);
            spawned.setPosition(spawnPoint.x, spawnPoint.y, spawnPoint.z);
            this.world.spawnEntity(spawned);
            // Counted at once so repeated attempts before the next countAround respect the limit.
            this.spawnCount += (int)(1820748148 ^ 1820748149);
         }
      }
   }

   /**
    * Applies addCount to every name. put on an existing TreeMap key only replaces the value, which
    * is not a structural change, so iterating the key set during it does not throw.
    */
   public void addToAll(int amount) {
      long key = cipherKey ^ (0x266d7ca74a3795c7L ^ 0x266d5da75d832056L);

      for(String name : (Set<String>) this.counts.keySet()) {
         this.addCount(name, amount);
      }
   }

   // Decrypts the string at the index derived from id and seed, caching the result
   private static String decrypt(int id, long seed) {
      try {
         // The cache index combines id, a masked low part of seed and a fixed constant, so a call
         // must pass the same id and seed pair every time to reach the same slot.
         int index = id
            ^ (int)(seed & (0xd230c306264695ffL ^ 0xd230c3062646ea00L))
            ^ (int)(1341721175 ^ 1341745763);
         // Each index is decrypted at most once per thread that races on it; the cached String is
         // then shared.
         if (decodedStrings[index] == null) {
            Object[] cipherState = null;

            try {
               // Cipher state is kept per thread id because Cipher instances carry mutable state
               // between init and doFinal.
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])cipherCache.get(threadId);
               if (cipherState == null) {
                  // Slot order is cipher, key factory, IV; the reads below use the same slots.
                  cipherState = new Object[(int)(-46391990 ^ -46391991)];
                  cipherState[(int)(702435319 ^ 702435319)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int)(-1119918311 ^ -1119918312)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int)(-1619112645 ^ -1619112647)] = new IvParameterSpec(
                     new byte[(int)(-2122274645 ^ -2122274653)]
                  );
                  cipherCache.put(threadId, cipherState);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // The DES key bytes are cut from the seed: the first byte from its top bits, and each
            // later byte by shifting the seed left and taking its high byte, so the key depends
            // only on seed.
            byte[] keyBytes = new byte[(int)(953705512 ^ 953705504)];
            keyBytes[(int)(1282276642 ^ 1282276642)] = (byte)((int)(seed >>> (int)(-563102645 ^ -563102605)));
            int byteIndex = (int)(-633645072 ^ -633645071);

            while (byteIndex < (int)(1411262716 ^ 1411262708)) {
               keyBytes[byteIndex] = (byte)((int)(
                  seed << byteIndex * (int)(-1779970533 ^ -1779970541) >>> (int)(417780381 ^ 417780389)
               ));
               byteIndex++;
            }

            // DESKeySpec uses the first eight bytes of the array as the key.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[(int)(1360816776 ^ 1360816777)]).generateSecret(keySpec);
            ((Cipher)cipherState[(int)(1805221050 ^ 1805221050)]).init(
               (int)(1994858954 ^ 1994858952), secretKey, (IvParameterSpec)cipherState[(int)(-1399555731 ^ -1399555729)]
            );
            // ISO-8859-1 maps each char to exactly one byte, which recovers the raw ciphertext
            // bytes from the stored String.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeUtf(((Cipher)cipherState[(int)(-116293532 ^ -116293532)]).doFinal(encrypted));
         }

         // Returns the cached plaintext, whether it was just decrypted or cached before.
         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Any failure, checked or not, is rethrown unchanged instead of being wrapped.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * True when no mark has been recorded, or when at least a fixed number of ticks has passed
    * since the last mark.
    */
   public boolean isReady() {
      long key = cipherKey ^ (0xacc4784fe3e0f447L ^ 0xacc42ca14c59e6b8L);
      return this.lastMark == 0
         ? (int)(-1808076682 ^ -1808076681) != 0
         : this.tick - this.lastMark >= (int)(1589733245 ^ 1589733741);
   }

   /**
    * Uses an unchecked generic cast to throw any Throwable without declaring it. The
    * RuntimeException return type lets callers write throw so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Uses cell 0 to link its call site once. A LinkageError from linking is stored in the cell, so
    * every later call throws the same error instead of retrying.
    */
   private static String decryptString0(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            // store keeps only the first result written to the cell, so threads racing here all
            // use one call site.
            linked = CallSiteLinker.store(
               0,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) returning String type that stringType gives the
         // call site; any other static type would throw WrongMethodTypeException.
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // Throwables from the call site propagate unchanged through pass.
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Resolves and caches in cell 1 the static method of this class with the linkType signature,
    * the signature linkCallSite has. A lookup failure is turned into a LinkageError and cached, so
    * it repeats on every call.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               1,
               MethodHandles.lookup()
                  .findStatic(Cluster.class, "", linkType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.store(1, null, CallSiteLinker.toLinkageError(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(1, null, error);
         }
      }

      return (MethodHandle)linked.getLinked();
   }

   /**
    * (Lookup, String, MethodType) returning CallSite, the signature of linkCallSite and the
    * argument list that CallSiteLinker.link passes.
    */
   private static MethodType linkType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) returning String. Every decryptStringN call site has this type, and
    * bootstrapConstant drops these same parameter types.
    */
   private static MethodType stringType() {
      Class[] parameters = new Class[(int)(-1144253094 ^ -1144253096)];
      parameters[(int)(-1503573528 ^ -1503573528)] = int.class;
      parameters[(int)(550580114 ^ 550580115)] = long.class;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking scheme as decryptString0, using cell 2.
    */
   private static String decryptString1(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               2,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 3.
    */
   private static String decryptString2(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               3,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 4.
    */
   private static String decryptString3(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               4,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 5.
    */
   private static String decryptString4(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               5,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 6.
    */
   private static String decryptString5(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               6,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 7.
    */
   private static String decryptString6(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               7,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 8.
    */
   private static String decryptString7(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               8,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 9.
    */
   private static String decryptString8(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               9,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 10.
    */
   private static String decryptString9(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               10,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 11.
    */
   private static String decryptString10(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               11,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 12.
    */
   private static String decryptString11(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               12,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 13.
    */
   private static String decryptString12(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               13,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 14.
    */
   private static String decryptString13(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               14,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 15.
    */
   private static String decryptString14(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               15,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 16.
    */
   private static String decryptString15(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               16,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 17.
    */
   private static String decryptString16(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               17,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 18, the last cell before the one constantBootstrapHandle
    * holds.
    */
   private static String decryptString17(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               18,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Resolves and caches in cell 19 the static method of this class with the constantType
    * signature, the signature bootstrapConstant has. linkCallSite wraps this handle as each new
    * site's first target.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               19,
               MethodHandles.lookup()
                  .findStatic(Cluster.class, "", constantType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.store(19, null, CallSiteLinker.toLinkageError(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(19, null, error);
         }
      }

      return (MethodHandle)linked.getLinked();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object, matching the three leading
    * arguments linkCallSite binds plus the collected call arguments.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking scheme, using cell 20, the first cell after the one constantBootstrapHandle
    * holds.
    */
   private static String decryptString18(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               20,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 21.
    */
   private static String decryptString19(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               21,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 22.
    */
   private static String decryptString20(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               22,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 23.
    */
   private static String decryptString21(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               23,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 24.
    */
   private static String decryptString22(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               24,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 25.
    */
   private static String decryptString23(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               25,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 26.
    */
   private static String decryptString24(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               26,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 27.
    */
   private static String decryptString25(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               27,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 28.
    */
   private static String decryptString26(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               28,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 29.
    */
   private static String decryptString27(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               29,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 30.
    */
   private static String decryptString28(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               30,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 31.
    */
   private static String decryptString29(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               31,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 32.
    */
   private static String decryptString30(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               32,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 33.
    */
   private static String decryptString31(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               33,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 34.
    */
   private static String decryptString32(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               34,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(34, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 35.
    */
   private static String decryptString33(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               35,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(35, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 36.
    */
   private static String decryptString34(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               36,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(36, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same linking scheme, using cell 37, the last of the 38 cells.
    */
   private static String decryptString35(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               37,
               CallSiteLinker.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", stringType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.getLinked()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   // Decrypts the packed string table into encryptedStrings
   static {
      try {
         // Created first, because decrypt reads this map and nothing else in the block depends on
         // it.
         cipherCache = new HashMap((int)(-1871457676 ^ -1871457671));
         // cipherKey is already set here, since its field initializer runs before this block in
         // textual order.
         long key = cipherKey ^ (0xf0f07366003b3af7L ^ 0xf0f024381a35eb4dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(1080554014 ^ 1080554012);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Builds the DES key bytes from key with the same shifting scheme decrypt applies to a
         // seed.
         byte[] keyBytes = new byte[(int)(1640896591 ^ 1640896583)];
         keyBytes[(int)(756494057 ^ 756494057)] = (byte)((int)(key >>> (int)(989724149 ^ 989724109)));
         int byteIndex = (int)(1929857667 ^ 1929857666);

         while (byteIndex < (int)(1039999658 ^ 1039999650)) {
            keyBytes[byteIndex] = (byte)((int)(
               key << byteIndex * (int)(391384381 ^ 391384373) >>> (int)(2120735822 ^ 2120735862)
            ));
            byteIndex++;
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(
            new byte[(int)(-1476015849 ^ -1476015841)]
         );
         cipher.init(mode, secretKey, iv);
         // Fixed capacity for every string in both packed segments; count fills it in order.
         String[] decrypted = new String[(int)(502428564 ^ 502428592)];
         int count = (int)(-1439635051 ^ -1439635051);
         String packed = "";
         int packedLength = packed.length();
         // Length of the first chunk; every later chunk's length is read from the single char that
         // precedes it.
         int chunkLength = (int)(1631194081 ^ 1631194097);
         // The operands are bitwise complements, so offset starts at minus one and the
         // pre-increment below reads from index zero.
         int offset = (int)(-1884850478 ^ 1884850477);

         outer:
         while (true) {
            // Each chunk starts just past its length char, which ++offset skips.
            String chunk = packed.substring(++offset, offset + chunkLength);
            // Starts at minus one, again a complement pair, so the first segment is handled by the
            // default branch.
            int pass = (int)(964701689 ^ -964701690);

            do {
               // Each chunk is decrypted and decoded; intern makes equal strings share one
               // instance.
               String value = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     decrypted[count++] = value;
                     // Moving past the chunk lands on the next length char; running out means this
                     // segment is finished.
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                     }

                     // Both final arrays are assigned only after the second segment is fully read.
                     encryptedStrings = decrypted;
                     decodedStrings = new String[(int)(-1588252952 ^ -1588252980)];
                     break outer;
                  default:
                     // First segment: stores the value and, while chunks remain, restarts the
                     // outer loop at the next chunk.
                     decrypted[count++] = value;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                     }

                     // When the first segment ends, reading switches to a second packed string
                     // with its own first-chunk length and an offset of minus one, again from a
                     // complement pair.
                     packed = "";
                     packedLength = packed.length();
                     chunkLength = (int)(-389778952 ^ -389778968);
                     offset = (int)(-1972181221 ^ 1972181220);
               }

               chunk = packed.substring(++offset, offset + chunkLength);
               // Zero routes every following chunk to the second-segment branch.
               pass = (int)(-979179719 ^ -979179719);
            } while (!assertionsOff);

            throw null;
         }
      } catch (Throwable thrown) {
         // A failure here escapes class initialization, so the JVM reports it as an
         // ExceptionInInitializerError, or as the error itself, and the class cannot be used.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * One immutable result per cell: either a linked value or the LinkageError from linking it,
    * never both in practice.
    */
   private static final class CallSiteLinker {
      /**
       * Slot 0 and slots 2 to 18 and 20 to 37 hold the call sites of decryptString0 to
       * decryptString35; slot 1 holds the bootstrap handle and slot 19 the constant-bootstrap
       * handle.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(38);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means only the first result ever stored sticks. Reading the cell
       * back returns that winner, so a losing thread drops its own result.
       */
      static CallSiteLinker store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is rethrown on every call, making a linking failure permanent for that
       * cell.
       */
      Object getLinked() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose target
       * type equals arguments[2], the requested MethodType. Errors pass through as they are; any
       * other Throwable is wrapped in BootstrapMethodError.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
               || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2])
                  .invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns the cause directly when it is already a LinkageError. Otherwise it maps the
       * exception to the matching linkage error, with IncompatibleClassChangeError as the default.
       * The checks run in sequence, so a later match replaces an earlier one.
       */
      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as rethrowUnchecked, so throwables from a call site reach callers
       * of decryptStringN unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
