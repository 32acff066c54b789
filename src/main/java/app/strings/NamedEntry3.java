/*
 * Keeps a registry of named entries that can be looked up by numeric index or by
 * ResourceIdentifier, and defines default behaviour that the entry subclasses override. The static
 * initializer runs in a fixed order. It first DES-decrypts a packed table into strings, then
 * builds each built-in entry, and finally copies the occupied registry slots into entries. Each
 * entry constructor registers itself in registry and nameIndex, so both maps must exist before the
 * first entry is built. Names and messages come through decryptSite methods. Each of these links a
 * mutable call site on first use; that call decrypts one table slot through decryptString, and
 * afterwards the site returns the result as a constant.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class NamedEntry3 {
   /**
    * Fixed table of 256 slots, where the slot number is the entry's index. The constructor refuses
    * a second entry for a slot that is already taken, and an index outside 0..255 fails with an
    * array index exception.
    */
   private static final NamedEntry3[] registry;
   /**
    * Maps ResourceIdentifier to entry, using a plain HashMap, so names() lists keys in hash order
    * rather than index order.
    */
   private static final Map nameIndex;
   /**
    * Holds the non-null registry slots in ascending index order. It is built once, at the end of
    * the static initializer, after every built-in entry exists.
    */
   public static final NamedEntry3[] entries;
   public static final NamedEntry3 primaryEntry;
   public static final NamedEntry3 secondaryEntry;
   public static final NamedEntry3 tertiaryEntry;
   public static final NamedEntry3 quaternaryEntry;
   public static final NamedEntry3 quinaryEntry;
   public static final NamedEntry3 senaryEntry;
   public static final NamedEntry3 septenaryEntry;
   public static final NamedEntry3 octonaryEntry;
   public static final NamedEntry3 nonaryEntry;
   public static final NamedEntry3 denaryEntry;
   public static final NamedEntry3 undenaryEntry;
   public static final NamedEntry3 duodenaryEntry;
   public static final NamedEntry3 tredenaryEntry;
   public static final NamedEntry3 quattuordenaryEntry;
   public static final NamedEntry3 quindenaryEntry;
   public static final NamedEntry3 sexdenaryEntry;
   public static final NamedEntry3 septendenaryEntry;
   public static final NamedEntry3 octodenaryEntry;
   public static final NamedEntry3 novendenaryEntry;
   public static final NamedEntry3 vicenaryEntry;
   public static final NamedEntry3 unvicenaryEntry;
   public static final NamedEntry3 duovicenaryEntry;
   public static final NamedEntry3 trevicenaryEntry;
   public static final NamedEntry3 quattuorvicenaryEntry;
   public static final NamedEntry3 defaultEntry;
   /**
    * Registry slot of this entry. It is also the value that fromIndex looks up.
    */
   public final int index;
   private final int typeCode;
   /**
    * Public and reassignable; matches() delegates to it, so a null rule makes matches() throw a
    * NullPointerException.
    */
   public Category3 rule;
   /**
    * Appended by getDisplayName after a decrypted prefix; set through withLabel.
    */
   protected String label;
   /**
    * Base value that every method XORs with its own constant to get a per-site seed. It is
    * declared before the static block, so Java initializes it first and the block can already use
    * it.
    */
   private static final long key = Bootstrap3.create(
            0x330a68d5f2f09b7dL ^ 0x86d58abdfb1b52b7L,
            0xfc9ce8809f0f3953L ^ 0x3ae4f270d60854f7L,
            MethodHandles.lookup().lookupClass()
         )
         .scale(0x9207022bdd1b0a3fL ^ 0x920732233817542aL);
   /**
    * One outer-layer-decrypted chunk per table slot (28 of them); decryptString decrypts a slot a
    * second time with a key taken from the caller's seed.
    */
   private static final String[] strings;
   /**
    * Parallel to strings: slot i is filled the first time decryptString resolves slot i, and later
    * calls return it directly.
    */
   private static final String[] stringCache;
   /**
    * Per-thread Cipher, SecretKeyFactory and IV triple keyed by thread id, so each thread keeps
    * reusing the objects it first created.
    */
   private static final Map threadCiphers;
   private static boolean assertionsOff;

   /**
    * Returns one string per registered identifier, in the map's iteration order. The array is
    * sized to the map up front, so an early return leaves the unfilled slots null; with the flag
    * set, the first key already triggers the return and every slot stays null.
    */
   public static String[] names() {
      long seed = key ^ (0x9f729cf196002662L ^ 0x9f728b702e825b57L);
      String[] result = new String[nameIndex.size()];
      int count = 0;
      int flag = Flags.listingFlag();
      Iterator iterator = nameIndex.keySet().iterator();

      while (iterator.hasNext()) {
         ResourceIdentifier id = (ResourceIdentifier)iterator.next();
         try {
            // a set guard flag ends the listing early
            if (flag != 0) {
               return result;
            }
            result[count++] = id.toString();
         } catch (IllegalArgumentException e) {
            // unwrap hands back the same exception, so this rethrows it unchanged.
            throw unwrap(e);
         }
      }

      return result;
   }

   /**
    * Linear in level, for example level 3 gives 1 + 30 = 31, and level 0 gives 1.
    */
   public int scaledIndex(int level) {
      return 1 + level * 10;
   }

   /**
    * Assigns the fields first, then claims the registry slot and the name mapping. A taken slot
    * throws IllegalArgumentException with a decrypted message and leaves both maps unchanged. An
    * equal identifier already in nameIndex is replaced by this entry, while the older entry keeps
    * its registry slot.
    */
   protected NamedEntry3(int index, ResourceIdentifier id, int typeCode, Category3 rule) {
      long seed = key ^ (0xab65f512c5db8b46L ^ 0xab65ed00d9cd3d96L);
      this.index = index;
      this.typeCode = typeCode;
      this.rule = rule;
      if (registry[index] != null) {
         throw new IllegalArgumentException(decryptSite26(29441, 0xb9ad0a0009f3ada8L ^ 0xcc7d01c27ac206d3L ^ seed));
      }
      // Registration happens inside the constructor, before any subclass constructor body has run,
      // so lookups can reach this object as soon as this line executes.
      registry[index] = this;
      nameIndex.put(id, this);
   }

   /**
    * Base weight is zero for every level and source; subclasses return their own value.
    */
   public float getWeight(int level, MobType source) {
      return 0.0F;
   }

   /**
    * Returns this so a label can be set in the same expression that creates the entry.
    */
   public NamedEntry3 withLabel(String label) {
      this.label = label;
      return this;
   }

   /**
    * Compares by reference only: a null argument or any other instance gives true, and only the
    * same object gives false.
    */
   public boolean isDifferentFrom(NamedEntry3 other) {
      long seed = key ^ (0x58fe7d50f8f66d6cL ^ 0x58fe09dfa35a4740L);
      try {
         if (this != other) {
            if (assertionsOff) {
               throw null;
            }
            return true;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
      return false;
   }

   /**
    * Builds a fresh ResourceIdentifier, so the lookup relies on that class's equals and hashCode;
    * an unknown name returns null.
    */
   public static NamedEntry3 byName(String name) {
      return (NamedEntry3)nameIndex.get(new ResourceIdentifier(name));
   }

   /**
    * Decrypted prefix plus label; with label still null, Java string concatenation appends the
    * text "null".
    */
   public String getDisplayName() {
      long seed = key ^ (0x50c29d613797a955L ^ 0x50c2e87c235d22deL);
      return decryptSite27(31121, 0x332e1f4096db2f59L ^ 0x5074f5932d90b3f0L ^ seed) + this.label;
   }

   /**
    * Localizes the display name and the prefixed level separately, then joins them with one space;
    * for level 2 the second part is the decrypted prefix followed by "2".
    */
   public String describe(int level) {
      long seed = key ^ (0xae9c8873228636c2L ^ 0xae9cf89a16a201fbL);
      String name = SessionFacade.localize(this.getDisplayName());
      return name + " " + SessionFacade.localize(decryptSite25(22074, 0xf5e9f90abd93bc61L ^ 0x94b1a5bae70133d0L ^ seed) + level);
   }

   public int getRank() {
      return 1;
   }

   public int getTypeCode() {
      return this.typeCode;
   }

   /**
    * Negative ids and ids of registry.length (256) or more return null; an id in range but never
    * registered, such as 9, also returns null because the slot is empty.
    */
   public static NamedEntry3 fromIndex(int id) {
      long seed = key ^ (0x1862b7d59e8299a7L ^ 0x1862dbb15e7c00b9L);
      try {
         if (id < 0) {
            return null;
         }
         if (assertionsOff) {
            throw null;
         }
         if (id < registry.length) {
            NamedEntry3 entry = registry[id];
            if (assertionsOff) {
               throw null;
            }
            return entry;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
      return null;
   }

   /**
    * Maps (id, seed) to a table slot by XORing id with the low 15 bits of seed and a fixed mask.
    * The result has to land in 0..27, the length of strings. Only the first call for a slot
    * decrypts; each later call returns stringCache.
    */
   private static String decryptString(int id, long seed) {
      try {
         int slot = id ^ (int)(seed & 0x7FFF) ^ 13855;
         if (stringCache[slot] == null) {
            Object[] parts;
            try {
               // The cipher objects are stateful, so each thread gets its own triple, created the
               // first time that thread reaches this point.
               Long threadId = Thread.currentThread().getId();
               parts = (Object[])threadCiphers.get(threadId);
               if (parts == null) {
                  parts = new Object[3];
                  parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  parts[1] = SecretKeyFactory.getInstance("DES");
                  parts[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, parts);
               }
            } catch (Exception e) {
               // Any provider lookup failure is wrapped unchecked and then escapes through the
               // outer rethrow.
               throw new RuntimeException("", e);
            }

            // Spreads the seed big-endian over eight key bytes: byte i is (seed << 8i) >>> 56, so
            // the seed 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte)(seed << keyIndex * 8 >>> 56);
               keyIndex++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)parts[1]).generateSecret(spec);
            ((Cipher)parts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)parts[2]);
            // ISO-8859-1 maps each char 0..255 to exactly one byte, so the stored text turns back
            // into the original ciphertext bytes.
            byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
            stringCache[slot] = bytesToString(((Cipher)parts[0]).doFinal(encrypted));
         }

         return stringCache[slot];
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions leave without being declared, so callers see the
         // original throwable.
         throw rethrow(thrown);
      }
   }

   /**
    * Target of each freshly linked call site: it resolves the string once, then replaces the
    * site's target with a constant handle. That handle drops the (int, long) arguments, so every
    * later call through the site returns this value without decrypting, whatever id and seed it is
    * given.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString((Integer)args[0], (Long)args[1]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      MethodHandle target = MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class});
      site.setTarget(target);
      return value;
   }

   /**
    * Resolves, once, the static method of this class whose signature bootstrapStringType gives,
    * and caches it in cell 27. A lookup failure is stored as a LinkageError, so every later call
    * throws that same error instead of retrying.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallLink linked = CallLink.cells.get(27);
      if (linked == null) {
         try {
            linked = CallLink.keep(27, MethodHandles.lookup().findStatic(NamedEntry3.class, "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLink.keep(27, null, CallLink.failure(error));
         } catch (LinkageError error) {
            linked = CallLink.keep(27, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Signature (Lookup, MutableCallSite, String, Object[]) returning Object, matching
    * bootstrapString.
    */
   private static MethodType bootstrapStringType() {
      Class<?>[] parameters = {
         MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
      };
      return MethodType.methodType(Object.class, parameters);
   }

   // Decodes one-, two- and three-byte character sequences
   private static String bytesToString(byte[] bytes) {
      // Every decoded char uses at least one byte, so an array as long as the input is always big
      // enough; count trims it at the end.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int position = 0;

      while (position < length) {
         int lead;
         // Lead bytes below 192 become the char of the same value, for example 0x41 gives 'A'.
         if ((lead = 0xFF & bytes[position]) < 192) {
            chars[count++] = (char)lead;
            if (assertionsOff) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char)((char)(lead & 0x1F) << 6);
            position++;
            chars[count++] = (char)(high | (char)(bytes[position] & 0x3F));
            if (assertionsOff) {
               throw null;
            }
         } else if (position < length - 2) {
            char high = (char)((char)(lead & 0x0F) << 12);
            position++;
            char middle = (char)(high | (char)(bytes[position] & 0x3F) << 6);
            position++;
            chars[count++] = (char)(middle | (char)(bytes[position] & 0x3F));
         }

         // Each branch moves position to its own last byte, so this single step moves on to the
         // next lead byte.
         position++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   public int getPriority() {
      return 1;
   }

   /**
    * Five above scaledIndex, for example level 3 gives 31 + 5 = 36.
    */
   public int shiftedIndex(int level) {
      return this.scaledIndex(level) + 5;
   }

   /**
    * Base hook that does nothing; subclasses that react to a hit override it.
    */
   public void onHit(LivingEntity target, Entity2 source, int level) {
   }

   public void onUse(LivingEntity target, Entity2 source, int level) {
   }

   /**
    * Base cost is zero whatever the level and node.
    */
   public int getCost(int level, ExprNode node) {
      return 0;
   }

   /**
    * Acceptance is decided entirely by the current rule for the stack's item.
    */
   public boolean matches(ItemStack stack) {
      return this.rule.accepts(stack.getItem());
   }

   // Decrypts the string table, then registers the built-in entries
   static {
      try {
         // Same derivation as the per-method seeds; this one keys the outer layer of the table.
         long seed = key ^ (0x16e042da8b87ec50L ^ 0x16e04af0bea51163L);
         // Created before anything in this block can reach decryptString, which reads it on a
         // cache miss.
         threadCiphers = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Key bytes come out of the seed with the same big-endian split that decryptString uses.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte)(seed << keyIndex * 8 >>> 56);
            keyIndex++;
            if (assertionsOff) {
               throw null;
            }
         }

         // One cipher serves every chunk, because doFinal returns it to its initialized state
         // after each use.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Sized to hold both segments' chunks, the same 28 slots as stringCache.
         String[] decoded = new String[28];
         int count = 0;

         // each segment is a run of encrypted chunks, every chunk after the first prefixed by its length
         String packed = "";
         int packedLength = "".length();
         int chunkLength = 24;
         // offset starts at -1 so that the first increment lands on 0. After each chunk, the char
         // at offset holds the next chunk's length, and the next increment steps past it. For
         // example, a 24-char first chunk covers 0..23, the char at 24 gives the next length, and
         // that chunk starts at 25. The loop ends when offset reaches the segment length.
         int offset = -1;
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= packedLength) {
               break;
            }
            chunkLength = packed.charAt(offset);
            if (assertionsOff) {
               throw null;
            }
         }

         // Second segment, with a first chunk of 32; count carries on from the first segment, so
         // its strings follow the first segment's in decoded.
         packed = "";
         packedLength = "".length();
         chunkLength = 32;
         offset = -1;
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= packedLength) {
               break;
            }
            chunkLength = packed.charAt(offset);
            if (assertionsOff) {
               throw null;
            }
         }

         // Published only after both segments decode, so strings is never seen half-filled.
         strings = decoded;
         stringCache = new String[28];
         if (assertionsOff) {
            throw null;
         }

         // Both maps must exist before the first entry is constructed, since the constructor
         // writes into them; moving these lines lower would make the first constructor fail with a
         // NullPointerException.
         registry = new NamedEntry3[256];
         nameIndex = Maps.newHashMap();
         // Indexes are sparse (0 to 8, 16 to 21, 32 to 35, 48 to 51, 61 and 62), and each must be
         // distinct, or the constructor throws and class initialization fails. Each name comes
         // through its own decryptSite method, so each has its own cached call site.
         defaultEntry = new TieredStat(
            0,
            new ResourceIdentifier(decryptSite0(21704, 0x6b0e6b1dd4d5d6dcL ^ 0x2d27908252141180L ^ seed)),
            10,
            0
         );
         quattuordenaryEntry = new TieredStat(
            1,
            new ResourceIdentifier(decryptSite1(30313, 0xd6087eb5ac4dfc26L ^ 0xae8057f1956499d9L ^ seed)),
            5,
            1
         );
         primaryEntry = new TieredStat(
            2,
            new ResourceIdentifier(decryptSite2(9603, 0xc0bf218fb7dfbaeeL ^ 0xec439722c4a00cfaL ^ seed)),
            5,
            2
         );
         novendenaryEntry = new TieredStat(
            3,
            new ResourceIdentifier(decryptSite3(31578, 0xeba1ad9fca657447L ^ 0x844316834bb01c91L ^ seed)),
            2,
            3
         );
         tertiaryEntry = new TieredStat(
            4,
            new ResourceIdentifier(decryptSite4(27198, 0x4e31337b7e3fbdaL ^ 0x1d3ae67dc11b8263L ^ seed)),
            5,
            4
         );
         senaryEntry = new ScaledEnchantment(
            5, new ResourceIdentifier(decryptSite5(4184, 0x6fb72e589fcf7fa5L ^ 0x142a1e9d374fc60L ^ seed)), 2
         );
         octodenaryEntry = new WaterWorkerEnchantment(
            6, new ResourceIdentifier(decryptSite6(8681, 0xd16cdeb47ac352a7L ^ 0x81ee1cb1ad4de0dbL ^ seed)), 2
         );
         quattuorvicenaryEntry = new ThornsEnchantment(
            7, new ResourceIdentifier(decryptSite7(32050, 0x4360f4ee3f9af267L ^ 0xa526c152e221cc9L ^ seed)), 1
         );
         septenaryEntry = new WaterWalkerEnchantment(
            8, new ResourceIdentifier(decryptSite8(15975, 0x516c1ea3c2729341L ^ 0x1cc4dcda33d3beb7L ^ seed)), 2
         );
         trevicenaryEntry = new StatModifier(
            16, new ResourceIdentifier(decryptSite9(19330, 0xef50ab412a810cb2L ^ 0x8929f8de4e7dd4bfL ^ seed)), 10, 0
         );
         duodenaryEntry = new StatModifier(
            17, new ResourceIdentifier(decryptSite10(18852, 0xaa2f1f984716e922L ^ 0xc2674f414784b30bL ^ seed)), 5, 1
         );
         unvicenaryEntry = new StatModifier(
            18, new ResourceIdentifier(decryptSite11(16, 0x5facc3764aabb17cL ^ 0x5bf0e06ea79322fcL ^ seed)), 5, 2
         );
         undenaryEntry = new KnockbackEnchantment(
            19, new ResourceIdentifier(decryptSite12(13247, 0x10a921f2c6f1c12L ^ 0x4fcc5f2431683c3fL ^ seed)), 5
         );
         quinaryEntry = new FireItem(20, new ResourceIdentifier(decryptSite13(8142, 0xa1c404e460e1df2L ^ 0x7c8e6ff20e8411baL ^ seed)), 2);
         octonaryEntry = new ToggleEntry(21, new ResourceIdentifier(decryptSite14(10154, 0x90686d8f23d92634L ^ 0x81a9885b9bad9206L ^ seed)), 2, Category3.octonaryKind);
         nonaryEntry = new EfficiencyEnchantment(
            32, new ResourceIdentifier(decryptSite15(24172, 0xacb7bc986836a4f7L ^ 0xfe3e7c37fa1be905L ^ seed)), 10
         );
         septendenaryEntry = new UntouchingEnchantment(
            33, new ResourceIdentifier(decryptSite16(26947, 0x7284af3faf13274aL ^ 0x14b69f9a603bdd96L ^ seed)), 1
         );
         secondaryEntry = new DurableItem(
            34, new ResourceIdentifier(decryptSite17(8622, 0x94152f537fe136dbL ^ 0xd8313cb3671904f7L ^ seed)), 5
         );
         vicenaryEntry = new ToggleEntry(35, new ResourceIdentifier(decryptSite18(7343, 0x9bb6d2c3d9f649e6L ^ 0xfca89467fbecc6cdL ^ seed)), 2, Category3.vicenaryKind);
         sexdenaryEntry = new ArrowDamageEnchantment(
            48, new ResourceIdentifier(decryptSite19(13203, 0x12e489e5a13682c7L ^ 0x31a6090215c2a2d1L ^ seed)), 10
         );
         quaternaryEntry = new ArrowKnockbackEnchantment(
            49, new ResourceIdentifier(decryptSite20(13556, 0xedc0e91f8069eaf5L ^ 0x834c481537204d8fL ^ seed)), 2
         );
         tredenaryEntry = new ArrowFireEnchantment(
            50, new ResourceIdentifier(decryptSite21(1592, 0x800785fa4bcb52a0L ^ 0xad65855460e74703L ^ seed)), 2
         );
         quindenaryEntry = new ArrowInfiniteEnchantment(
            51, new ResourceIdentifier(decryptSite22(29805, 0xf23af97dfdb0552L ^ 0x63f78664bafe62acL ^ seed)), 1
         );
         denaryEntry = new ToggleEntry(61, new ResourceIdentifier(decryptSite23(1494, 0x676a6f7e6758cd99L ^ 0x4d02be3327e0dbccL ^ seed)), 2, Category3.denaryKind);
         duovicenaryEntry = new FishingSpeedEnchantment(
            62, new ResourceIdentifier(decryptSite24(15665, 0x7bfe74b02c659e7eL ^ 0x2d9204ee890930d5L ^ seed)), 2, Category3.denaryKind
         );

         // Walks all 256 slots in order and keeps the non-null ones, which puts entries in
         // ascending index order regardless of the order they were constructed in.
         ArrayList list = Lists.newArrayList();
         NamedEntry3[] all = registry;
         int total = all.length;
         int position = 0;
         while (position < total) {
            NamedEntry3 entry = all[position];
            try {
               if (entry != null) {
                  list.add(entry);
                  if (assertionsOff) {
                     throw null;
                  }
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            position++;
            if (assertionsOff) {
               throw null;
            }
         }

         entries = (NamedEntry3[])list.toArray(new NamedEntry3[list.size()]);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Identity function: the caller rethrows exactly the exception it caught.
    */
   private static IllegalArgumentException unwrap(IllegalArgumentException e) {
      return e;
   }

   /**
    * Caches the handle to bootstrapCallSite in cell 1, using the same lookup-once and
    * store-failure pattern as bootstrapStringHandle.
    */
   private static MethodHandle bootstrapCallSiteHandle() {
      CallLink linked = CallLink.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLink.keep(1, MethodHandles.lookup().findStatic(NamedEntry3.class, "", bootstrapCallSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLink.keep(1, null, CallLink.failure(error));
         } catch (LinkageError error) {
            linked = CallLink.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Signature (Lookup, String, MethodType) returning CallSite, matching bootstrapCallSite.
    */
   private static MethodType bootstrapCallSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Builds a call site of the requested type and points it at bootstrapString. asCollector packs
    * the call's own arguments (id, seed) into an Object[], and insertArguments puts lookup, site
    * and name in front of them. explicitCastArguments then adapts the Object result to the site's
    * String return type. The first call through the site therefore runs bootstrapString, which
    * swaps in a constant.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[3];
         bound[0] = lookup;
         bound[1] = site;
         bound[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
      } catch (Exception e) {
         // The message carries the name and type of the site that failed to link.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   /**
    * Links its call site on first use and caches it in cell 0; every call then runs the site's
    * current target, so only the first call decrypts, and later ones return that first result even
    * for different arguments.
    */
   private static String decryptSite0(int id, long seed) {
      CallLink linked = CallLink.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLink.keep(0, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * (int, long) returning String: the type that every decryptSite call site is linked with, and
    * the type CallLink.site checks its target against.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cells 1 and 27 hold the two bootstrap handles, so the site cells skip them: decryptSite1
    * through decryptSite25 use cell N + 1, and decryptSite26 and decryptSite27 use cells 28 and
    * 29.
    */
   private static String decryptSite1(int id, long seed) {
      CallLink linked = CallLink.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLink.keep(2, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite2(int id, long seed) {
      CallLink linked = CallLink.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLink.keep(3, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite3(int id, long seed) {
      CallLink linked = CallLink.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLink.keep(4, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Used by the static initializer for the name of the entry in registry slot 4.
    */
   private static String decryptSite4(int id, long seed) {
      CallLink linked = CallLink.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLink.keep(5, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite5(int id, long seed) {
      CallLink linked = CallLink.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLink.keep(6, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite6(int id, long seed) {
      CallLink linked = CallLink.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLink.keep(7, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite7(int id, long seed) {
      CallLink linked = CallLink.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLink.keep(8, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite8(int id, long seed) {
      CallLink linked = CallLink.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLink.keep(9, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite9(int id, long seed) {
      CallLink linked = CallLink.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLink.keep(10, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite10(int id, long seed) {
      CallLink linked = CallLink.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLink.keep(11, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite11(int id, long seed) {
      CallLink linked = CallLink.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLink.keep(12, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite12(int id, long seed) {
      CallLink linked = CallLink.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLink.keep(13, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite13(int id, long seed) {
      CallLink linked = CallLink.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLink.keep(14, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite14(int id, long seed) {
      CallLink linked = CallLink.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLink.keep(15, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite15(int id, long seed) {
      CallLink linked = CallLink.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLink.keep(16, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite16(int id, long seed) {
      CallLink linked = CallLink.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLink.keep(17, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite17(int id, long seed) {
      CallLink linked = CallLink.cells.get(18);
      if (linked == null) {
         try {
            linked = CallLink.keep(18, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite18(int id, long seed) {
      CallLink linked = CallLink.cells.get(19);
      if (linked == null) {
         try {
            linked = CallLink.keep(19, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite19(int id, long seed) {
      CallLink linked = CallLink.cells.get(20);
      if (linked == null) {
         try {
            linked = CallLink.keep(20, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite20(int id, long seed) {
      CallLink linked = CallLink.cells.get(21);
      if (linked == null) {
         try {
            linked = CallLink.keep(21, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite21(int id, long seed) {
      CallLink linked = CallLink.cells.get(22);
      if (linked == null) {
         try {
            linked = CallLink.keep(22, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite22(int id, long seed) {
      CallLink linked = CallLink.cells.get(23);
      if (linked == null) {
         try {
            linked = CallLink.keep(23, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   private static String decryptSite23(int id, long seed) {
      CallLink linked = CallLink.cells.get(24);
      if (linked == null) {
         try {
            linked = CallLink.keep(24, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Names the entry in slot 62, the last one the static initializer builds.
    */
   private static String decryptSite24(int id, long seed) {
      CallLink linked = CallLink.cells.get(25);
      if (linked == null) {
         try {
            linked = CallLink.keep(25, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Serves describe, which appends the level number to this string.
    */
   private static String decryptSite25(int id, long seed) {
      CallLink linked = CallLink.cells.get(26);
      if (linked == null) {
         try {
            linked = CallLink.keep(26, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Serves the constructor's duplicate-slot message, so this site links only when a registry slot
    * is taken twice.
    */
   private static String decryptSite26(int id, long seed) {
      CallLink linked = CallLink.cells.get(28);
      if (linked == null) {
         try {
            linked = CallLink.keep(28, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Serves getDisplayName, whose prefix is decrypted once and then returned for every entry.
    */
   private static String decryptSite27(int id, long seed) {
      CallLink linked = CallLink.cells.get(29);
      if (linked == null) {
         try {
            linked = CallLink.keep(29, CallLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLink.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLink.pass(thrown);
      }
   }

   /**
    * Declared to return RuntimeException but never returns: T is inferred as unchecked at each
    * call site, so any throwable, checked or not, is thrown as is, and callers can write throw
    * rethrow(e) to end the flow.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Lazily links and caches call sites and method handles, one cell per use
   private static final class CallLink {
      /**
       * Thirty cells, 0 to 29: cells 1 and 27 hold bootstrap handles, and the others each hold one
       * decryptSite call site.
       */
      static final AtomicReferenceArray<CallLink> cells = new AtomicReferenceArray<>(30);
      final Object value;
      final LinkageError error;

      CallLink(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Installs a link only into an empty cell, then returns whatever the cell holds, so when
       * threads race, all of them use the first stored link.
       */
      static CallLink keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLink(value, error));
         return cells.get(cell);
      }

      /**
       * A stored linkage failure is thrown again on every use, so a site that failed once fails
       * the same way from then on.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }

         return this.value;
      }

      /**
       * Same unchecked rethrow as rethrow(), used for failures of the invoked call site target.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      /**
       * Runs the bootstrap with (lookup, name, type), then checks that the result is a CallSite
       * whose target has exactly the requested type, arguments[2]. Errors propagate unchanged; any
       * other throwable is wrapped in BootstrapMethodError.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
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

      /**
       * Turns a reflective lookup failure into the LinkageError that get() will throw. A
       * LinkageError cause is returned as is; otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

         // Keeps the root cause when there is one, and otherwise the reflective exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }
   }
}
