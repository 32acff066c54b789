/*
 * Parses text specifications into integer ranges, direction flags, block lists with metadata
 * filters, index lists and biome lists, warning about rejected input, mostly through report, which
 * prefixes the parser's name. parseEntries hands each part to parseEntry, which picks a prefix,
 * resolves names or ids to blocks through parseCategories and narrows each block's metadata
 * through resolveIndices; that method tests all 16 metadata values with resolve and matchesAll.
 * Most literals that are compared or printed come from siteStringN methods, each of which links a
 * call site once through CallSiteLinkage and invokes its target with an (int, long) pair.
 * bootstrapConstant uses decrypt to DES-decrypt an entry of the strings table, caches it in
 * decoded and retargets its call site to that constant. The static initializer must complete
 * first, because it sets seed, from which every method's key is derived, and fills strings and
 * decoded.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpecParser {
   /**
    * Encrypted string table, filled once by the static initializer; decrypt turns an entry back
    * into bytes with ISO-8859-1, so each char stands for one byte value.
    */
   private static final String[] strings;
   /**
    * Read only by the initializer's inner do-while, which repeats while this is false; nothing in
    * the class assigns it, so it keeps the default false.
    */
   private static boolean assertionsOff;
   /**
    * Zero-length array built by the initializer and returned by parseEntries whenever any part
    * fails, so those callers get an empty result instead of null.
    */
   private static final IndexedSet[] defaultEntries;
   /**
    * Prefix for every report and log message; the constructor sets it.
    */
   private String name = null;
   /**
    * Base for every method's local key and for the initializer's DES key.
    */
   private static final long seed;
   /**
    * Maps a thread id to a three-slot array of cipher, key factory and IV, which decrypt reuses so
    * each thread keeps its own Cipher instance.
    */
   private static final Map threadCiphers;
   /**
    * Lazily filled cache of decrypted strings, parallel to strings; a null slot means that index
    * has not been decrypted yet.
    */
   private static final String[] decoded;

   static {
      seed = Bootstrap3.create(0x86c3cbfa0714f992L ^ 0xa5d9a301985a2f17L, 0x2185cae28af59f0eL ^ 0x9bb300409403c06L,
            MethodHandles.lookup().lookupClass()).scale(0x6f2f7e66d3cba57L ^ 0x6f2bf318ebb778fL);
      // Initial capacity 13; decrypt adds one entry for each thread that decrypts a string.
      threadCiphers = new HashMap<>(13);

      // unpacks the encrypted string table; each chunk's length is stored in the char before it
      try {
         // The table key is seed XOR a constant, so it is only correct after seed has been
         // assigned above; the next lines spread it into eight bytes, most significant first.
         long key = seed ^ (0x3e99ec9e7816459aL ^ 0x3e99feb5bcec5c15L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         int k = 1;

         // Byte k is the key shifted left by 8k bits with only the top byte kept; for a key
         // 0x0102030405060708 this yields the bytes 01 through 08 in order.
         while(k < 8) {
            keyBytes[k] = (byte)(key << k * 8 >>> 56);
            k++;
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         // CBC with PKCS5 padding and an eight-byte IV, the same setup decrypt builds for each
         // thread, so both read entries of the same format.
         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));
         // Room for 37 values, the same size as decoded, so their indexes line up.
         String[] values = new String[37];
         int count = 0;
         String packed = "";
         int length = "".length();
         // The first chunk's length is fixed here at 40 rather than read from the text; offset
         // starts at -1 because the loop head increments it before each substring, which also
         // steps past the length char of every later chunk.
         int chunk = 40;
         int offset = -1;

         // The text is read in two segments. While pass is -1 the default branch handles the first
         // segment and restarts at this loop head after each chunk; when that segment ends it
         // resets the reading state with a first chunk of 32 and sets pass to 0, so case 0 inside
         // the do-while handles the second segment until it ends.
         decode:
         while(true) {
            offset++;
            String part = packed.substring(offset, offset + chunk);
            int pass = -1;

            do {
               // Each chunk is decrypted whole, turned into chars by decodeBytes and interned, so
               // equal strings share one instance.
               String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     values[count++] = value;
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        break;
                     }

                     // The final fields are assigned only on this path, the one normal way out of
                     // the loop, after the last chunk of the second segment has been stored.
                     strings = values;
                     decoded = new String[37];
                     defaultEntries = new IndexedSet[0];
                     break decode;
                  default:
                     // First-segment values go into the same array, so second-segment values
                     // follow them in count order.
                     values[count++] = value;
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        continue decode;
                     }

                     // Switching segments: length, chunk and offset are reset so the code after
                     // the switch reads a first chunk of 32 chars starting at position 0.
                     packed = "";
                     length = "".length();
                     chunk = 32;
                     offset = -1;
                     break;
               }

               offset++;
               part = packed.substring(offset, offset + chunk);
               pass = 0;
            } while(!assertionsOff);

            // Reached only if the do-while ends, which needs assertionsOff to be true; throw null
            // raises a NullPointerException, so the initializer cannot finish with the final
            // fields unset.
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow throws the caught object itself, checked or not; a non-Error escaping a static
         // initializer reaches the first user of the class as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Tests a state against a property-to-allowed-values map: every key must be present in the
    * state with a value contained in its list, and an empty map gives true. resolveIndices calls
    * this once for each metadata value.
    */
   public boolean matchesAll(Table state, Map properties) {
      long key = seed ^ (0xc0ee11104d174e9L ^ 0xc0eed05d5ee9dd3L);
      Iterator iterator = properties.keySet().iterator();

      while(iterator.hasNext()) {
         Property3 property = (Property3)iterator.next();
         List values = (List)properties.get(property);
         Comparable value = state.getValue(property);

         try {
            // A property the state lacks reads as null and fails the match rather than being
            // skipped.
            if (value == null) {
               return false;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         // contains relies on equals, so the listed values must be of the class the state returns;
         // lookupValue builds them either by conversion to the property's type or from the
         // property's own value list.
         if (!values.contains(value)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Turns separated range text into a RangeList; null text gives null, and a single bad part
    * makes the whole result null after parseRange has reported it.
    */
   public RangeList parseList(String text) {
      // key mixes seed with a per-method constant; every csid below is XORed with it, so each
      // siteStringN call receives the right pair only while seed keeps the value the initializer
      // computed.
      long key = seed ^ (0x306ad8f36fd94540L ^ 0x306ab76a7b64555aL);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      RangeList list = new RangeList();
      // The separator is a constant string fetched through siteString0.
      String[] parts = Config.split(text, siteString0(1586846247 ^ 1586850131, 0xe5f2f76c8dcc0ac0L ^ 0xc41936e02824f806L ^ key));

      for(int i = 0; i < parts.length; ++i) {
         IntRange range = this.parseRange(parts[i]);

         try {
            // Stops at the first invalid part, discarding ranges already added.
            if (range == null) {
               return null;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         list.add(range);
      }

      return list;
   }

   /**
    * Returns its argument unchanged, so each throw unwrap(e) in this class rethrows the very
    * exception it caught; the surrounding try blocks change no behaviour.
    */
   private static IllegalArgumentException unwrap(IllegalArgumentException arg) {
      return arg;
   }

   /**
    * Decodes bytes as one-, two- or three-byte UTF-8-style sequences. A byte below 0xC0 becomes a
    * char of the same value; a lead below 0xE0 gives five bits plus six from the next byte, so
    * 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9; higher leads give four bits plus two six-bit
    * continuation bytes.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while(index < length) {
         int current;
         if ((current = 255 & bytes[index]) < 192) {
            chars[count++] = (char)current;
         } else if (current < 224) {
            char high = (char)((char)(current & 31) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(current & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   /**
    * Maps a word to a Direction after lower-casing it with the default locale. Two different
    * strings map to DOWN and two to UP, one each to NORTH, SOUTH, EAST and WEST, and the first
    * match in this order wins. Anything else is warned through Config.warn without the parser name
    * and gives null; null text throws NullPointerException from toLowerCase.
    */
   public Direction parseMode(String text) {
      long key = seed ^ (0x68fb8bb7383ed717L ^ 0x68fbe3708c513f7eL);
      String lower = text.toLowerCase();

      try {
         if (!lower.equals(siteString1(-1355251334 ^ -1355230315, 0x50dd357033f3756fL ^ 0x3c50829206419e5eL ^ key))
            && !lower.equals(siteString2(-1621821667 ^ -1621822056, 0xd20a925ea4846c27L ^ 0xb82e0ce685d75771L ^ key))) {
            if (!lower.equals(siteString3(-687200774 ^ -687187041, 0x593d334b6893dc3aL ^ 0x55f3ef19dcb71bafL ^ key))
               && !lower.equals(siteString4(1245231606 ^ 1245238917, 0xaf3517522062f1b9L ^ 0xacf951637e10a73eL ^ key))) {
               if (!lower.equals(siteString5(1726268491 ^ 1726265222, 0xdcd566056e1c78c1L ^ 0xfa79987740e1b2cbL ^ key))) {
                  if (lower.equals(siteString6(-446374391 ^ -446381901, 0x4bc29c8cfd165a85L ^ 0x5907a0f60c24fde3L ^ key))) {
                     return Direction.SOUTH;
                  } else if (lower.equals(siteString7(230092724 ^ 230070792, 0xf7476bd562e689d3L ^ 0x836ec369141c45a6L ^ key))) {
                     return Direction.EAST;
                  } else if (lower.equals(siteString8(-239997223 ^ -240004191, 0x8565ac2cfdf0d422L ^ 0xb0c29e424fdb5083L ^ key))) {
                     return Direction.WEST;
                  } else {
                     // The warning shows the lower-cased text, not the caller's original spelling.
                     Config.warn(siteString9(-374555907 ^ -374552556, 0x86ef8305ac969768L ^ 0x891cf7a4269d5c45L ^ key) + lower);
                     return null;
                  }
               } else {
                  return Direction.NORTH;
               }
            } else {
               return Direction.UP;
            }
         } else {
            return Direction.DOWN;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   /**
    * Builds one flag per Direction, in Direction.values() order, from separated tokens. Null text
    * returns the given defaults array itself; otherwise defaults are ignored and unmatched tokens
    * set nothing.
    */
   public boolean[] parseFlags(String text, boolean[] defaults) {
      long key = seed ^ (0xa9e7ab8d79468d3bL ^ 0xa9e7fc43fc8cbcafL);

      try {
         if (text == null) {
            return defaults;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      // An EnumSet absorbs duplicates, so naming a face twice, or once alone and once through a
      // group token, has no extra effect.
      EnumSet<Direction> faces = EnumSet.noneOf(Direction.class);
      String[] tokens = Config.split(
         text,
         siteString10(1953150705 ^ 1953145676, 0x862f6c5831ce4be3L ^ 0xbe8c575c8cc7be6cL ^ key)
      );

      for(int i = 0; i < tokens.length; ++i) {
         String token = tokens[i];

         try {
            // This token adds NORTH, SOUTH, WEST and EAST but not UP or DOWN.
            if (token.equals(siteString11(1567074184 ^ 1567081682, 0x45e3f5abc1e5c890L ^ 0x6f3ad1064bd4cbf7L ^ key))) {
               faces.add(Direction.NORTH);
               faces.add(Direction.SOUTH);
               faces.add(Direction.WEST);
               faces.add(Direction.EAST);
               continue;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         try {
            // This token adds every Direction constant.
            if (token.equals(siteString12(-849085936 ^ -849112122, 0x8cb45fc1a1b6e754L ^ 0xc3eb65c96dc7eebaL ^ key))) {
               faces.addAll(Arrays.asList(Direction.values()));
               continue;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         // Other tokens go through parseMode, which already warns on unknown text, so a null here
         // is simply skipped.
         Direction direction = this.parseMode(token);

         try {
            if (direction == null) {
               continue;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         faces.add(direction);
      }

      // Flag i is true when values()[i] was collected; with only NORTH collected, just the slot
      // whose constant is NORTH is true.
      boolean[] flags = new boolean[Direction.values().length];
      int index = 0;

      try {
         while(index < flags.length) {
            flags[index] = faces.contains(Direction.values()[index]);
            index++;
         }

         return flags;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   /**
    * Resolves block names to Block objects. Text starting with a digit is read as an id list and
    * every id must exist; otherwise prefix and names are joined into one name and looked up as a
    * single block. Any unknown block is reported and the result is null.
    */
   public Block[] parseCategories(String prefix, String names) {
      long key = seed ^ (0x572445a60b12ce76L ^ 0x572461830d605b8eL);
      if (this.startsWithDigit(names)) {
         int[] ids = this.parseIndices(names);

         try {
            if (ids == null) {
               return null;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         // blocks keeps the order of ids, duplicates included.
         Block[] blocks = new Block[ids.length];

         for(int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            Block block = Block.byId(id);

            try {
               if (block == null) {
                  this.report(siteString13(-801236980 ^ -801229540, 0xa06317e9fb05a1fdL ^ 0xae25f914f98ec8b1L ^ key) + id);
                  return null;
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            blocks[i] = block;
         }

         return blocks;
      } else {
         // The lookup name is prefix immediately followed by names.
         String fullName = prefix + "" + names;
         Block block = Block.byName(fullName);

         try {
            if (block == null) {
               this.report(siteString14(-259932342 ^ -259930134, 0xd0f2d3e86a7a22bL ^ 0x4869647c863f1ecdL ^ key) + fullName);
               return null;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         Block[] blocks = new Block[1];
         blocks[0] = block;
         return blocks;
      }
   }

   /**
    * Gives the state for a metadata value, falling back to the block's default state if either
    * lookup throws IllegalArgumentException. For the special block, meta 12 takes the state for 12
    * and replaces its power with the power of the state for 12 & 7 = 4.
    */
   private Table resolve(Block block, int meta) {
      long key = seed ^ (0x7eb401447453990fL ^ 0x7eb403522f50fc3cL);

      try {
         Table table = block.getStateFromMeta(meta);
         // above 7 the power value comes from the state of meta & 7
         if (block == Blocks.redstoneWire && meta > 7) {
            Table conv = block.getStateFromMeta(meta & 7);
            table = table.put(RedstoneWire2.powerProperty, conv.getValue(RedstoneWire2.powerProperty));
         }

         return table;
      } catch (IllegalArgumentException e) {
         return block.getDefaultState();
      }
   }

   /**
    * Drops the directory part up to the last '/', then everything from the last '.' of what
    * remains: "a/b/name.ext" gives "name", "a.b/c" gives "c" because the slash is handled first,
    * and "a/.x" gives an empty string.
    */
   public String stripPath(String path) {
      long key = seed ^ (0x633c3ea5482d70ddL ^ 0x633c312632f0aff6L);
      String result = path;
      int slash = path.lastIndexOf('/');
      if (slash >= 0) {
         result = path.substring(slash + 1);
      }

      int dot;
      if ((dot = result.lastIndexOf('.')) >= 0) {
         result = result.substring(0, dot);
      }

      return result;
   }

   /**
    * Warns with name, separator and message; a null name appears as the text null through string
    * concatenation.
    */
   public void report(String message) {
      long key = seed ^ (0x59f143b08a298f7aL ^ 0x59f1078a1a8459dcL);
      Config.warn(this.name + siteString15(2064021608 ^ 2064020656, 0x97d4451d8a1b1697L ^ 0x940b0092f3769d55L ^ key) + message);
   }

   /**
    * Makes a MutableCallSite of the requested type whose first target gathers all call arguments
    * into an Object[] and calls the method from constantHandle with lookup, the site itself and
    * siteName in front. Passing the site lets that method retarget it; explicitCastArguments
    * adapts the Object result to the site's return type. Any failure becomes a RuntimeException
    * whose message includes siteName and the type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = constantHandle()
            .asCollector(Object[].class, type.parameterCount());
         MethodHandle target = MethodHandles.explicitCastArguments(
            MethodHandles.insertArguments(collector, 0, lookup, site, siteName),
            type
         );
         site.setTarget(target);
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(siteName).append("").append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * The name prefixes report and log output for this parser.
    */
   public SpecParser(String name) {
      this.name = name;
   }

   /**
    * Returns everything before the last '/', so "a/b/c.txt" gives "a/b" and "/x" gives an empty
    * string; a path with no slash takes the early return below.
    */
   public String parentOf(String path) {
      long key = seed ^ (0x2bee83e77dab721dL ^ 0x2bee9489814602c1L);
      int slash = path.lastIndexOf('/');
      String parent;

      try {
         if (slash < 0) {
            parent = "";
            return parent;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      parent = path.substring(0, slash);
      return parent;
   }

   /**
    * Parses a non-negative index with Config.parseInt and -1 as fallback. Null gives -1 without a
    * report; a negative result is reported and still returned as is, so callers must test for a
    * negative value.
    */
   public int parseIndex(String text) {
      long key = seed ^ (0xdce4b04ede8023b9L ^ 0xdce4a49e9645180aL);

      try {
         if (text == null) {
            return -1;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      int value = Config.parseInt(text, -1);

      try {
         if (value >= 0) {
            return value;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      this.report(siteString16(1508742147 ^ 1508737494, 0x41fa93401ba13870L ^ 0x4206bf078086c7afL ^ key) + text);
      return value;
   }

   /**
    * Like parseIndex, but any negative result is reported and replaced by fallback; null text
    * returns fallback silently.
    */
   public int parseIndexOr(String text, int fallback) {
      long key = seed ^ (0x3c9bbafaa01f0cdeL ^ 0x3c9bc22bfccf24bcL);

      try {
         if (text == null) {
            return fallback;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      int value = Config.parseInt(text, -1);

      try {
         if (value < 0) {
            this.report(siteString17(1467428137 ^ 1467436172, 0x517e9ed5703dc919L ^ 0x1febdef22c6fd17bL ^ key) + text);
            return fallback;
         } else {
            return value;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   /**
    * Returns one string of the table, decrypting it on first request and caching it in decoded.
    * The index is id XOR the low 15 bits of csid XOR a constant, while the DES key is all eight
    * bytes of csid, most significant first, so a different csid selects a different slot or key.
    * Once a slot is filled, later calls return it without using csid again.
    */
   private static String decrypt(int id, long csid) {
      try {
         int index = id ^ (int)(csid & 0x7FFFL) ^ (-342678247 ^ -342672762);
         if (decoded[index] == null) {
            // cipher objects are cached per thread: cipher, key factory, iv
            Object[] cache;
            try {
               // Cipher objects keep state between init and doFinal, so each thread gets its own
               // set keyed by its id.
               Long threadId = Thread.currentThread().getId();
               cache = (Object[])threadCiphers.get(threadId);
               if (cache == null) {
                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, cache);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Same byte spreading as the initializer: byte i is csid shifted left by 8i with only
            // the top byte kept.
            byte[] keyBytes = new byte[8];

            for(int i = 0; i < 8; ++i) {
               keyBytes[i] = (byte)(csid << i * 8 >>> 56);
            }

            // The cipher is initialised again on every cache miss because the key comes from this
            // call's csid.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
            ((Cipher)cache[0]).init(
               Cipher.DECRYPT_MODE,
               secretKey,
               (IvParameterSpec)cache[2]
            );
            // ISO-8859-1 maps each char back to the single byte it holds, restoring the
            // ciphertext.
            byte[] encrypted = strings[index].getBytes("ISO-8859-1");
            byte[] plain = ((Cipher)cache[0]).doFinal(encrypted);
            decoded[index] = decodeBytes(plain);
         }

         return decoded[index];
      } catch (Throwable thrown) {
         // Any failure, padding or key errors included, is rethrown as the original object.
         throw rethrow(thrown);
      }
   }

   /**
    * Call-site body: args[0] and args[1] are the boxed int and long of the siteStringN call. It
    * decrypts once, then retargets the site to a constant that ignores both arguments, so later
    * calls return the same String without reaching decrypt; this first call returns the value
    * directly.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String siteName, Object[] args) {
      String value = decrypt(
         ((Integer)args[0]).intValue(),
         ((Long)args[1]).longValue()
      );
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return value;
   }

   /**
    * Reads text without '-' as a single number n, giving IntRange(n, n), so "7" gives IntRange(7,
    * 7). Text containing '-' is split into bounds; a count other than two, or any negative bound,
    * is reported and gives null. Bounds are kept as given, so a min above max is not rejected
    * here.
    */
   private IntRange parseRange(String text) {
      long key = seed ^ (0x96f0028bd9f2c160L ^ 0x96f003d839ef2474L);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      if (text.indexOf('-') >= 0) {
         String[] bounds = Config.split(text, "");
         if (bounds.length != 2) {
            this.report(siteString18(-952345728 ^ -952340679, 0xfbfe7bf9684ee35dL ^ 0xc8cf2bc46530e368L ^ key) + text);
            return null;
         } else {
            // -1 fails the >= 0 test below, just like any negative bound.
            int min = Config.parseInt(bounds[0], -1);
            int max = Config.parseInt(bounds[1], -1);

            try {
               if (min >= 0 && max >= 0) {
                  return new IntRange(min, max);
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            this.report(siteString19(-169997152 ^ -169977803, 0x18da7aee71fcbfe1L ^ 0x3f7ca60de70fdfd4L ^ key) + text);
            return null;
         }
      } else {
         int value;
         try {
            if ((value = Config.parseInt(text, -1)) < 0) {
               this.report(siteString20(-220124166 ^ -220111482, 0x75862f74613f96b9L ^ 0x5ea7655140aad44aL ^ key) + text);
               return null;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         return new IntRange(value, value);
      }
   }

   /**
    * Turns metadata specs for one block into the metadata values 0 to 15 it allows. A digit-first
    * first entry is read as an explicit index list and the other entries are ignored. Otherwise
    * each entry names a property and its allowed values. Errors are reported and give null; null
    * is also returned when no entry yields a property and when all 16 values match.
    */
   public int[] resolveIndices(Block block, String[] entries) {
      long key = seed ^ (0x96eaaa2eca0254e8L ^ 0x96eaa129dd62a3dcL);
      if (entries.length <= 0) {
         return null;
      }

      String first = entries[0];
      if (this.startsWithDigit(first)) {
         return this.parseIndices(first);
      }

      // Names are looked up among the default state's properties, so only properties the block
      // defines are accepted.
      Collection properties = block.getDefaultState().getPropertyNames();
      Map<Property3, List<Comparable>> valuesByProperty = new HashMap<>();

      for(int i = 0; i < entries.length; ++i) {
         String entry = entries[i];
         // Empty entries are skipped rather than rejected.
         if (entry.length() > 0) {
            String[] parts = Config.split(entry, "");
            if (parts.length != 2) {
               this.report(siteString21(-1365439367 ^ -1365415155, 0x2bbe5ee848cfa320L ^ 0x79441327e2ee62d8L ^ key) + entry);
               return null;
            }

            String propertyName = parts[0];
            String valueList = parts[1];
            Property3 property = findProperty(propertyName, properties);
            if (property == null) {
               this.report(
                  siteString22(147180528 ^ 147167892, 0x163af8795d841698L ^ 0x430541cfa88be16aL ^ key)
                     + propertyName
                     + siteString23(-935761022 ^ -935775563, 0xb695c001258ee29cL ^ 0x90a1ee4c35e11d30L ^ key)
                     + block
               );
               return null;
            }

            // Values accumulate per property, so naming the same property in two entries widens
            // its allowed set instead of replacing it.
            List<Comparable> values = valuesByProperty.get(property);
            if (values == null) {
               values = new ArrayList<>();
               valuesByProperty.put(property, values);
            }

            String[] valueTexts = Config.split(valueList, "");

            for(int j = 0; j < valueTexts.length; ++j) {
               String valueText = valueTexts[j];
               // lookupValue converts by the property's type first, then falls back to matching
               // the string form of the property's own values.
               Comparable value = lookupValue(property, valueText);
               if (value == null) {
                  this.report(
                     siteString24(-842094975 ^ -842100526, 0xb471ac50f4e1ae16L ^ 0x95e30129df35bedbL ^ key)
                        + valueText
                        + siteString25(-1718029658 ^ -1718038896, 0x9e35ac5150c7d62eL ^ 0xbb872c0179074c8bL ^ key)
                        + propertyName
                        + siteString26(-766317385 ^ -766315677, 0x2c8f37f97b18b445L ^ 0x78cc3690c77b0d17L ^ key)
                        + block
                  );
                  return null;
               }

               values.add(value);
            }
         }
      }

      try {
         if (valuesByProperty.isEmpty()) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      ArrayList<Integer> matches = new ArrayList<>();

      // Every metadata value is tried in ascending order, so the result is sorted; a value whose
      // state lacks an allowed value for some listed property is left out.
      for(int meta = 0; meta < 16; ++meta) {
         try {
            Table table = this.resolve(block, meta);
            if (this.matchesAll(table, valuesByProperty)) {
               matches.add(meta);
            }
         } catch (IllegalArgumentException e) {
            // metadata values the block rejects are skipped
         }
      }

      // all 16 metadata values match: no restriction
      if (matches.size() == 16) {
         return null;
      }

      // No matches gives a zero-length array, not null, unlike the all-match case above.
      int[] result = new int[matches.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = matches.get(i);
      }

      return result;
   }

   /**
    * Compares text case-insensitively against one constant string; null gives false.
    */
   public static boolean isWildcard(String text) {
      long key = seed ^ (0xc0ec75576fbe1da0L ^ 0xc0ec0390c385ea06L);

      try {
         if (text == null) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      boolean matches = text.toLowerCase().equals(siteString27(-1807315170 ^ -1807299599, 0x9b1e9b6c634f2ec6L ^ 0x8822804616234c2cL ^ key));
      return matches;
   }

   /**
    * Converts text to the exact boxed class given. String returns the text itself, Boolean.valueOf
    * yields true only for "true" in any case, and the numeric classes parse with valueOf. A bad
    * number throws NumberFormatException, which the catch rethrows unchanged. Any other class, an
    * enum for example, gives null, so lookupValue then searches the property's values.
    */
   public static Comparable convert(String text, Class type) {
      long key = seed ^ (0xcd2f6787076266c7L ^ 0xcd2f74d51a9a70b4L);

      try {
         if (type == String.class) {
            return text;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (type == Boolean.class) {
            return Boolean.valueOf(text);
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (type == Float.class) {
            return Float.valueOf(text);
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (type == Double.class) {
            return Double.valueOf(text);
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (type == Integer.class) {
            return Integer.valueOf(text);
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (type == Long.class) {
            return Long.valueOf(text);
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      return null;
   }

   /**
    * Splits text and parses each part with parseEntry, flattening the per-block sets in order.
    * Null text gives null; if any part fails, a blank one included, the whole result is the shared
    * empty defaultEntries and earlier parts are dropped.
    */
   public IndexedSet[] parseEntries(String text) {
      long key = seed ^ (0x7afc8b04c57731b5L ^ 0x7afcaa47f4dda8d2L);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      ArrayList<IndexedSet> list = new ArrayList<>();
      String[] parts = Config.split(text, "");

      for(int i = 0; i < parts.length; ++i) {
         IndexedSet[] entries = this.parseEntry(parts[i]);

         try {
            if (entries == null) {
               return defaultEntries;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         list.addAll(Arrays.asList(entries));
      }

      // The presized array is filled in list order and has exactly list.size() elements.
      return (IndexedSet[])list.toArray(new IndexedSet[list.size()]);
   }

   /**
    * Parses trimmed text as hexadecimal and keeps the low 24 bits: "FF8800" gives 0xFF8800,
    * "1ABCDEF" gives 0xABCDEF and "-1" gives 0xFFFFFF after masking. Text that is not valid hex or
    * lies outside int range, such as "FFFFFFFF", returns fallback, and so does null.
    */
   public static int parseRadixOr(String text, int fallback) {
      long key = seed ^ (0xe5316ec6eb92ff7aL ^ 0xe531394b8c3cd04bL);

      try {
         if (text == null) {
            return fallback;
         }
      } catch (NumberFormatException e) {
         throw unwrap(e);
      }

      String trimmed = text.trim();

      try {
         return Integer.parseInt(trimmed, 16) & 0xFFFFFF;
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * Same layout as report, but written through Config.log with its own separator string.
    */
   public void log(String message) {
      long key = seed ^ (0x6f849831e8f8ea3cL ^ 0x6f84e05733470fcdL);
      Config.log(this.name + siteString28(-2040793581 ^ -2040813824, 0x2d0951ba6aa630bdL ^ 0x159ebcea613d55ecL ^ key) + message);
   }

   /**
    * Returns the first element whose String.valueOf form equals text exactly, case included, or
    * null when none does or the collection is empty; a null element compares as the text null.
    */
   public static Comparable findIn(String text, Collection values) {
      long key = seed ^ (0x21e5f60ea01bc1b4L ^ 0x21e5d22185ffa2f5L);
      Iterator iterator = values.iterator();

      Comparable comparable;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         comparable = (Comparable)iterator.next();
      } while(!String.valueOf(comparable).equals(text));

      return comparable;
   }

   /**
    * Returns false when there are fewer than two parts, when the second part is empty, or when it
    * starts with a digit, since parseCategories would read a digit-first part as ids; the final
    * test decides the remaining cases.
    */
   public boolean isValidEntry(String[] parts) {
      long key = seed ^ (0xe0f40b5dbda684b1L ^ 0xe0f41676e26f79d2L);

      try {
         if (parts.length < 2) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      String second = parts[1];

      try {
         if (second.length() < 1) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (this.startsWithDigit(second)) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (!second.contains("")) {
            return true;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      return false;
   }

   /** The property of the given name among the properties, or null. */
   private static Property3 findProperty(String name, Collection properties) {
      // Matching is exact and case-sensitive, the first property with the name wins, and each
      // element is cast to Property3.
      for (Object property : properties) {
         if (((Property3) property).getName().equals(name)) {
            return (Property3) property;
         }
      }
      return null;
   }

   /**
    * Null and empty text give false; Character.isDigit accepts any Unicode decimal digit, not only
    * 0 to 9.
    */
   public boolean startsWithDigit(String text) {
      long key = seed ^ (0x658e701aabf2bef8L ^ 0x658e344f67e2c54cL);

      try {
         if (text == null) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      try {
         if (text.length() < 1) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      return Character.isDigit(text.charAt(0));
   }

   /**
    * Parses one entry into one IndexedSet per resolved block. When isValidEntry accepts the parts,
    * the first is the prefix and the second the names; otherwise a constant prefix is used and the
    * names come first. Later parts are metadata specs applied to every block, and without them
    * each set gets null indices. Null or blank text, unknown blocks or failed metadata give null.
    */
   public IndexedSet[] parseEntry(String text) {
      long key = seed ^ (0x7160e3c9efa5e44aL ^ 0x716093d43f447dd3L);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      String trimmed = text.trim();

      try {
         if (trimmed.length() <= 0) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      String[] parts = Config.split(trimmed, "");
      siteString29(-1889786593 ^ -1889769349, 0xb835744edc6a3f3bL ^ 0x8fc1ed8fe566ba67L ^ key);

      boolean prefixed;
      try {
         prefixed = parts.length > 1 && this.isValidEntry(parts);
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      String prefix;
      int nameIndex;
      if (prefixed) {
         prefix = parts[0];
         nameIndex = 1;
      } else {
         prefix = siteString30(1304318454 ^ 1304299788, 0x5969069ed8bbfa6cL ^ 0x287a98e3e86fea95L ^ key);
         nameIndex = 0;
      }

      String blockNames = parts[nameIndex];
      // copyOfRange from nameIndex + 1 yields an empty array when only the names are present, so
      // indices stay null below.
      String[] metadataParts = (String[])Arrays.copyOfRange(parts, nameIndex + 1, parts.length);
      Block[] blocks = this.parseCategories(prefix, blockNames);

      try {
         if (blocks == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      // One set per block, in the order parseCategories returned them.
      IndexedSet[] entries = new IndexedSet[blocks.length];
      int i = 0;

      while(i < blocks.length) {
         Block block = blocks[i];
         int id = Block.getId(block);
         int[] indices = null;
         // Metadata is resolved separately for each block, since each block has its own
         // properties; a null from resolveIndices aborts the whole entry.
         if (metadataParts.length > 0) {
            indices = this.resolveIndices(block, metadataParts);

            try {
               if (indices == null) {
                  return null;
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }
         }

         entries[i] = new IndexedSet(id, indices);
         ++i;
      }

      return entries;
   }

   /**
    * Converts text to a value of the property's type, falling back to findIn over the property's
    * values when convert gives null; null means nothing matched. convert may throw
    * NumberFormatException for numeric types, and it is not caught here.
    */
   public static Comparable lookupValue(Property3 property, String text) {
      long key = seed ^ (0x63a1b4e404895294L ^ 0x63a1ad4aef5a18b4L);
      Comparable value = convert(text, property.getType());
      if (value == null) {
         value = findIn(text, property.getValues());
      }

      return value;
   }

   /**
    * Maps each separated code to a Biome; unknown codes are reported and skipped, so for non-null
    * text the result is never null, only possibly empty. Null text gives null.
    */
   public Biome[] parseCodes(String text) {
      long key = seed ^ (0xa61d50cc2fd07287L ^ 0xa61d42f7a29a2607L);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      String[] parts = Config.split(text, "");
      ArrayList<Biome> biomes = new ArrayList<>();
      int i = 0;

      while(i < parts.length) {
         String code = parts[i];
         Biome biome = this.findCode(code);

         try {
            if (biome == null) {
               this.report(siteString31(-1736644804 ^ -1736651491, 0xc74246bfbab7e1cL ^ 0x4933885819fcd10cL ^ key) + code);
            } else {
               biomes.add(biome);
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         ++i;
      }

      return (Biome[])biomes.toArray(new Biome[biomes.size()]);
   }

   /**
    * Compares the lower-cased code with one constant string first, then with each non-null biome's
    * name after removing spaces and lower-casing, so a name "Deep Ocean" matches "deepocean" or
    * "DeepOcean". A null code throws NullPointerException; no match gives null.
    */
   public Biome findCode(String code) {
      long key = seed ^ (0xba2c9a6f3b44d6c7L ^ 0xba2cf5efcabe09c7L);
      String lower = code.toLowerCase();
      if (lower.equals(siteString32(-192012386 ^ -192000030, 0x4c8ef9838dce274L ^ 0x6d2a12547d983cb5L ^ key))) {
         return Biome.taigaMutated;
      } else {
         Biome[] all = Biome.values();
         int i = 0;

         while(i < all.length) {
            Biome biome = all[i];
            String compact;
            if (biome != null && (compact = biome.name.replace(" ", "").toLowerCase()).equals(lower)) {
               return biome;
            }

            ++i;
         }

         return null;
      }
   }

   /**
    * Builds a flat index list from separated parts, each a single number or a two-bound range
    * expanded inclusively, in input order with duplicates kept; bounds 3 and 5 add 3, 4 and 5. Bad
    * parts are reported together with the whole text and skipped instead of failing. Null text
    * gives null; otherwise the result is never null but may be empty.
    */
   public int[] parseIndices(String text) {
      long key = seed ^ (0x4408867a4b329307L ^ 0x4408f102afcc61f2L);

      try {
         if (text == null) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      ArrayList<Integer> values = new ArrayList<>();
      String[] parts = Config.split(
         text,
         siteString33(-1388616463 ^ -1388613300, 0x37a41d2324c4e235L ^ 0xf070691f8f9d4dbL ^ key)
      );

      for(int i = 0; i < parts.length; ++i) {
         String part = parts[i];
         if (part.contains("")) {
            String[] bounds = Config.split(part, "");

            try {
               if (bounds.length != 2) {
                  this.report(
                     siteString34(863691055 ^ 863668624, 0x3b9fc3f464ab331aL ^ 0x1372d471f15cf8efL ^ key)
                        + part
                        + siteString35(-1606966758 ^ -1606968205, 0x6bd16e5fa3f4688dL ^ 0x7e4edf21c16275aaL ^ key)
                        + text
                  );
                  continue;
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            int min = Config.parseInt(bounds[0], -1);
            int max = Config.parseInt(bounds[1], -1);

            try {
               // Both bounds must be non-negative and in order; bounds 5 and 3 are reported and
               // add nothing.
               if (min >= 0 && max >= 0 && min <= max) {
                  for(int value = min; value <= max; ++value) {
                     values.add(value);
                  }

                  continue;
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            this.report(
               siteString36(-2068430546 ^ -2068440273, 0x2b45842433faf8bcL ^ 0x5cab59c0af8b81e3L ^ key)
                  + part
                  + siteString37(695235038 ^ 695213445, 0xdd7caf2278a5a759L ^ 0x9e6c2c635e5fe841L ^ key)
                  + text
            );
         } else {
            int value = Config.parseInt(part, -1);

            try {
               if (value < 0) {
                  this.report(
                     siteString38(971581585 ^ 971589940, 0x4d48a20ed9e3b4fbL ^ 0x3dded803d9f760eL ^ key)
                        + part
                        + siteString39(-1152759373 ^ -1152768536, 0x1f7914710e437fc7L ^ 0x5c69973028b930dfL ^ key)
                        + text
                  );
                  continue;
               }
            } catch (IllegalArgumentException e) {
               throw unwrap(e);
            }

            values.add(value);
         }
      }

      // Unboxing into a plain int array keeps the collected order.
      int[] result = new int[values.size()];
      int index = 0;

      try {
         while(index < result.length) {
            result[index] = (Integer)values.get(index);
            index++;
         }

         return result;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   /**
    * The cast to T is unchecked, so the original Throwable is thrown as is, checked or not; the
    * RuntimeException return type lets callers write throw rethrow(x) as a statement that ends the
    * method.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T)x;
   }

   // each siteStringN links its own call site on first use and returns the string for (key, csid)
   private static String siteString0(int key, long csid) {
      // Cell 0 holds this site once linked. On first use site runs the bootstrap handle with this
      // class's lookup, a name and the (int, long) to String type; a LinkageError is stored
      // instead, so every later call rethrows that same error from get. If threads race, keep
      // returns whichever result reached the cell first.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String signature, which the argument types
         // and the cast supply; pass rethrows any failure unchanged.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a MethodHandle for a static method of this class with bootstrapType. A
    * ReflectiveOperationException is turned by failure into the matching LinkageError and stored,
    * so the lookup runs once and its error repeats on later calls.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SpecParser.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType) to CallSite, the same shape as bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) to String, the signature of every siteStringN and of the call sites they link.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String siteString1(int key, long csid) {
      // Cell 2; first of the strings parseMode compares against.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString2(int key, long csid) {
      // Cell 3; the other string parseMode maps to DOWN.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString3(int key, long csid) {
      // Cell 4; a parseMode string for UP.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString4(int key, long csid) {
      // Cell 5; the other parseMode string for UP.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString5(int key, long csid) {
      // Cell 6; the parseMode string for NORTH.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString6(int key, long csid) {
      // Cell 7; the parseMode string for SOUTH.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString7(int key, long csid) {
      // Cell 8; the parseMode string for EAST.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString8(int key, long csid) {
      // Cell 9; the parseMode string for WEST.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString9(int key, long csid) {
      // Cell 10; the text parseMode puts before an unknown word.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString10(int key, long csid) {
      // Cell 11; the separator parseFlags splits on.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString11(int key, long csid) {
      // Cell 12; the parseFlags token for the four sideways faces.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString12(int key, long csid) {
      // Cell 13; the parseFlags token for every face.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString13(int key, long csid) {
      // Cell 14; message text for an unknown id in parseCategories.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString14(int key, long csid) {
      // Cell 15; message text for an unknown name in parseCategories.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString15(int key, long csid) {
      // Cell 16; the separator between name and message in report.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 17 caches the handle that bootstrap wraps, a static method of this class found with
    * constantType; lookup failures are stored as LinkageErrors, as in bootstrapHandle.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, MethodHandles.lookup().findStatic(SpecParser.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(17, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) to Object, the parameter and return types of
    * bootstrapConstant.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String siteString16(int key, long csid) {
      // Cell 18; message text for a negative result in parseIndex.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString17(int key, long csid) {
      // Cell 19; message text for a negative result in parseIndexOr.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString18(int key, long csid) {
      // Cell 20; parseRange message for a wrong bound count.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString19(int key, long csid) {
      // Cell 21; parseRange message for a negative bound.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString20(int key, long csid) {
      // Cell 22; parseRange message for a bad single number.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString21(int key, long csid) {
      // Cell 23; resolveIndices message for an entry that does not split into two parts.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString22(int key, long csid) {
      // Cell 24; first part of the unknown-property message in resolveIndices.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString23(int key, long csid) {
      // Cell 25; text between property name and block in that message.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString24(int key, long csid) {
      // Cell 26; first part of the unknown-value message in resolveIndices.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString25(int key, long csid) {
      // Cell 27; text between value and property name in that message.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString26(int key, long csid) {
      // Cell 28; text before the block in that message.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString27(int key, long csid) {
      // Cell 29; the string isWildcard compares against.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString28(int key, long csid) {
      // Cell 30; the separator between name and message in log.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString29(int key, long csid) {
      // Cell 31; fetched by parseEntry after splitting.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString30(int key, long csid) {
      // Cell 32; the prefix parseEntry uses when the parts carry none.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString31(int key, long csid) {
      // Cell 33; parseCodes message for an unknown code.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString32(int key, long csid) {
      // Cell 34; the code findCode checks before scanning biome names.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString33(int key, long csid) {
      // Cell 35; the separator parseIndices splits on.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString34(int key, long csid) {
      // Cell 36; parseIndices message text before a part with a wrong bound count.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString35(int key, long csid) {
      // Cell 37; text between that part and the whole input.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString36(int key, long csid) {
      // Cell 38; parseIndices message text before a part with bad bounds.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString37(int key, long csid) {
      // Cell 39; text between that part and the whole input.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString38(int key, long csid) {
      // Cell 40; parseIndices message text before a bad single number.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(40, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString39(int key, long csid) {
      // Cell 41, the last slot; text between that number and the whole input.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(41, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, csid);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds the outcome of linking one slot, either a value or the LinkageError met while producing
    * it; instances never change after construction and are published through cells.
    */
   private static final class CallSiteLinkage {
      /**
       * 42 slots: 0 for siteString0, 1 for the bootstrap handle, 2 to 16 for siteString1 to 15, 17
       * for the constant handle and 18 to 41 for siteString16 to 39.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(42);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills only an empty slot, so the first stored outcome wins and every caller,
       * racing ones included, gets that same object back from the read.
       */
      static CallSiteLinkage keep(int cell, Object val, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(val, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap handle and checks that it returned a CallSite whose target type equals
       * args[2], the requested MethodType; a mismatch throws WrongMethodTypeException. Errors pass
       * through unchanged, and any other Throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle mh, Object... args) {
         try {
            Object res = mh.invokeWithArguments(args);
            if (!(res instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)res).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return res;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a handle with at least two parameters whose first is a Lookup; its result
       * goes through an identity handle of class args[2], which converts or rejects it. Any other
       * handle, and any non-Error failure, gives a BootstrapMethodError.
       */
      static Object constant(MethodHandle mh, Object... args) {
         try {
            if (mh.type().parameterCount() >= 2
               && mh.type().parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class<?>)args[2]);
               Object made = mh.invokeWithArguments(args);
               return identity.invoke(made);
            }

            throw new BootstrapMethodError();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError: its cause when that already is one,
       * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, or
       * IncompatibleClassChangeError for anything else. The new error's cause is the original
       * cause, or the exception itself when it has none.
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as SpecParser.rethrow, used after invokeExact so call-site failures
       * keep their own type.
       */
      static <T extends Throwable> RuntimeException pass(Throwable arg) throws T {
         throw (T)arg;
      }
   }
}
