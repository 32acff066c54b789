/*
 * Decides, chunk by chunk, whether a structure starts there and keeps every started structure in
 * two maps keyed by the packed chunk position. Position queries run against those maps. Started
 * structures are loaded lazily from per-world saved data by ensureLoaded, which the public queries
 * run first, and new or updated structures are written back through the same holder. findNearest
 * reseeds the shared random from the world seed and the queried chunk before calling placeAt, so
 * placeAt runs with a random state derived from both. Crash-report text and saved-tag keys come
 * from a DES-encoded table filled in the static initializer and read through lazily linked call
 * sites that decode each entry once and return the cached string after that.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses supply the spawn test, the structure factory and the saved-data name, and the final
 * placeAt and the query methods here build on those three hooks.
 */
public abstract class StructureGenerator extends BaseFeature {
   /**
    * Holds the same packed-chunk keys and LayoutNode values as components. placeAt checks only
    * this index to decide whether a chunk was already handled, so both maps must be updated
    * together.
    */
   private LongHashMap chunkIndex = new LongHashMap();
   /**
    * Class-wide base value. Each method XORs it with its own constant into a local key, and the
    * static initializer derives the string table's DES key from it. Field initializers run before
    * the static block, so it is set when that block reads it.
    */
   private static final long cipherKey = Bootstrap3.create(0xb242739d0d5cde18L ^ 0x448955f14259d56fL, 0x7cb5cceeffdb5fe3L ^ 0xd95cdb10d562efedL, MethodHandles.lookup().lookupClass()).scale(0xdce6ce8c4a3b32e9L ^ 0xdce61bca5664f822L);
   /**
    * Per-world saved data for this structure name, loaded or created on first use by ensureLoaded.
    * It stays null until then, and that null is what lets ensureLoaded run its load only once.
    */
   private StringDecryptor6 holder;
   /**
    * Every throw null guard in this class fires only when this flag is true. While it is false,
    * the loops and branches run as written.
    */
   public static boolean assertionsDisabled;
   /**
    * Filled once by the static initializer with entries that have already passed through the
    * class-wide cipher. decryptString runs each entry through a second DES pass keyed by the
    * caller's seed.
    */
   private static final String[] encryptedNames;
   /**
    * Per-thread cipher kit keyed by thread id. It holds a Cipher, a SecretKeyFactory and an
    * IvParameterSpec, so Cipher instances, which keep state between init and doFinal, are not
    * shared across threads.
    */
   private static final Map threadCiphers = new HashMap<>((int)((long)-940937767 ^ -940937772));
   /**
    * Lazily filled cache parallel to encryptedNames. A null slot means that entry has not been
    * decoded yet.
    */
   private static final String[] decryptedNames;
   /**
    * Every started structure, keyed by packed chunk position. The query methods iterate its
    * values, so disabled starts stay in the map and are filtered by isEnabled at each use.
    */
   protected Map components = Maps.newHashMap();

