/*
 * Builds a registry of entries and keeps them in static fields, id-indexed tables and lists. A
 * fixed set of entries is created while the class initializes. registerAll later adds one entry
 * per registrable block and per item, then runs linkAliases on each table so that variant blocks
 * share their base block's entry. The text keys for these entries come from an encrypted string
 * table. Each siteN method links a MutableCallSite through bootstrap on first use. That call
 * decrypts the string with DES in decodeString, under a key derived from seedKey, and
 * bootstrapConstant then fixes the site to a constant. CallSiteLinker holds each linked site or
 * method handle, or the error from linking it, in its own atomic cell.
 */
package app.strings;

import app.strings.EntityRegistry.EntityInfo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Registry {
   /**
    * Each named Unit field is assigned once, in the static initializer, and nothing in this class
    * assigns it again.
    */
   public static Unit ironPick;
   public static Unit stoneShovel;
   public static Unit ironAxe;
   public static Unit obsidianBlock;
   /**
    * registerBlocks adds the entries it stores in blockTable here. linkAlias removes an entry
    * again when a slot gets its entry replaced.
    */
   public static List itemEntries;
   public static Unit diamondShovel;
   /**
    * A HashMap created in the static initializer and read by getByName.
    */
   protected static Map entriesByName;
   public static Unit stoneSword;
   /**
    * Maps a thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec}, so
    * decodeString builds these objects once per thread and reuses them.
    */
   private static final Map cipherCache;
   public static Unit armorChest;
   public static Unit woodSword;
   public static Unit woodHoe;
   private static boolean assertionsOff;
   public static Unit woodPick;
   public static Unit goldHoe;
   public static Unit woodAxe;
   /**
    * Indexed by Item.idOf and filled by registerTools. Its entries are not added to any list.
    */
   public static final Unit[] toolRow;
   public static Unit stonePick;
   public static Unit woodShovel;
   public static Unit stoneAxe;
   public static Unit ironShovel;
   /**
    * registerItems adds the entries of items that are not BlockItem instances.
    */
   public static List toolEntries;
   /**
    * Indexed by Block.idOf and filled by registerBlocks. Its entries also go into itemEntries.
    */
   public static final Unit[] blockTable;
   public static Unit diamondPick;
   /**
    * In this class it is created in the static initializer and is otherwise only pruned by
    * linkAlias.
    */
   public static List blockEntries;
   /**
    * The encrypted string table built in the static initializer. decodeString reads it by slot.
    */
   private static final String[] encodedStrings;
   /**
    * The base key. Each method XORs it with its own constant, and each call XORs in one more
    * constant before passing the result to a siteN method. decodeString derives both the slot and
    * the DES key from that value, so it must come out exact.
    */
   private static final long seedKey = Bootstrap3.forClass(0xd4cf7b6b8e7209d8L ^ 0xf32c3e87bf9cf314L,
         0xfdfbb1d391aabdbfL ^ 0xe619f61e59c555dfL, MethodHandles.lookup().lookupClass())
         .keyFor(0x32e44725478b23aaL ^ 0x32e4a692c808b970L);
   /**
    * Indexed by Item.idOf and filled by registerItems. Entries for non-BlockItem items are also
    * added to toolEntries.
    */
   public static final Unit[] blockRow;
   public static Unit ironHoe;
   /**
    * Indexed by Item.idOf and filled by registerArmor. Its entries are not added to any list.
    */
   public static final Unit[] itemTable;
   public static Unit ironSword;
   public static Unit goldAxe;
   public static Unit diamondAxe;
   /**
    * The plaintext for each slot. A slot stays null until decodeString first decrypts it, and
    * every later call returns the cached string.
    */
   private static final String[] decodedCache;
   public static Unit diamondSword;
   public static Unit goldShovel;
   public static Unit diamondHoe;
   public static Unit stoneHoe;
   public static Unit goldSword;
   public static Unit goldPick;
   public static Unit armorHelmet;
   /**
    * Like blockEntries, it is created in the static initializer and pruned by linkAlias.
    */
   public static List pendingEntries;
   // What the fishing hook pulls out, counted per kind.
   public static Unit lootFished;
   public static Unit junkFished;
   public static Unit catchFished;
   /**
    * These three, like the fishing counters, use literal keys instead of siteN lookups. Of these
    * six, only sinceDeath is built with Unit.ticks.
    */
   public static Unit deathCount;
   public static Unit sinceDeath;
   public static Unit breedStat;

   /**
    * Calls linkAlias on fourteen fixed variant/base pairs, in order, for the given table. The last
    * two variants share one base, so the order matters: if sharedBase's slot is empty and
    * thirteenthVariant's holds entry A, the first call copies A into sharedBase. The second call
    * then finds sharedBase filled, so fourteenthVariant's slot also takes A.
    */
   private static void linkAliases(Unit[] units) {
      linkAlias(units, Blocks.firstVariant, Blocks.firstBase);
      linkAlias(units, Blocks.secondVariant, Blocks.secondBase);
      linkAlias(units, Blocks.thirdVariant, Blocks.thirdBase);
      linkAlias(units, Blocks.fourthVariant, Blocks.fourthBase);
      linkAlias(units, Blocks.fifthVariant, Blocks.fifthBase);
      linkAlias(units, Blocks.sixthVariant, Blocks.sixthBase);
      linkAlias(units, Blocks.seventhVariant, Blocks.seventhBase);
      linkAlias(units, Blocks.eighthVariant, Blocks.eighthBase);
      linkAlias(units, Blocks.ninthVariant, Blocks.ninthBase);
      linkAlias(units, Blocks.tenthVariant, Blocks.tenthBase);
      linkAlias(units, Blocks.eleventhVariant, Blocks.eleventhBase);
      linkAlias(units, Blocks.twelfthVariant, Blocks.twelfthBase);
      linkAlias(units, Blocks.thirteenthVariant, Blocks.sharedBase);
      linkAlias(units, Blocks.fourteenthVariant, Blocks.sharedBase);
   }

   /**
    * Fills the four id tables in a fixed order; each pass ends with its own linkAliases over its
    * table. Achievements and EntityRegistry are initialized afterwards. All the siteN-based keys
    * depend on the static initializer having built the string table, and the JVM finishes that
    * before this method can run.
    */
   public static void registerAll() {
      registerBlocks();
      registerItems();
      registerArmor();
      registerTools();
      Achievements.registerAll();
      EntityRegistry.initialize();
   }

   /**
    * Returns its argument unchanged, so each "throw wrapException(failure)" rethrows the same
    * PayloadException with its original stack trace.
    */
   private static PayloadException wrapException(PayloadException failure) {
      return failure;
   }

   /**
    * Looks up a name by info.blockX and returns null when there is none. Otherwise it builds and
    * registers a Unit from four decrypted strings (sites 56 to 59) and that name.
    */
   public static Unit createNamed(CoordinateHolder info) {
      // This method's own key. Each siteN call below XORs in one more constant to reach the key
      // for its slot.
      long key = seedKey ^ (0x166a2b03dd2d46aaL ^ 0x166a4809727fa9cbL);
      String name = EntityRegistry.nameById(info.blockX);
      if(name == null) {
         if(assertionsOff) {
            throw null;
         }
         return null;
      } else {
         // The decrypted prefix plus the looked-up name, so each distinct name yields its own unit
         // key.
         String unitKey = site56(-1281462471 ^ -1281463797, 0xe63425987f76b508L ^ 0xc0edf9cfdc64448aL ^ key) + name;
         String messageKey = site57(-964973031 ^ -964956571, 0xcea660e64e926c57L ^ 0x9acfdbeb6d72588eL ^ key);
         // Has one element. Slot 0 gets the inner ChatMessage, built from prefix + name + suffix
         // with no arguments of its own.
         Object[] args = new Object[874390519 ^ 874390518];
         String text = site58(-1748762233 ^ -1748738628, 0xb7417fd40a50a488L ^ 0xdb12f526f7b90c09L ^ key) + name + site59(-2060086035 ^ -2060078572, 0xc4ff46559addf8faL ^ 0xc758a29250342abfL ^ key);
         args[1733580374 ^ 1733580374] = new ChatMessage(text, new Object[-979785413 ^ -979785413]);
         // Returns the result of register() on the new Unit, not the new Unit itself.
         return (new Unit(unitKey, new ChatMessage(messageKey, args))).register();
      }
   }

   /**
    * A plain HashMap lookup. It returns null when no value is stored under the name and throws
    * ClassCastException if the stored value is not a Unit.
    */
   public static Unit getByName(String name) {
      return (Unit)entriesByName.get(name);
   }

   /**
    * Its parameters (Lookup, String, MethodType) returning CallSite match type0, and siteN links
    * through it via handle0. It returns a MutableCallSite whose target, when first invoked, calls
    * the type2-shaped method from handle1 with (lookup, site, name, Object[] of the call's own
    * arguments).
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // For a type1 call site the parameter count is 2, so the int index and long key reach the
         // target as a boxed Integer and Long in one Object[2].
         MethodHandle handle = handle1().asCollector(Object[].class, type.parameterCount());
         // Three leading values (lookup, site, name) are bound at position 0, leaving only the
         // collected array open. explicitCastArguments then adapts the Object return to the site's
         // String type.
         Object[] bound = new Object[-1879130565 ^ -1879130568];
         bound[1890036266 ^ 1890036266] = lookup;
         bound[570901132 ^ 570901133] = site;
         bound[1918742065 ^ 1918742067] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -593192851 ^ -593192851, bound), type));
      } catch (Exception exception) {
         // Any failure while building the target surfaces as a RuntimeException whose message
         // carries the site's name and type.
         throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
      }

      if(assertionsOff) {
         throw null;
      }
      return site;
   }

   /**
    * Creates one entry for each block that has an item form, a non-null name and isRegistrable()
    * true. Each entry goes into blockTable at the block's id and is appended to itemEntries.
    */
   private static void registerBlocks() {
      long key = seedKey ^ (0x805b58089fb78384L ^ 0x805b725c5dafb841L);
      for(Block block : (Iterable<Block>)Block.allBlocks) {
         // Blocks for which Item.fromBlock gives null are skipped entirely.
         Item strings = Item.fromBlock(block);
         entry: {
            if(strings != null) {
               int id = Block.idOf(block);
               String name = wrapName(strings);
               try {
                  // Blocks without a name, or that report themselves not registrable, leave their
                  // blockTable slot untouched.
                  if(name == null || !block.isRegistrable()) {
                     break entry;
                  }
                  if(assertionsOff) {
                     throw null;
                  }
                  String entryKey = site60(1878042841 ^ 1878044565, 0x40c6355d662b6cc7L ^ 0x7ccd37200b4ccb92L ^ key);
                  String messageKey = site61(-524537450 ^ -524542690, 0x61b9b3a8266af740L ^ 0x224bb55ee84bfbf5L ^ key);
                  Object[] args = new Object[-1542349454 ^ -1542349453];
                  // The message's one argument is the data of an ItemStack made from the block.
                  args[-2127983678 ^ -2127983678] = (new ItemStack(block)).toData();
                  // The id comes from Block.idOf, so blockTable must be longer than the largest
                  // block id; otherwise this store throws ArrayIndexOutOfBoundsException.
                  blockTable[id] = (new KeyedEntry(entryKey, name, new ChatMessage(messageKey, args), strings)).register();
                  itemEntries.add((KeyedEntry)blockTable[id]);
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }
               if(assertionsOff) {
                  throw null;
               }
            }
         }
         if(assertionsOff) {
            throw null;
         }
      }

      // Aliasing runs only after every block has its entry, so linkAlias sees the final state of
      // both slots.
      linkAliases(blockTable);
   }

   // Decodes a UTF-8 style byte sequence of one, two or three byte characters.
   private static String decodeBytes(byte[] bytes) {
      // count is how many chars have been written. Every char uses at least one byte, so
      // bytes.length is enough room, and the result is cut to count at the end.
      int count = -315678308 ^ -315678308;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 13417879 ^ 13417879;

      while(index < length) {
         int value;
         // The lead byte is masked to an unsigned value. Below the first threshold, that byte
         // alone is one char.
         if((value = (1280045297 ^ 1280045070) & bytes[index]) < (1309362965 ^ 1309363157)) {
            chars[count++] = (char)value;
            if(assertionsOff) {
               throw null;
            }
         } else if(value < (159688028 ^ 159688124)) {
            char high = (char)((char)(value & (1016396397 ^ 1016396402)) << (-1446525797 ^ -1446525795));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (-1858351422 ^ -1858351363)));
            chars[count++] = combined;
            if(assertionsOff) {
               throw null;
            }
         } else if(index < length - (-839631477 ^ -839631479)) {
            char high = (char)((char)(value & (-1657654687 ^ -1657654674)) << (203236168 ^ 203236164));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (-32882566 ^ -32882619)) << (1416728352 ^ 1416728358));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (-581406575 ^ -581406546)));
            chars[count++] = combined;
         }
         // Moves past the last byte used by this char, whichever form matched.
         ++index;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only the first count chars are used, because multi-byte forms leave unused room at the end
      // of chars.
      return new String(chars, -595357606 ^ -595357606, count);
   }

   /**
    * Gathers items from two sources into one set: each candidate's non-null default entry and each
    * replacement ItemStack. It then registers every item with a name into toolRow at its item id.
    */
   private static void registerTools() {
      long key = seedKey ^ (0x1506c91180ae0205L ^ 0x1506a161d8aea8b6L);
      // A HashSet, so an item reached through both sources is registered once.
      HashSet items = Sets.newHashSet();
      Iterator iterator = ActionRegistry.getInstance().getCandidates().iterator();
      Object current = null;
      // 1 while an element taken from the iterator is still waiting to be handled
      int pending;

      collect:
      while(true) {
         if(iterator.hasNext()) {
            Candidate candidate = (Candidate)iterator.next();

            candidateEntry: {
               try {
                  // Candidates without a default entry contribute nothing.
                  current = candidate.getDefaultEntry();
                  if(current == null) {
                     break candidateEntry;
                  }
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }

               try {
                  if(assertionsOff) {
                     throw null;
                  }
                  // Calls getDefaultEntry again instead of reusing current, so it relies on the
                  // second call returning the same entry as the first.
                  items.add(candidate.getDefaultEntry().getItem());
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }

               if(assertionsOff) {
                  throw null;
               }
            }

            continue;
         }

         // Second source: the values of the replacements map, each read as an ItemStack.
         iterator = WeightTable.getInstance().getReplacements().values().iterator();

         while(true) {
            if(iterator.hasNext()) {
               ItemStack stack = (ItemStack)iterator.next();

               try {
                  items.add(stack.getItem());
                  continue;
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }
            }

            // The collected set is walked next. pending starts at 0, so the loop below first
            // fetches an element.
            iterator = items.iterator();
            pending = 0;
            break collect;
         }
      }

      // A two-state loop. With pending 0 it fetches the next set element into current and sets
      // pending to 1. With pending 1 it handles current and sets pending back to 0. It ends when
      // the set runs out.
      while(true) {
         if(pending == 0) {
            try {
               // The only normal exit: the set iterator has no more elements.
               if(!iterator.hasNext()) {
                  break;
               }
               current = iterator.next();
            } catch (PayloadException failure) {
               throw wrapException(failure);
            }

            if(assertionsOff) {
               throw null;
            }
            pending = 1;
            continue;
         }

         Item strings = (Item)current;

         entry: {
            Item checked;

            checkedEntry: {
               try {
                  checked = strings;
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }

               try {
                  if(assertionsOff) {
                     throw null;
                  }
                  // A HashSet can hold null (for example, when getItem returned null). That
                  // element is skipped here.
                  if(checked == null) {
                     break entry;
                  }
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }

               if(assertionsOff) {
                  throw null;
               }
               checked = strings;
            }

            // The id comes from Item.idOf, so toolRow must be longer than the largest such id.
            int id = Item.idOf(checked);
            String name = wrapName(strings);

            try {
               // Items without a name are skipped and their toolRow slot stays as it was.
               if(name == null) {
                  break entry;
               }
               String entryKey = site62(-262028880 ^ -262023282, 0xa31633efa13711d4L ^ 0xf4c8a8ccf13436b1L ^ key);
               String messageKey = site63(-733244654 ^ -733225781, 0xae721e8a4cc6acb5L ^ 0x9b0a0f345326521eL ^ key);
               Object[] args = new Object[-401192864 ^ -401192863];
               args[-154904669 ^ -154904669] = (new ItemStack(strings)).toData();
               // Stored only in toolRow. Unlike the other passes, nothing here adds the entry to a
               // list.
               toolRow[id] = (new KeyedEntry(entryKey, name, new ChatMessage(messageKey, args), strings)).register();
            } catch (PayloadException failure) {
               throw wrapException(failure);
            }

            if(assertionsOff) {
               throw null;
            }
         }

         // Returns the loop to its fetch state for the next set element.
         pending = 0;
      }

      // Aliasing runs once all collected items are in toolRow.
      linkAliases(toolRow);
   }

   /**
    * The target that handle1 reaches on a site's first call. It decrypts the string for (index,
    * key) and replaces the site's target with a constant handle, so later calls on that site
    * return the same String with no decryption. It also returns that value, which answers the
    * first call.
    */
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decodeString(((Integer)args[-617333447 ^ -617333447]).intValue(), ((Long)args[356092001 ^ 356092000]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // The two dropped parameter types (int, long) must match type1, so the constant handle keeps
      // the site's call type.
      Class[] parameters = new Class[791629876 ^ 791629878];
      parameters[-1663291354 ^ -1663291354] = Integer.TYPE;
      parameters[1217944776 ^ 1217944777] = Long.TYPE;
      // dropArguments at position 0 makes the new target accept and ignore the index and key.
      site.setTarget(MethodHandles.dropArguments(handle, 446484570 ^ 446484570, parameters));
      return value;
   }

   /**
    * Walks Item.cache and registers every item that has a name and for which isDone() is true.
    * Each entry goes into itemTable at the item's id and is not added to any list.
    */
   private static void registerArmor() {
      long key = seedKey ^ (0x7ba271e03c0d6146L ^ 0x7ba20e90c28684caL);
      for(Item strings : (Iterable<Item>)Item.cache) {
         entry: {
            if(strings != null) {
               int id = Item.idOf(strings);
               String name = wrapName(strings);
               try {
                  // Items without a name, or for which isDone() is false, keep their current
                  // itemTable slot.
                  if(name == null || !strings.isDone()) {
                     break entry;
                  }
                  if(assertionsOff) {
                     throw null;
                  }
                  String entryKey = site64(-1902060706 ^ -1902066903, 0xc6f2d4b23e8d41c2L ^ 0xa397d27312a827d8L ^ key);
                  String messageKey = site65(1887353531 ^ 1887360542, 0x173ed328914f9c0cL ^ 0x7b7086936e838efdL ^ key);
                  Object[] args = new Object[-834503793 ^ -834503794];
                  args[2116367042 ^ 2116367042] = (new ItemStack(strings)).toData();
                  // Relies on itemTable being longer than the largest Item.idOf value.
                  itemTable[id] = (new KeyedEntry(entryKey, name, new ChatMessage(messageKey, args), strings)).register();
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }
               if(assertionsOff) {
                  throw null;
               }
            }
         }
         if(assertionsOff) {
            throw null;
         }
      }

      // The same alias pairs are applied, with Block.idOf used as the index into this item-id
      // table.
      linkAliases(itemTable);
   }

   /**
    * Has the same shape as createNamed: null when info.blockX has no name, otherwise a registered
    * Unit. It uses its own key constant and its own four strings (sites 66 to 69).
    */
   public static Unit createEntity(CoordinateHolder info) {
      long key = seedKey ^ (0x2088345b3c3d11aeL ^ 0x208865072509e42cL);
      String name = EntityRegistry.nameById(info.blockX);
      if(name == null) {
         if(assertionsOff) {
            throw null;
         }
         return null;
      } else {
         // The decrypted prefix plus the name gives a distinct unit key for each name.
         String unitKey = site66(-1084458228 ^ -1084481023, 0xd3865890fade4a31L ^ 0x9d2683f1dd3dfd75L ^ key) + name;
         String messageKey = site67(-919270418 ^ -919251351, 0x4b69ffc46f3d7730L ^ 0x78cb0dbf83a3c4f8L ^ key);
         Object[] args = new Object[-305413569 ^ -305413570];
         // The inner text is the decrypted prefix, the name and the decrypted suffix, joined in
         // that order.
         String text = site68(1829815126 ^ 1829806318, 0x49353915f0e9210bL ^ 0x316d3b81fcb0acd6L ^ key) + name + site69(-73709952 ^ -73710152, 0x2324272a71f7fee8L ^ 0x2c9c85a9cf159398L ^ key);
         args[-337369726 ^ -337369726] = new ChatMessage(text, new Object[-295669628 ^ -295669628]);
         return (new Unit(unitKey, new ChatMessage(messageKey, args))).register();
      }
   }

   // Copies the source entry to the target slot if that is empty; otherwise the source slot takes the target's entry.
   private static void linkAlias(Unit[] units, Block source, Block target) {
      int sourceId = Block.idOf(source);
      int targetId = Block.idOf(target);

      try {
         // The copy happens only when the source has an entry and the target has none. Example:
         // source slot 5 holds A and target slot 9 is empty, so slot 9 becomes A and the lists are
         // left as they are.
         if(units[sourceId] != null && units[targetId] == null) {
            if(assertionsOff) {
               throw null;
            }
            units[targetId] = units[sourceId];
            if(assertionsOff) {
               throw null;
            }
            return;
         }
      } catch (PayloadException failure) {
         throw wrapException(failure);
      }

      // Reached when the source slot is empty or the target already has an entry. Example: slot 5
      // holds A and slot 9 holds B, so A is removed from all three lists and slot 5 becomes B. If
      // slot 5 was empty, it simply takes B.
      pendingEntries.remove(units[sourceId]);
      itemEntries.remove(units[sourceId]);
      blockEntries.remove(units[sourceId]);
      units[sourceId] = units[targetId];
   }

   /**
    * Registers every item in Item.cache that has a name into blockRow at its item id. Entries for
    * items that are not BlockItem are also appended to toolEntries.
    */
   private static void registerItems() {
      long key = seedKey ^ (0x3c8d2bf4f6313bb6L ^ 0x3c8d0c410bf89ba0L);
      for(Item strings : (Iterable<Item>)Item.cache) {
         entry: {
            if(strings != null) {
               int id = Item.idOf(strings);
               String name = wrapName(strings);
               try {
                  if(name == null) {
                     break entry;
                  }
                  String entryKey = site70(-91342646 ^ -91348453, 0x4936a981da298458L ^ 0x2200ce45d3e42571L ^ key);
                  String messageKey = site71(-1107661422 ^ -1107660091, 0xc0b3db3769988f30L ^ 0xdccbd4a89370ab8bL ^ key);
                  Object[] args = new Object[-1049228712 ^ -1049228711];
                  args[374117740 ^ 374117740] = (new ItemStack(strings)).toData();
                  blockRow[id] = (new KeyedEntry(entryKey, name, new ChatMessage(messageKey, args), strings)).register();
                  // A BlockItem keeps its blockRow entry but is left out of toolEntries.
                  if(strings instanceof BlockItem) {
                     break entry;
                  }
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }

               try {
                  if(assertionsOff) {
                     throw null;
                  }
                  // Reached only for named, non-BlockItem items, after their blockRow slot is set.
                  toolEntries.add((KeyedEntry)blockRow[id]);
               } catch (PayloadException failure) {
                  throw wrapException(failure);
               }
               if(assertionsOff) {
                  throw null;
               }
            }
         }
         if(assertionsOff) {
            throw null;
         }
      }

      linkAliases(blockRow);
   }

   /**
    * Looks up the item's ResourceIdentifier in Item.cache and returns its string form with one
    * fixed character replaced throughout by another. It returns null when there is no identifier,
    * and each register pass treats that as "skip".
    */
   private static String wrapName(Item strings) {
      ResourceIdentifier identifier = (ResourceIdentifier)Item.cache.get(strings);
      if(identifier != null) {
         String name = identifier.toString().replace((char)(-140624130 ^ -140624188), (char)(1412054749 ^ 1412054771));
         if(assertionsOff) {
            throw null;
         }
         return name;
      }
      return null;
   }

   // Decrypts the string at the given obfuscated index once and caches it.
   private static String decodeString(int index, long key) {
      try {
         // Combines index, the low bits of key and a fixed constant into the slot number. A given
         // pair always maps to the same slot; a wrong key picks a different slot or runs out of
         // range.
         int slot = index ^ (int)(key & (0xa10921e8f6675891L ^ 0xa10921e8f667276eL)) ^ (-2059782972 ^ -2059776975);
         // Decryption happens once per slot. Later calls for that slot go straight to the cached
         // string.
         if(decodedCache[slot] == null) {
            Object[] state;
            cached: {
               try {
                  // The per-thread state is keyed by the current thread id, so each thread uses
                  // its own Cipher object.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[])cipherCache.get(threadId);
                  if(state != null) {
                     break cached;
                  }
                  // Slot 0 is the Cipher, slot 1 the DES key factory and slot 2 the IV. Later
                  // lines read the state by these positions.
                  state = new Object[-1077733375 ^ -1077733374];
                  state[798106950 ^ 798106950] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[390712282 ^ 390712283] = SecretKeyFactory.getInstance("DES");
                  state[-1334374499 ^ -1334374497] = new IvParameterSpec(new byte[-1831002773 ^ -1831002781]);
                  cipherCache.put(threadId, state);
               } catch (Exception exception) {
                  // If the cipher objects cannot be created, the failure becomes a
                  // RuntimeException and the thread id gets no state entry.
                  throw new RuntimeException("", exception);
               }
               if(assertionsOff) {
                  throw null;
               }
            }

            // Splits key into its eight bytes, most significant first. For example, position 1
            // takes key << 8 >>> 56, which is the second-highest byte.
            byte[] keyBytes = new byte[646206974 ^ 646206966];
            keyBytes[-1038255660 ^ -1038255660] = (byte)((int)(key >>> (-2026153229 ^ -2026153269)));
            int position = -267420718 ^ -267420717;
            while(position < (2029858000 ^ 2029858008)) {
               keyBytes[position] = (byte)((int)(key << position * (1210395174 ^ 1210395182) >>> (1296237839 ^ 1296237879)));
               ++position;
               if(assertionsOff) {
                  throw null;
               }
            }

            // The DES key comes from these eight bytes. The cipher is then set to decrypt mode
            // with this key and the thread's IV.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)state[1633156528 ^ 1633156529]).generateSecret(spec);
            ((Cipher)state[-597447589 ^ -597447589]).init(-698934044 ^ -698934042, secretKey, (IvParameterSpec)state[-1880511784 ^ -1880511782]);
            // ISO-8859-1 turns each char in the range 0 to 255 into exactly one byte, so the
            // stored chars become the ciphertext bytes again.
            byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
            // The decrypted bytes are turned into text by decodeBytes and cached for this slot.
            decodedCache[slot] = decodeBytes(((Cipher)state[-1319173941 ^ -1319173941]).doFinal(encoded));
         }

         return decodedCache[slot];
      } catch (Throwable thrown) {
         // Any throwable, checked ones included, leaves unchanged through rethrow.
         throw rethrow(thrown);
      }
   }

   static {
      // Runs once, in this order: cipher state map, decrypted string table, per-slot cache, maps
      // and lists, the fixed entries, and finally the four id tables. The string table must exist
      // before the first siteN call at the woodSword line, because decodeString reads
      // encodedStrings and decodedCache.
      try {
         // This method's own key, derived from seedKey like every other method's.
         long key = seedKey ^ (0x9b46b92a93082a30L ^ 0x9b46f44025dabf86L);
         cipherCache = new HashMap(-1049535157 ^ -1049535162);
         // A one-off DES/CBC cipher, used only to unpack the table below. It is set to decrypt
         // mode with an eight-byte key built the same way as in decodeString.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -634715426 ^ -634715428;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[470359698 ^ 470359706];
         keyBytes[1332786730 ^ 1332786730] = (byte)((int)(key >>> (-1210628098 ^ -1210628154)));
         int keyIndex = 614679951 ^ 614679950;
         while(keyIndex < (632368921 ^ 632368913)) {
            keyBytes[keyIndex] = (byte)((int)(key << keyIndex * (-1087766390 ^ -1087766398) >>> (-117652924 ^ -117652868)));
            ++keyIndex;
            if(assertionsOff) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1296863153 ^ -1296863161]));

         // Each chunk holds length-prefixed encrypted parts; the second chunk ends the table.
         String[] decoded = new String[265580675 ^ 265580747];
         // The number of strings stored so far, which is also the next free slot in decoded.
         int count = 1913750437 ^ 1913750437;
         String chunk = "";
         int length = "".length();
         // step is the length of the part to read. offset starts at -1 because each read first
         // moves it forward by one.
         int step = 655384489 ^ 655384457;
         int offset = 991827137 ^ -991827138;

         decode:
         while(true) {
            // Steps over the char that held the part's length (or, on the first read, from -1 to
            // 0) before taking the next step chars as one part.
            ++offset;
            String part = chunk.substring(offset, offset + step);
            int stage = 1048236998 ^ -1048236999;
            if(assertionsOff) {
               throw null;
            }

            do {
               // Each part is decrypted, turned into text and interned before being stored.
               String text = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // stage -1 selects the default branch, used for the first chunk. Once the second
               // chunk is loaded, stage is 0 and case 0 handles it.
               switch(stage) {
               case 0:
                  decoded[count++] = text;
                  // After storing a part, offset lands on the char just past it. That char's value
                  // is the next part's length, and the outer loop starts again.
                  if((offset += step) < length) {
                     step = chunk.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     break;
                  }
                  // When the second chunk is used up, the table is complete and the loop ends.
                  break decode;
               default:
                  decoded[count++] = text;
                  // In the first chunk, parts are read the same way until its end.
                  if((offset += step) < length) {
                     step = chunk.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     continue decode;
                  }
                  // The first chunk is used up: the second chunk is loaded, step and offset are
                  // reset, and the do-loop reads its first part in stage 0.
                  chunk = "";
                  length = "".length();
                  step = 750825260 ^ 750825228;
                  offset = 1114066158 ^ -1114066159;
                  break;
               }

               ++offset;
               part = chunk.substring(offset, offset + step);
               stage = -1449290017 ^ -1449290017;
            } while(!assertionsOff);

            throw null;
         }

         // Both this table and decodedCache have 72 entries, as many as there are siteN methods,
         // so any slot valid in one is valid in the other.
         encodedStrings = decoded;
         decodedCache = new String[-354029035 ^ -354028963];
         if(assertionsOff) {
            throw null;
         }
         // The map and the four lists are created before any entry below is built.
         entriesByName = Maps.newHashMap();
         pendingEntries = Lists.newArrayList();
         blockEntries = Lists.newArrayList();
         toolEntries = Lists.newArrayList();
         itemEntries = Lists.newArrayList();
         // Each fixed entry takes its first constructor argument and its ChatMessage key from two
         // siteN calls. Each call's key constant picks a different encrypted slot.
         woodSword = (new RegisteredEntry(site0(2002151918 ^ 2002137770, 0xc4ceca2a37fcea56L ^ 0xb938b0d24aaf3f53L ^ key), new ChatMessage(site1(500060389 ^ 500059835, 0xbf2eb9141bb923f6L ^ 0xe4bacca7b2d8b3f5L ^ key), new Object[725088602 ^ 725088602]))).enable().register();
         stoneAxe = (new RegisteredEntry(site2(-949887792 ^ -949910323, 0xc1e40aa9d21a0639L ^ 0xba9d763de878d078L ^ key), new ChatMessage(site3(1396877816 ^ 1396869439, 0xd50fd2b20ff346cfL ^ 0xcdfac00197de6821L ^ key), new Object[91084632 ^ 91084632]), Unit.ticks)).enable().register();
         ironSword = (new RegisteredEntry(site4(-107331528 ^ -107324921, 0x2af04d33a6603f39L ^ 0x72843cc9cf8f2b44L ^ key), new ChatMessage(site5(-1832376324 ^ -1832368523, 0x8314cb0d5c6c2f62L ^ 0x9cf3a8fe409040b4L ^ key), new Object[-25506769 ^ -25506769]), Unit.ticks)).enable().register();
         diamondAxe = (new RegisteredEntry(site6(-796155438 ^ -796135730, 0x9b80440572af65a9L ^ 0xf9aec1dab80d24f8L ^ key), new ChatMessage(site7(-1625176608 ^ -1625176650, 0xa3ae0d048686b2cL ^ 0x2918ef81a81d6530L ^ key), new Object[-579252841 ^ -579252841]), Unit.millis)).enable().register();
         ironAxe = (new RegisteredEntry(site8(1456106181 ^ 1456092865, 0x2f3a933f1fbc802fL ^ 0x62277c1849d5201L ^ key), new ChatMessage(site9(-586270887 ^ -586268707, 0xc225800b195f4416L ^ 0xa3b649341a1242c6L ^ key), new Object[2139727637 ^ 2139727637]), Unit.millis)).enable().register();
         ironPick = (new RegisteredEntry(site10(-810611128 ^ -810601129, 0x4aef73533ccbf4e2L ^ 0x4ac038cf44304199L ^ key), new ChatMessage(site11(1942856415 ^ 1942861275, 0x5b3bb9108dd144ddL ^ 0x3c126405a8bf5d91L ^ key), new Object[386122708 ^ 386122708]), Unit.millis)).enable().register();
         goldAxe = (new RegisteredEntry(site12(61450784 ^ 61465077, 0xc34cda441d26ddadL ^ 0x9225dfe86ef39809L ^ key), new ChatMessage(site13(237423 ^ 249328, 0x5f7030a9261e027eL ^ 0xbbd5a3b728bde82L ^ key), new Object[-322687909 ^ -322687909]), Unit.millis)).enable().register();
         stoneHoe = (new RegisteredEntry(site14(2014633057 ^ 2014612820, 0xd9fc5a4064a7c5c2L ^ 0xee015a2f49049a8fL ^ key), new ChatMessage(site15(809958660 ^ 809948156, 0x939144e863a196cfL ^ 0xcfa6a22a1ca5366dL ^ key), new Object[-370661316 ^ -370661316]), Unit.millis)).enable().register();
         goldShovel = (new RegisteredEntry(site16(-780342588 ^ -780342418, 0x4117e3e7915380a1L ^ 0x791088214a578f20L ^ key), new ChatMessage(site17(-572405134 ^ -572400648, 0x8569c43be7ca7f0bL ^ 0xd5c92b67a72b60c2L ^ key), new Object[897583155 ^ 897583155]), Unit.millis)).enable().register();
         ironShovel = (new RegisteredEntry(site18(-462012415 ^ -462004817, 0x8de5a213463d7aa1L ^ 0x8259cf64e076e946L ^ key), new ChatMessage(site19(-466454857 ^ -466482555, 0x3cc098c437d6a7fL ^ 0xd2730d7386c1839L ^ key), new Object[287385216 ^ 287385216]), Unit.millis)).enable().register();
         diamondPick = (new RegisteredEntry(site20(876424407 ^ 876420738, 0xf6f22083e9ab71ddL ^ 0xaed34f8f2d25cdf2L ^ key), new ChatMessage(site21(928776276 ^ 928776196, 0xc2f3688132ff69e4L ^ 0xacadd4bf139667d2L ^ key), new Object[862042489 ^ 862042489]), Unit.millis)).enable().register();
         goldHoe = (new RegisteredEntry(site22(762826026 ^ 762817306, 0x6d1f50332d10e3f8L ^ 0x53e77644985f0ba8L ^ key), new ChatMessage(site23(-422142808 ^ -422132694, 0xd8fbfa295f302f38L ^ 0xe7663ae3032179f1L ^ key), new Object[-1633979301 ^ -1633979301]), Unit.millis)).enable().register();
         diamondShovel = (new RegisteredEntry(site24(-124450969 ^ -124450579, 0xf65aaf8f3eb29142L ^ 0xc15f1e18e7e510b7L ^ key), new ChatMessage(site25(856409789 ^ 856401112, 0xd5f7f8edefca160fL ^ 0xa46d64b2d35f7a2cL ^ key), new Object[1048394487 ^ 1048394487]), Unit.millis)).enable().register();
         goldPick = (new RegisteredEntry(site26(-694965726 ^ -694952271, 0x9c271c199cfbc02fL ^ 0xa580564e3de03a91L ^ key), new ChatMessage(site27(853724221 ^ 853707088, 0x90cd2cf6b03a4a62L ^ 0xd4605bc3ce6e017fL ^ key), new Object[745409765 ^ 745409765]), Unit.millis)).enable().register();
         ironHoe = (new RegisteredEntry(site28(357272346 ^ 357295792, 0x34a475eacf300da7L ^ 0x3af03d2ce5d4ee49L ^ key), new ChatMessage(site29(-681114084 ^ -681091415, 0xd2e61fb42381bdc9L ^ 0xd371622fb124eb14L ^ key), new Object[-1292011738 ^ -1292011738]), Unit.millis)).enable().register();
         diamondSword = (new RegisteredEntry(site30(655815642 ^ 655803324, 0x95d951de2355eb76L ^ 0xe11a88eb01b1d565L ^ key), new ChatMessage(site31(256076813 ^ 256067823, 0xe17e7f117e792d79L ^ 0xbab834df1e8607d4L ^ key), new Object[-116163101 ^ -116163101]))).enable().register();
         woodAxe = (new RegisteredEntry(site32(1690740271 ^ 1690741063, 0x49f64d41a226b5cfL ^ 0x5ad9c958a2fa34c8L ^ key), new ChatMessage(site33(942894057 ^ 942881551, 0xad35eaac21a6b5afL ^ 0xfd8259cb0de6eb66L ^ key), new Object[-1746076959 ^ -1746076959]))).enable().register();
         // From here through obsidianBlock, entries are registered without enable(). Some of them
         // still pass a Unit constant as the third argument.
         stonePick = (new RegisteredEntry(site34(972614422 ^ 972614996, 0xc386fa68e8ea7db3L ^ 0xa01ed65673c8759dL ^ key), new ChatMessage(site35(833614277 ^ 833586436, 0xbbc2417c5bf38fe2L ^ 0xa329cff2efdff564L ^ key), new Object[911815429 ^ 911815429]), Unit.decimalTenths)).register();
         diamondHoe = (new RegisteredEntry(site36(151963825 ^ 151950161, 0xb11e41b0d1d518fcL ^ 0x9225fdea40624d5cL ^ key), new ChatMessage(site37(686542513 ^ 686539772, 0xa8a2e7929a8ef242L ^ 0xc703805dc0b07154L ^ key), new Object[-2000999708 ^ -2000999708]), Unit.decimalTenths)).register();
         woodPick = (new RegisteredEntry(site38(-1252484082 ^ -1252470346, 0xc96c243361ffc443L ^ 0xa1fa93f7385807adL ^ key), new ChatMessage(site39(2054899551 ^ 2054895893, 0x335f18b3b384b3e8L ^ 0x68fefe8c5160c3cbL ^ key), new Object[1843110813 ^ 1843110813]))).register();
         armorChest = (new RegisteredEntry(site40(-391108177 ^ -391112279, 0x15e08b4b15195079L ^ 0x62dc31bdf0116e26L ^ key), new ChatMessage(site41(1014929192 ^ 1014926694, 0x9ae64ff905f5d09eL ^ 0xcb50b5d22be7c4fcL ^ key), new Object[-597496760 ^ -597496760]))).register();
         woodShovel = (new RegisteredEntry(site42(-793127501 ^ -793141957, 0x16b6019bc1ce2597L ^ 0x32ff0c26cdb8e331L ^ key), new ChatMessage(site43(873155668 ^ 873151296, 0xbd834ed58e9245cdL ^ 0xf496145cfc20bc9cL ^ key), new Object[806422463 ^ 806422463]))).register();
         stoneSword = (new RegisteredEntry(site44(-1982501931 ^ -1982521282, 0x6c531d20b309b449L ^ 0x44dbbd2ba255f1f2L ^ key), new ChatMessage(site45(-2131094556 ^ -2131094432, 0xa761342e6c340b03L ^ 0xd0945d4dbb6702d5L ^ key), new Object[1631216793 ^ 1631216793]))).register();
         stoneShovel = (new RegisteredEntry(site46(1726957122 ^ 1726961713, 0x2a380c1b2f0c645L ^ 0x7475eab136675648L ^ key), new ChatMessage(site47(2095694368 ^ 2095699053, 0xba16d6a276ed3db3L ^ 0xd061973306e3a588L ^ key), new Object[-1726337343 ^ -1726337343]))).register();
         armorHelmet = (new RegisteredEntry(site48(558192817 ^ 558194550, 0x8988691d8d7ec5f2L ^ 0xb010d85738f94c54L ^ key), new ChatMessage(site49(280969165 ^ 280964226, 0x5f591a35865d86ecL ^ 0x6b5214dd921a9bc6L ^ key), new Object[868804811 ^ 868804811]))).register();
         woodHoe = (new RegisteredEntry(site50(-374038855 ^ -374036526, 0x7431767b0e43ddd1L ^ 0x57e1834d34e66ae9L ^ key), new ChatMessage(site51(1361456863 ^ 1361457740, 0xb8c2a35f50655434L ^ 0xc8098385ece3c6deL ^ key), new Object[-1485355610 ^ -1485355610]))).register();
         goldSword = (new RegisteredEntry(site52(-1290529508 ^ -1290503719, 0x34b7744ea4869531L ^ 0x24f80877e4ea77a1L ^ key), new ChatMessage(site53(792983746 ^ 792982585, 0x4cfd0ef283a10c81L ^ 0x345039624c8b8e52L ^ key), new Object[709433426 ^ 709433426]))).register();
         obsidianBlock = (new RegisteredEntry(site54(-1680780181 ^ -1680796117, 0x97db8ccc290a6477L ^ 0xbafccb52d74b2844L ^ key), new ChatMessage(site55(-184984357 ^ -185003431, 0x2d82d5f53d720168L ^ 0x30ba09b172bac188L ^ key), new Object[-261461038 ^ -261461038]))).register();
         lootFished = (new RegisteredEntry("lootFished", new ChatMessage("lootFished", new Object[0]))).register();
         junkFished = (new RegisteredEntry("junkFished", new ChatMessage("junkFished", new Object[0]))).register();
         catchFished = (new RegisteredEntry("catchFished", new ChatMessage("catchFished", new Object[0]))).register();
         deathCount = (new RegisteredEntry("deathCount", new ChatMessage("deathCount", new Object[0]))).register();
         sinceDeath = (new RegisteredEntry("sinceDeath", new ChatMessage("sinceDeath", new Object[0]), Unit.ticks)).register();
         breedStat = (new RegisteredEntry("breedStat", new ChatMessage("breedStat", new Object[0]))).register();
         // The four id tables are created last, so they exist before any static method of this
         // class, registerAll included, can run.
         blockTable = new Unit[-1677524861 ^ -1677520765];
         toolRow = new Unit[-922689808 ^ -922704912];
         blockRow = new Unit[-1725010240 ^ -1725033536];
         itemTable = new Unit[417958096 ^ 417986000];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is unchecked because of erasure, so even a checked throwable is thrown without
    * wrapping. The RuntimeException return type lets callers write "throw rethrow(x)" as the last
    * statement.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns the string behind cell 0, which becomes woodSword's first constructor argument. The
    * first call links a call site through handle0 and stores it; every call then invokes the
    * site's current target with the exact (int, long) types.
    */
   private static String site0(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if(linked == null) {
         try {
            // Links with the bootstrap from handle0, this class's lookup and type1. If two threads
            // race, keep stores the first result, and both threads use that one.
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            // A failed link is stored too, so every later call throws the same LinkageError from
            // get().
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call's static types to match the target's type (int, long)String
         // exactly, which is why the result is cast to String at this point.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Exceptions from the target pass through unchanged.
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Resolves the static method of this class whose type is type0 and keeps the resulting handle
    * in cell 1. Every siteN method uses it as its bootstrap.
    */
   private static MethodHandle handle0() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if(linked == null) {
         try {
            // findStatic requires an exact match on the type0 signature.
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(Registry.class, "", type0()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures become the matching LinkageError through CallSiteLinker.failure
            // before they are stored.
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType) returning CallSite, the same shape as bootstrap.
    */
   private static MethodType type0() {
      Class<?>[] parameters = {Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) returning String, the type of every siteN method and of each call site it links.
    */
   private static MethodType type1() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as site0, through cell 2. Gives woodSword's ChatMessage key.
    */
   private static String site1(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 3. Gives stoneAxe's first constructor argument.
    */
   private static String site2(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 4. Gives stoneAxe's ChatMessage key.
    */
   private static String site3(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 5. Gives ironSword's first constructor argument.
    */
   private static String site4(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 6. Gives ironSword's ChatMessage key.
    */
   private static String site5(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 7. Gives diamondAxe's first constructor argument.
    */
   private static String site6(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 8. Gives diamondAxe's ChatMessage key.
    */
   private static String site7(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 9. Gives ironAxe's first constructor argument.
    */
   private static String site8(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 10. Gives ironAxe's ChatMessage key.
    */
   private static String site9(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 11. Gives ironPick's first constructor argument.
    */
   private static String site10(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 12. Gives ironPick's ChatMessage key.
    */
   private static String site11(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(12, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 13. Gives goldAxe's first constructor argument.
    */
   private static String site12(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 14. Gives goldAxe's ChatMessage key.
    */
   private static String site13(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 15. Gives stoneHoe's first constructor argument.
    */
   private static String site14(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 16. Gives stoneHoe's ChatMessage key.
    */
   private static String site15(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 17. Gives goldShovel's first constructor argument.
    */
   private static String site16(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(17, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 18. Gives goldShovel's ChatMessage key.
    */
   private static String site17(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(18, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 19. Gives ironShovel's first constructor argument.
    */
   private static String site18(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(19, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 20. Gives ironShovel's ChatMessage key.
    */
   private static String site19(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(20, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 21. Gives diamondPick's first constructor argument.
    */
   private static String site20(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(21, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 22. Gives diamondPick's ChatMessage key.
    */
   private static String site21(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(22, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 23. Gives goldHoe's first constructor argument.
    */
   private static String site22(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(23);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(23, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 24. Gives goldHoe's ChatMessage key.
    */
   private static String site23(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(24);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(24, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 25. Gives diamondShovel's first constructor argument.
    */
   private static String site24(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(25);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(25, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 26. Gives diamondShovel's ChatMessage key.
    */
   private static String site25(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(26);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(26, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 27. Gives goldPick's first constructor argument.
    */
   private static String site26(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(27);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(27, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 28. Gives goldPick's ChatMessage key.
    */
   private static String site27(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(28);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(28, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 29. Gives ironHoe's first constructor argument.
    */
   private static String site28(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(29);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(29, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 30. Gives ironHoe's ChatMessage key.
    */
   private static String site29(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(30);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(30, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 31. Gives diamondSword's first constructor argument.
    */
   private static String site30(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(31);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(31, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 32. Gives diamondSword's ChatMessage key.
    */
   private static String site31(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(32);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(32, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 33. Gives woodAxe's first constructor argument.
    */
   private static String site32(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(33);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(33, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 34. Gives woodAxe's ChatMessage key.
    */
   private static String site33(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(34);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(34, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(34, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 35. Gives stonePick's first constructor argument.
    */
   private static String site34(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(35);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(35, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(35, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 36. Gives stonePick's ChatMessage key.
    */
   private static String site35(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(36);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(36, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(36, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 37. Gives diamondHoe's first constructor argument.
    */
   private static String site36(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(37);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(37, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 38. Gives diamondHoe's ChatMessage key.
    */
   private static String site37(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(38);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(38, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 39. Gives woodPick's first constructor argument.
    */
   private static String site38(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(39);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(39, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(39, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 40. Gives woodPick's ChatMessage key.
    */
   private static String site39(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(40);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(40, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(40, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 41. Gives armorChest's first constructor argument.
    */
   private static String site40(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(41);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(41, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(41, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 42. Gives armorChest's ChatMessage key.
    */
   private static String site41(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(42);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(42, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(42, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 43. Gives woodShovel's first constructor argument.
    */
   private static String site42(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(43);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(43, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(43, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 44. Gives woodShovel's ChatMessage key.
    */
   private static String site43(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(44);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(44, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(44, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 45. Gives stoneSword's first constructor argument.
    */
   private static String site44(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(45);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(45, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(45, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 46. Gives stoneSword's ChatMessage key.
    */
   private static String site45(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(46);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(46, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(46, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 47. Gives stoneShovel's first constructor argument.
    */
   private static String site46(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(47);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(47, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(47, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 48. Gives stoneShovel's ChatMessage key.
    */
   private static String site47(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(48);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(48, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(48, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 49. Gives armorHelmet's first constructor argument.
    */
   private static String site48(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(49);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(49, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(49, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 50. Gives armorHelmet's ChatMessage key.
    */
   private static String site49(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(50);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(50, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(50, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 51. Gives woodHoe's first constructor argument.
    */
   private static String site50(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(51);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(51, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(51, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 52. Gives woodHoe's ChatMessage key.
    */
   private static String site51(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(52);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(52, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(52, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 53. Gives goldSword's first constructor argument.
    */
   private static String site52(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(53);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(53, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(53, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 54. Gives goldSword's ChatMessage key.
    */
   private static String site53(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(54);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(54, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(54, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 55. Gives obsidianBlock's first constructor argument.
    */
   private static String site54(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(55);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(55, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(55, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 56. Gives obsidianBlock's ChatMessage key.
    */
   private static String site55(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(56);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(56, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(56, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 57. Gives the prefix that createNamed puts before the name to form the unit key.
    */
   private static String site56(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(57);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(57, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(57, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 58. Gives createNamed's outer ChatMessage key.
    */
   private static String site57(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(58);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(58, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(58, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 59. Gives the text placed before the name in createNamed's inner message.
    */
   private static String site58(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(59);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(59, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(59, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 60. Gives the text placed after the name in createNamed's inner message.
    */
   private static String site59(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(60);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(60, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(60, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Resolves the static method whose type is type2 and keeps the handle in cell 61. bootstrap
    * makes it the first target of each new call site, after binding lookup, site and name.
    */
   private static MethodHandle handle1() {
      CallSiteLinker linked = CallSiteLinker.cells.get(61);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(61, MethodHandles.lookup().findStatic(Registry.class, "", type2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(61, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(61, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
    * bootstrapConstant.
    */
   private static MethodType type2() {
      Class<?>[] parameters = {Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 62. Gives the entry key shared by every block entry in registerBlocks.
    */
   private static String site60(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(62);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(62, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(62, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 63. Gives the message key shared by every block entry in registerBlocks.
    */
   private static String site61(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(63);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(63, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(63, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 64. Gives the entry key used for each toolRow entry in registerTools.
    */
   private static String site62(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(64);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(64, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(64, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 65. Gives the message key used for each toolRow entry in registerTools.
    */
   private static String site63(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(65);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(65, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(65, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 66. Gives the entry key used for each itemTable entry in registerArmor.
    */
   private static String site64(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(66);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(66, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(66, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 67. Gives the message key used for each itemTable entry in registerArmor.
    */
   private static String site65(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(67);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(67, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(67, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 68. Gives the prefix that createEntity puts before the name to form the unit key.
    */
   private static String site66(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(68);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(68, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(68, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 69. Gives createEntity's outer ChatMessage key.
    */
   private static String site67(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(69);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(69, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(69, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 70. Gives the text placed before the name in createEntity's inner message.
    */
   private static String site68(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(70);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(70, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(70, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 71. Gives the text placed after the name in createEntity's inner message.
    */
   private static String site69(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(71);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(71, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(71, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 72. Gives the entry key used for each blockRow entry in registerItems.
    */
   private static String site70(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(72);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(72, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(72, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 73. Gives the message key used for each blockRow entry in registerItems.
    */
   private static String site71(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(73);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(73, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(73, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   // Holds each lazily linked call site or handle, or the error from linking it.
   private static final class CallSiteLinker {
      /**
       * 74 cells: 72 for the site0 to site71 call sites, plus cell 1 for handle0 and cell 61 for
       * handle1. A cell stays null until its first successful or failed link.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(74);
      /**
       * Exactly one of value and error is expected to carry the result. get() checks error first.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores a result only if the cell is still empty and then returns whatever the cell holds.
       * When threads race, the loser's result is discarded and both threads get the winner's.
       */
      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * Returns the linked object, or throws the stored LinkageError on every call for a cell
       * whose link failed.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle with the given arguments and checks that it produced a CallSite
       * whose target type equals arguments[2], the requested MethodType.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               // A wrong result kind fails with ClassCastException, and a type mismatch with
               // WrongMethodTypeException. Both are then wrapped in BootstrapMethodError.
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors, including any BootstrapMethodError or LinkageError, pass through unwrapped.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into a LinkageError. A LinkageError cause is reused as
       * it is. Otherwise the exception type picks IllegalAccessError, NoSuchMethodError or
       * NoSuchFieldError, with IncompatibleClassChangeError as the fallback.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if(thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            error = thrown instanceof IllegalAccessException?new IllegalAccessError(thrown.getMessage()):error;
            error = thrown instanceof NoSuchMethodException?new NoSuchMethodError(thrown.getMessage()):error;
            error = thrown instanceof NoSuchFieldException?new NoSuchFieldError(thrown.getMessage()):error;
            // The new error's cause is the exception's own cause when it has one, else the
            // exception itself, so the original trace is kept.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
         }

         return error;
      }

      /**
       * Rethrows the throwable unchanged through an unchecked generic cast, so checked exceptions
       * from invokeExact reach siteN's caller as they are.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