   static {
      try {
         // The key for the string table follows from cipherKey XORed with a fixed value.
         long key = cipherKey ^ (0xf7f236ff66dbc48dL ^ 0xf7f22908aae9747cL);
         Cipher decryptor;
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1746160189 ^ 1746160191);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DESKeySpec bytes are cut from the 64-bit key. The first byte comes from an unsigned
         // right shift, and each later byte from shifting left by a multiple of its position and
         // then back right, which isolates one byte per position.
         byte[] keyBytes = new byte[(int)((long)507316649 ^ 507316641)];
         keyBytes[(int)((long)-1919918772 ^ -1919918772)] = (byte)(int)(key >>> (int)((long)-2084671357 ^ -2084671301));
         int index = (int)((long)2065234193 ^ 2065234192);
         while (index < (int)((long)1513156119 ^ 1513156127)) {
            keyBytes[index] = (byte)(int)(key << index * (int)((long)-472302001 ^ -472302009) >>> (int)((long)-433928187 ^ -433928131));
            index++;
            if (StructureGenerator.assertionsDisabled) {
               throw null;
            }
         }

         // CBC needs an IV, and the same fixed construction reappears in decryptString's
         // per-thread kit, so both passes use matching IVs.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)527873363 ^ 527873371)]));
         // Sized to hold the entries of both blocks. count is the next free index and keeps
         // growing across the two blocks.
         String[] names = new String[(int)((long)-1477172981 ^ -1477172992)];
         int count = (int)((long)-1619828173 ^ -1619828173);
         String data = "";
         int length = "".length();
         // Length of the first entry. After each entry, the character just past it is read as the
         // next entry's length.
         int chunkLength = (int)((long)1081278877 ^ 1081278901);
         // Each round begins with offset++ to step over the length character just read, so offset
         // starts one position before the first entry.
         int offset = (int)((long)2101196232 ^ -2101196233);

         // The table is stored as two length-prefixed encrypted blocks; the second block finishes the table.
         outer:
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // stage selects which block is being read. Entries of the first block go through the
            // default branch, and entries of the second block go through case 0, which ends the
            // load.
            int stage = (int)((long)-646008077 ^ 646008076);
            if (StructureGenerator.assertionsDisabled) {
               throw null;
            }

            do {
               // Each entry's chars are taken one byte each via ISO-8859-1, run through the table
               // cipher, packed back into chars and interned so equal entries share one instance.
               String decoded = packChars(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     names[count++] = decoded;
                     // Moves past the entry and reads the next length character. When offset
                     // reaches the end of the block, there is no next entry.
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (StructureGenerator.assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // The arrays are published only after the final entry, so decryptString never
                     // sees a partly filled table through these fields.
                     encryptedNames = names;
                     // The cache gets its own array of nulls, and decryptString fills a slot the
                     // first time that slot is requested.
                     decryptedNames = new String[(int)((long)1104589675 ^ 1104589664)];
                     if (StructureGenerator.assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     names[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (StructureGenerator.assertionsDisabled) {
                           throw null;
                        }
                        // More entries remain in the first block, so continue outer restarts with
                        // offset++ and a new chunk while keeping the default stage.
                        continue outer;
                     }

                     // The first block is exhausted. This switches to the second block, resets its
                     // length, first entry length and start offset, then falls out of the switch
                     // to read it in stage 0.
                     data = "";
                     length = "".length();
                     chunkLength = (int)((long)1336060173 ^ 1336060237);
                     offset = (int)((long)-1139895302 ^ 1139895301);
                     break;
               }

               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               // From here on case 0 handles entries, so reaching the end of this block publishes
               // the table.
               stage = (int)((long)668111659 ^ 668111659);
            } while (!StructureGenerator.assertionsDisabled);

            // Reached only if the loop condition fails, which needs assertionsDisabled to be true.
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions from the cipher and encoding calls leave the
         // initializer unwrapped, and class initialization then fails.
         throw rethrow(thrown);
      }
   }

   public StructureGenerator() {
   }

   /**
    * Called only after canSpawnAt has accepted the chunk. The returned node is stored, saved and
    * later iterated with isEnabled, so it must not be null.
    */
   protected abstract LayoutNode createStructure(int chunkX, int chunkZ);

   /**
    * Also the key under which saved data is loaded and stored, so it must stay the same between
    * runs for saved structures to be found again.
    */
   public abstract String getStructureName();

   /**
    * Consulted once per unindexed chunk, after placeAt has advanced the shared random by one call.
    */
   protected abstract boolean canSpawnAt(int chunkX, int chunkZ);

   @Override
   protected final void placeAt(World world, int chunkX, int chunkZ, int originX, int originZ, CipherStrings blocks) {
      // Local key mixed into the seed of every string lookup in this method. Each method XORs in
      // its own constant, so seeds differ between methods.
      long key = cipherKey ^ (0x662494f2d21da8b7L ^ 0x6624a41d3ca76d23L);
      // Loading first matters because saved starts enter chunkIndex there, so a chunk started in
      // an earlier session is skipped below instead of being started again.
      this.ensureLoaded(world);
      if (!this.chunkIndex.containsKey(GridPos.pack(chunkX, chunkZ))) {
         // The random is advanced once per unindexed chunk before the spawn test, whether or not a
         // structure starts.
         this.random.nextInt();

         try {
            if (this.canSpawnAt(chunkX, chunkZ)) {
               LayoutNode start = this.createStructure(chunkX, chunkZ);
               // A chunk is indexed only when a structure starts, so a rejected chunk is tested
               // again on the next call. Both maps get the same node under the same packed key.
               this.components.put(GridPos.pack(chunkX, chunkZ), start);
               this.chunkIndex.put(GridPos.pack(chunkX, chunkZ), start);
               // Saves the new start into the holder right away, so it is present in saved data
               // alongside the loaded ones.
               this.placeComponent(chunkX, chunkZ, start);
            }
         } catch (Throwable thrown) {
            // Any failure in the spawn test or the factory becomes a crash report. Its labels come
            // from the string table, and each site's seed combines a fixed value with this
            // method's key.
            CrashReport report = CrashReport.create(thrown, decryptSite4((int)((long)542861491 ^ 542849268), 0x541e5c8d9359a2b7L ^ 0x207daefc9d6f7639L ^ key));
            CrashReportCategory category = report.addCategory(decryptSite5((int)((long)864918837 ^ 864915302), 0x9e057164ec28d051L ^ 0x90cc2cf889b6c6c8L ^ key));
            // The suppliers receive this generator and the chunk coordinates rather than
            // precomputed text.
            category.recordCall(decryptSite6((int)((long)1489341976 ^ 1489348114), 0x794f17129156fa94L ^ 0x1654c51b1bee565eL ^ key), new StructureNameSupplier(this, chunkX, chunkZ));
            category.addEntry(decryptSite7((int)((long)-1336340161 ^ -1336331239), 0xfab8d44022c6552L ^ 0x6817512ecd42c4bcL ^ key), String.format(decryptSite8((int)((long)-27902896 ^ -27914034), 0x1e1aa33a8fc9e3fdL ^ 0x76e0cc55d2644ba1L ^ key), chunkX, chunkZ));
            category.recordCall(decryptSite9((int)((long)-1628289698 ^ -1628297760), 0xebf4584d9a1a1670L ^ 0xe7f9ae8e6d10720aL ^ key), new PositionDescriptionSupplier(this, chunkX, chunkZ));
            category.recordCall(decryptSite10((int)((long)-793679825 ^ -793675212), 0xeccbf3efa756dabbL ^ 0xda0981abc5084c63L ^ key), new GeneratorClassNameSupplier(this));
            // The report travels inside PayloadException, carrying the original throwable and the
            // chunk details together.
            throw new PayloadException(report);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   /**
    * Records the start's saved state under the given chunk coordinates and refreshes the holder.
    * tryGenerate passes the start's width and depth here as those coordinates.
    */
   private void placeComponent(int chunkX, int chunkZ, LayoutNode start) {
      this.holder.attachRange(start.saveState(chunkX, chunkZ), chunkX, chunkZ);
      this.holder.refresh();
   }

   private void ensureLoaded(World world) {
      long key = cipherKey ^ (0x14ab194c5235fb9dL ^ 0x14ab0d2fafa23c6aL);
      // Once holder is set, this returns at once, so loading happens at most once per instance
      // even when later calls pass a different world.
      if (this.holder != null) {
         return;
      }

      // Saved data has two sources: the shared cache from Dispatcher when it is available,
      // otherwise the world's own store. The same choice is made again when new data is registered
      // below.
      if (Dispatcher.INSTANCE.isAvailable()) {
         ObjectCache cache = (ObjectCache)Dispatcher.invoke(world, Dispatcher.INSTANCE, new Object[(int)((long)547419567 ^ 547419567)]);
         this.holder = (StringDecryptor6)cache.loadEntry(StringDecryptor6.class, this.getStructureName());
      } else {
         this.holder = (StringDecryptor6)world.loadData(StringDecryptor6.class, this.getStructureName());
      }

      StringDecryptor6 data = this.holder;
      if (data == null) {
         // Nothing saved yet: register fresh data and stop here.
         this.holder = new StringDecryptor6(this.getStructureName());
         // Registration uses the same store the load path just tried, so the fresh holder is found
         // there on the next load.
         if (Dispatcher.INSTANCE.isAvailable()) {
            ObjectCache cache = (ObjectCache)Dispatcher.invoke(world, Dispatcher.INSTANCE, new Object[(int)((long)-430291914 ^ -430291914)]);
            cache.putEntry(this.getStructureName(), this.holder);
            return;
         }

         world.setData(this.getStructureName(), this.holder);
         return;
      }

      // Each top-level tag in the holder is one saved structure. Entries that are not compound
      // tags or that lack either coordinate key are skipped rather than failing the load.
      CompoundTag tags = data.getHandler();

      for (String name : (Set<String>)tags.keySet()) {
         Tag tag = tags.get(name);
         // Only tags with this type id are treated as compound tags, and the cast below depends on
         // this check.
         if (tag.getId2() != (int)((long)391938540 ^ 391938534)) {
            continue;
         }

         CompoundTag entry = (CompoundTag)tag;
         if (!entry.contains(decryptSite0((int)((long)775177958 ^ 775169904), 0xe445fe1716ca1ed7L ^ 0x8ba810d8b456f9e5L ^ key))
               || !entry.contains(decryptSite1((int)((long)-441541477 ^ -441533030), 0xfb9544d8723a657bL ^ 0xf2f488c7bb9ec2dfL ^ key))) {
            continue;
         }

         // The coordinates stored with the entry become the map key, so a start is filed under the
         // chunk it was saved for.
         int chunkX = entry.getInt(decryptSite2((int)((long)-2016784041 ^ -2016781940), 0xb2ce7c3e0c9fd4f9L ^ 0xba74a14511395a84L ^ key));
         int chunkZ = entry.getInt(decryptSite3((int)((long)-396030492 ^ -396021048), 0xc0eea2d55e0197b7L ^ 0x83f6194786472e39L ^ key));
         // TypeRegistry rebuilds the node from the tag, and a null result leaves the entry out of
         // both maps.
         LayoutNode start = TypeRegistry.createNode(entry, world);
         if (start == null) {
            continue;
         }

         // Loaded starts go into both maps exactly as placeAt adds them, so placeAt later treats
         // their chunks as done.
         this.components.put(GridPos.pack(chunkX, chunkZ), start);
         this.chunkIndex.put(GridPos.pack(chunkX, chunkZ), start);
      }
   }

   /**
    * Coarse test that answers true when any enabled start's overall shape contains the position.
    * Unlike findComponentAt, it does not check individual pieces.
    */
   public boolean containsPosition(World world, BlockPos position) {
      long key = cipherKey ^ (0xe07330c4a2a88b27L ^ 0xe0736493075f45cfL);
      this.ensureLoaded(world);
      Iterator iterator = this.components.values().iterator();
      LayoutNode start;

      do {
         if (!iterator.hasNext()) {
            // Reached when every start has been checked without a match. The constant is a value
            // XORed with itself, so the result is false.
            return (int)((long)1868957405 ^ 1868957405) != 0;
         }

         start = (LayoutNode)iterator.next();
      } while (!start.isEnabled() || !start.getShape().containsPoint(position));

      // The loop stops only on an enabled start whose shape holds the position, so this returns
      // true.
      return (int)((long)-948114996 ^ -948114995) != 0;
   }

   public BlockPos findNearest(World world, BlockPos position) {
      long key = cipherKey ^ (0x6c50f2d12a4634e6L ^ 0x6c50a41a553020d6L);
      // Stores the world for isInsideStructure, which has no world parameter.
      this.world = world;
      this.ensureLoaded(world);
      // Two longs drawn from the world seed are multiplied by the chunk coordinates and XORed with
      // the seed again, so the random state placeAt sees depends on both the world and the queried
      // chunk.
      this.random.setSeed(world.getSeed());
      long seedX = this.random.nextLong();
      long seedZ = this.random.nextLong();
      long mixedX = (long)(position.getX() >> (int)((long)-1819231730 ^ -1819231734)) * seedX;
      long mixedZ = (long)(position.getZ() >> (int)((long)1264674835 ^ 1264674839)) * seedZ;
      this.random.setSeed(mixedX ^ mixedZ ^ world.getSeed());
      // Makes sure the chunk containing the position has been tested for a start before the
      // search. The origin arguments are fixed values and the block buffer is null.
      this.placeAt(world, position.getX() >> (int)((long)894872244 ^ 894872240), position.getZ() >> (int)((long)1761494418 ^ 1761494422), (int)((long)-1702006131 ^ -1702006131), (int)((long)813356983 ^ 813356983), (CipherStrings)null);
      double nearestDistance = Double.MAX_VALUE;
      BlockPos nearest = null;

      // Compares squared distances, which avoids square roots without changing which origin is
      // nearest. For example, origins at squared distances 25 and then 9 yield the second, and a
      // later one also at 9 does not replace it because the test is strict.
      for (LayoutNode start : (Collection<LayoutNode>)this.components.values()) {
         if (start.isEnabled()) {
            // The first child's origin stands for the whole structure, so every enabled start must
            // have at least one child.
            StructurePiece firstPiece = (StructurePiece)start.getChildren().get((int)((long)-604399776 ^ -604399776));
            BlockPos origin = firstPiece.getOrigin();
            double distance = origin.distanceSquaredTo(position);
            if (distance < nearestDistance) {
               nearestDistance = distance;
               nearest = origin;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Loaded or started structures win. The subclass candidate list is consulted only when no
      // enabled start exists.
      if (nearest != null) {
         return nearest;
      } else {
         List candidates = this.getCandidates();
         if (candidates != null) {
            BlockPos nearestCandidate = null;

            // nearestDistance is still Double.MAX_VALUE here, so the first candidate with a finite
            // distance is taken and the rest compete against it.
            for (BlockPos candidate : (List<BlockPos>)candidates) {
               double distance = candidate.distanceSquaredTo(position);
               if (distance < nearestDistance) {
                  nearestDistance = distance;
                  nearestCandidate = candidate;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }

            // Null when the candidate list is empty.
            return nearestCandidate;
         } else {
            return null;
         }
      }
   }

   /**
    * Precise test in which the start's shape is only a first filter and the position must also lie
    * in one piece's bounding box. A position in a gap between the pieces of one start falls
    * through to the next start, and null means no piece of any enabled start contains it.
    */
   protected LayoutNode findComponentAt(BlockPos position) {
      long key = cipherKey ^ (0x9add2603851f1d42L ^ 0x9add46bbccabf47fL);

      for (LayoutNode start : (Collection<LayoutNode>)this.components.values()) {
         if (start.isEnabled() && start.getShape().containsPoint(position)) {
            if (assertionsDisabled) {
               throw null;
            }

            for (StructurePiece piece : (LinkedList<StructurePiece>)start.getChildren()) {
               if (piece.getBoundingBox().containsPoint(position)) {
                  return start;
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return null;
   }

   public boolean isInsideStructure(BlockPos position) {
      long key = cipherKey ^ (0x5014d05f03cb29e3L ^ 0x5014a00ca26a818bL);
      int found;
      // Uses the world field, so it loads from whatever world was last stored there.
      this.ensureLoaded(this.world);
      if (this.findComponentAt(position) != null) {
         found = (int)((long)2113651427 ^ 2113651426);
         if (assertionsDisabled) {
            throw null;
         }
         return found != 0;
      }

      found = (int)((long)2060618309 ^ 2060618309);
      return found != 0;
   }

   /**
    * Returns true when at least one start was updated for this chunk.
    */
   public boolean tryGenerate(World world, Random random, GridPos chunk) {
      long key = cipherKey ^ (0x331398cfebee4ed0L ^ 0x3313b1cd62cecba9L);
      this.ensureLoaded(world);
      // Chunk row and col become block coordinates through a shift and a fixed offset. The end
      // corner is a fixed span beyond them, both for the intersection test and for the box passed
      // to updateChildren.
      int blockX = (chunk.row << (int)((long)-158151231 ^ -158151227)) + (int)((long)-1246335719 ^ -1246335727);
      int blockZ = (chunk.col << (int)((long)-273692719 ^ -273692715)) + (int)((long)-1152785633 ^ -1152785641);
      int generated = (int)((long)1252982413 ^ 1252982413);

      for (LayoutNode start : (Collection<LayoutNode>)this.components.values()) {
         // A start is updated only when it is enabled, it accepts this chunk, and its shape
         // overlaps the chunk's block area.
         if (start.isEnabled() && start.accepts(chunk)) {
            if (assertionsDisabled) {
               throw null;
            }

            if (start.getShape().intersectsXZ(blockX, blockZ, blockX + (int)((long)835029003 ^ 835028996), blockZ + (int)((long)1634804835 ^ 1634804844))) {
               if (assertionsDisabled) {
                  throw null;
               }

               start.updateChildren(world, random, new Box(blockX, blockZ, blockX + (int)((long)1320687044 ^ 1320687051), blockZ + (int)((long)955672855 ^ 955672856)));
               // After the children are updated, onInput is given the chunk and the changed state
               // is saved again.
               start.onInput(chunk);
               generated = (int)((long)-1670508757 ^ -1670508758);
               // Saves under the start's width and depth as the chunk coordinates, not under the
               // chunk being generated.
               this.placeComponent(start.getWidth(), start.getDepth(), start);
            }
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return generated != 0;
   }

   /**
    * Hook for findNearest's fallback. The base class has no candidates, so findNearest returns
    * null when no enabled start exists.
    */
   protected List getCandidates() {
      return null;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * Builds a mutable call site whose first target funnels the call's arguments into the constant
    * handler, prefixed by the lookup, the site itself and the name.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's own arguments, one int and one long for the string sites,
         // into the trailing Object[] parameter.
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)1155230426 ^ 1155230425)];
         leading[(int)((long)1480914218 ^ 1480914218)] = lookup;
         leading[(int)((long)-1333696588 ^ -1333696587)] = site;
         leading[(int)((long)-1140463221 ^ -1140463223)] = name;
         // insertArguments fixes the three leading values. explicitCastArguments then adapts the
         // collecting handle to the site's exact type, boxing the int and long and casting the
         // Object result.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-887158121 ^ -887158121), leading), type));
      } catch (Exception e) {
         // Any failure while building the target is reported with the site's name and type.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   // Decrypts the requested entry once and then pins the call site to the result.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The int and long arrive boxed in the collected array, in call order.
      String value = decryptString(((Integer)arguments[(int)((long)1518257403 ^ 1518257403)]).intValue(), ((Long)arguments[(int)((long)-1650458124 ^ -1650458123)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)1151240128 ^ 1151240130)];
      dropped[(int)((long)534718129 ^ 534718129)] = int.class;
      dropped[(int)((long)-572173828 ^ -572173827)] = long.class;
      // dropArguments keeps the site's (int, long) shape while ignoring both values, so later
      // calls return this string without decoding.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)986754772 ^ 986754772), dropped));
      return value;
   }

   /**
    * Decodes one table entry on its first request and returns the cached string afterwards.
    */
   private static String decryptString(int index, long seed) {
      try {
         // The slot comes from the index XORed with the low bits of the seed and a fixed value, so
         // the index alone does not pick the entry. A seed with different low bits selects a
         // different slot.
         int slot = index ^ (int)(seed & (0xcc0f0eb4190563fcL ^ 0xcc0f0eb419051c03L)) ^ (int)((long)702314317 ^ 702303140);
         if (StructureGenerator.decryptedNames[slot] == null) {
            Object[] ciphers;
            ready: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  // Looks up this thread's cipher kit, which is built once per thread instead of
                  // once per call.
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break ready;
                  }

                  // Kit layout is the Cipher, then the SecretKeyFactory, then the IvParameterSpec,
                  // and the reads below use these positions.
                  ciphers = new Object[(int)((long)-302649784 ^ -302649781)];
                  ciphers[(int)((long)-1685264570 ^ -1685264570)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)-38069300 ^ -38069299)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-959069262 ^ -959069264)] = new IvParameterSpec(new byte[(int)((long)-1002064926 ^ -1002064918)]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Turns the seed into DES key bytes with the same shifting scheme as the static
            // initializer, so each entry's key comes from its caller's seed.
            byte[] keyBytes = new byte[(int)((long)-499652846 ^ -499652838)];
            keyBytes[(int)((long)-2085360279 ^ -2085360279)] = (byte)(int)(seed >>> (int)((long)-1180758925 ^ -1180758965));
            int position = (int)((long)1838279124 ^ 1838279125);
            while (position < (int)((long)-853811302 ^ -853811310)) {
               keyBytes[position] = (byte)(int)(seed << position * (int)((long)974653924 ^ 974653932) >>> (int)((long)2001263027 ^ 2001262987));
               position++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-61834999 ^ -61835000)]).generateSecret(spec);
            ((Cipher)ciphers[(int)((long)568448351 ^ 568448351)]).init((int)((long)1180945742 ^ 1180945740), secretKey, (IvParameterSpec)ciphers[(int)((long)-165461029 ^ -165461031)]);
            // ISO-8859-1 maps each char of the stored entry back to one byte, undoing the packing
            // done when the table was loaded.
            byte[] bytes = encryptedNames[slot].getBytes("ISO-8859-1");
            // Stored in the cache so later calls for this slot skip the cipher.
            StructureGenerator.decryptedNames[slot] = packChars(((Cipher)ciphers[(int)((long)-1263779327 ^ -1263779327)]).doFinal(bytes));
         }

         return StructureGenerator.decryptedNames[slot];
      } catch (Throwable thrown) {
         // Cipher and encoding exceptions leave through rethrow without being wrapped.
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 style byte sequences into characters.
   private static String packChars(byte[] bytes) {
      // count is the number of chars written. It can end below the byte count, because a
      // multi-byte sequence produces a single char.
      int count = (int)((long)441892721 ^ 441892721);
      int length;
      // Sizing the char array to the byte count is enough, because every char consumes at least
      // one byte.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-1577236069 ^ -1577236069);

      while (index < length) {
         int value;
         // The byte is masked to its unsigned value before the comparison, so bytes with the top
         // bit set are not read as negative.
         if ((value = (int)((long)-927159534 ^ -927159315) & bytes[index]) < (int)((long)-1475250838 ^ -1475250774)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int)((long)-494692347 ^ -494692123)) {
            // In the two-byte form, the lead byte's low bits form the upper part of the char and
            // the next byte's low bits form the rest.
            char high = (char)((char)(value & (int)((long)1902919540 ^ 1902919531)) << (int)((long)1239380960 ^ 1239380966));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)-584664423 ^ -584664410)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int)((long)-600962433 ^ -600962435)) {
            char high = (char)((char)(value & (int)((long)1845301674 ^ 1845301669)) << (int)((long)-731373203 ^ -731373215));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)-146476861 ^ -146476804)) << (int)((long)-324725799 ^ -324725793));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)-1346872353 ^ -1346872352)));
            chars[count++] = combined;
         }

         // Moves past the last byte consumed by whichever branch ran.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the filled prefix becomes the string.
      return new String(chars, (int)((long)-1589387622 ^ -1589387622), count);
   }

   /**
    * Throws its argument unchanged. The unchecked cast to T lets checked exceptions pass without a
    * throws clause, and the RuntimeException return type lets callers write throw rethrow(x) so
    * the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Resolves a handle to the static method of constantType's shape once and memoizes it in cell
    * 0. A lookup failure is stored as a LinkageError and thrown again by every later get.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StructureGenerator.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrapConstant's parameters (lookup, mutable site, name and collected arguments)
    * and returns Object, so it fits the collector built in bootstrap.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Each decryptSite method owns one cell and one call site, and this one uses cell 1 for the
    * first key a saved entry must contain. On the first call the site runs the constant handler,
    * and from then on it returns the string decoded then.
    */
   private static String decryptSite0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String type, which is why the result is cast to
         // String and the primitive parameters are passed directly.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 2 memoizes the handle to the bootstrap method, which all string sites share.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StructureGenerator.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Bootstrap shape that takes a lookup, a name and the requested type and returns a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string site and of its target after linking. CallSiteLinkage.site rejects a
    * site whose target type differs.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking scheme as decryptSite0 on cell 3. ensureLoaded uses it for the second key a
    * saved entry must contain.
    */
   private static String decryptSite1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4, which supplies the key ensureLoaded reads chunkX from.
    */
   private static String decryptSite2(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5, which supplies the key ensureLoaded reads chunkZ from.
    */
   private static String decryptSite3(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6, used by placeAt for the text passed to CrashReport.create.
    */
   private static String decryptSite4(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7, used for the category name in placeAt's crash report.
    */
   private static String decryptSite5(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8, used for the label of the structure-name supplier.
    */
   private static String decryptSite6(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 9, used for the label of the formatted chunk coordinates.
    */
   private static String decryptSite7(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 10, used for the format pattern applied to chunkX and chunkZ, so its placeholders must
    * accept two ints.
    */
   private static String decryptSite8(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 11, used for the label of the position-description supplier.
    */
   private static String decryptSite9(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 12, used for the label of the generator class-name supplier.
    */
   private static String decryptSite10(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds, per numbered cell, one lazily resolved handle or call site, or else the LinkageError
    * raised while resolving it.
    */
   private static final class CallSiteLinkage {
      /**
       * Thirteen cells: 0 for constantHandle, 2 for bootstrapHandle, and 1 and 3 to 12 for the
       * eleven string sites.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      /**
       * Only one of value and error is meaningful for a cell, and get checks the error first.
       */
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first result stored for a cell. A thread that loses the race gets
       * the winner's entry from the re-read, so every caller sees one entry per cell.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, so a failed link fails each use the same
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
       * Invokes the bootstrap with the lookup, name and type, then checks that it returned a
       * CallSite whose target has the requested type. Errors pass through unchanged, and any other
       * throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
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

      /**
       * Checks that the bootstrap takes at least two parameters with a Lookup first, runs it, then
       * casts the result to the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
       * Maps a reflective failure to a LinkageError. An existing LinkageError cause is returned as
       * is; otherwise illegal access, missing method and missing field get their matching error
       * types, and anything else becomes IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the original exception's cause when there is one, and the exception
            // itself otherwise.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class, so failures from invokeExact reach the caller
       * unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
