/*
 * Builds structure pieces by drawing a piece type at random, weighted by size, from a pool of
 * per-type limits, and gets the names it registers for each piece class from a DES-encrypted
 * string table. reset refills the pool from the fixed factories array. createFor and create check
 * depth and horizontal distance. pick then draws a type, builds it through createByClass, and
 * create records the result in the shared pieces list and in the start piece's children. Names
 * come from stringSite methods, whose call sites and failures are cached in LinkageCell.cells.
 * pool, totalWeight and forcedClass are static state shared by every caller with no locking, so
 * reset must run before a generation pass.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WeightedFactories {
   /**
    * Sum of size over every limit currently in pool. hasCapacity recomputes it before each draw,
    * and pick uses it as the bound for nextInt.
    */
   static int totalWeight;
   /**
    * Limits still eligible for selection, in factories order. reset rebuilds it and pick removes
    * limits from it.
    */
   private static List pool;
   /**
    * Fixed set of 11 limits built once. reset reuses these same objects and zeroes their initial
    * counters, so counts do not carry over between runs.
    */
   private static final PieceLimit[] factories;
   private static boolean $assertionsOff;
   /**
    * Computed once at class load. Each method XORs it with its own constants to get a key or
    * mixing value.
    */
   private static final long seed = Bootstrap3.forClass(0x2042537ba9402dc9L ^ 0x69259f79e779f001L, 0x6fee697de1a2e76aL ^ 0x3858e21236110fc0L, MethodHandles.lookup().lookupClass()).derive(0xc0534f61d339d0ffL ^ 0xc053a940e0f7c4b6L);
   /**
    * Ciphertext entries filled by the static initializer. decodedStrings caches the plaintext for
    * each one at the same index.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;
   /**
    * Holds one Object[3] per thread id: a Cipher, a SecretKeyFactory and a zero IV, reused by
    * decodeString. Cipher objects are not thread-safe, so each thread id gets its own set.
    */
   private static final Map threadCache = new HashMap<>(13);
   /**
    * One-shot override for the next pick. It is cleared as soon as pick reads it, whether or not
    * the build succeeds.
    */
   private static Class forcedClass;
   private static final BlockPicker registry;

   static {
      try {
         // Derives the 64-bit DES key material for the table from seed.
         long decodeKey = seed ^ (0xe3b78b4c5b6e7b58L ^ 0xe3b7bc6dd670bdb2L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int opmode = Cipher.DECRYPT_MODE;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         // Key bytes are laid out big-endian: byte x is the key shifted left by x*8 and then
         // unsigned-shifted right by 56. For example, 0x0102030405060708 gives bytes 01 through
         // 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(decodeKey >>> 56));

         for(int x = 1; x < 8; ++x) {
            keyBytes[x] = (byte)((int)(decodeKey << x * 8 >>> 56));
         }

         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         SecretKey key = skf.generateSecret(desKeySpec);
         // Uses an all-zero CBC IV, the same one decodeString uses, so both paths decrypt alike.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(opmode, key, iv);
         String data = "";
         String[] output = new String[13];
         int i = 0;
         int length = data.length();
         // k is the length of the next token. The first token's length is 16. m starts at -1
         // because each read first pre-increments it past the length character.
         int k = 16;
         int m = -1;

         // each entry is prefixed by its length; the table is split over two blocks
         label76:
         while(true) {
            ++m;
            String token = data.substring(m, m + k);
            int n = -1;

            while(true) {
               // String chars map one-to-one onto ISO-8859-1 bytes. Each token is then decrypted,
               // turned into chars by decodeBytes and interned.
               String tmp = decodeBytes(cipher.doFinal(token.getBytes("ISO-8859-1"))).intern();
               // n is -1 while tokens come from the first block, which takes the default branch,
               // and 0 once the second block is in use, which takes case 0.
               switch (n) {
                  case 0:
                     output[i++] = tmp;
                     // Moves m past the token just consumed. Reaching the end of the second block
                     // ends table loading. Otherwise the next char is read as the following
                     // length.
                     if ((m += k) >= length) {
                        break label76;
                     }

                     k = data.charAt(m);
                     break;
                  default:
                     output[i++] = tmp;
                     if ((m += k) < length) {
                        k = data.charAt(m);
                        continue label76;
                     }

                     // The first block is used up, so the loop loads the second block, resets k
                     // and m, and falls through to read its first token with n = 0.
                     data = "";
                     length = data.length();
                     k = 16;
                     m = -1;
               }

               ++m;
               token = data.substring(m, m + k);
               n = 0;
            }
         }

         encodedStrings = output;
         decodedStrings = new String[13];
         // Pool order matters: pick walks the pool in this order when subtracting weights, so
         // reordering changes which type a given random draw selects. Entries 9 and 10 use the
         // FirstPieceLimit and SecondPieceLimit subclasses.
         PieceLimit[] pieces = new PieceLimit[11];
         pieces[0] = new PieceLimit(CipherNode.class, 40, 0);
         pieces[1] = new PieceLimit(CorridorPiece.class, 5, 5);
         pieces[2] = new PieceLimit(RoomPiece4.class, 20, 0);
         pieces[3] = new PieceLimit(RightTurnPiece.class, 20, 0);
         pieces[4] = new PieceLimit(RoomPiece3.class, 10, 6);
         pieces[5] = new PieceLimit(TemplatePiece.class, 5, 5);
         pieces[6] = new PieceLimit(StairwellPiece.class, 5, 5);
         pieces[7] = new PieceLimit(EncryptedStringCipher.class, 5, 4);
         pieces[8] = new PieceLimit(EncryptedStrings3.class, 5, 4);
         pieces[9] = new FirstPieceLimit(RoomGenerator.class, 10, 2);
         pieces[10] = new SecondPieceLimit(ChildPiece.class, 20, 1);
         factories = pieces;
         registry = new BlockPicker();
      } catch (Throwable thrown) {
         // rethrowUnchecked lets checked crypto exceptions leave the initializer as they are. The
         // JVM then reports a failed class initialization.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Registers 13 piece classes with TypeRegistry, each under a name fetched through its own
    * stringSite. The first call to a site decrypts the name, and later calls return the cached
    * constant.
    */
   public static void registerAll() {
      // Mixed into every key argument below, so the keys depend on seed as well as on the literal
      // constants.
      long keyOffsetValue = seed ^ (0xa672b230085705a4L ^ 0xa672fed14bd112c6L);
      TypeRegistry.registerClass(EncryptedStrings3.class, stringSite0(1229, 0x82462cde8d18ac35L ^ 0xc862bc1bcb836422L ^ keyOffsetValue));
      TypeRegistry.registerClass(RowPlacer.class, stringSite1(12024, 0xddf37f6e3aa97e5L ^ 0x7f81fb803be4f5c5L ^ keyOffsetValue));
      TypeRegistry.registerClass(EncryptedStringCipher.class, stringSite2(4252, 0xb8a6498d8c70f881L ^ 0x9a7758547a96a4c9L ^ keyOffsetValue));
      TypeRegistry.registerClass(RoomPiece4.class, stringSite3(17557, 0x41c894edda552d31L ^ 0x3a9c3810d1072573L ^ keyOffsetValue));
      TypeRegistry.registerClass(RoomGenerator.class, stringSite4(22390, 0xba8e33c2dbec7178L ^ 0x89e9d05f5468ead8L ^ keyOffsetValue));
      TypeRegistry.registerClass(ChildPiece.class, stringSite5(5577, 0xfee77b45562ead93L ^ 0xe7e362d544f1748fL ^ keyOffsetValue));
      TypeRegistry.registerClass(CorridorPiece.class, stringSite6(29949, 0x3818228f3fb391a9L ^ 0x732476fec66da98aL ^ keyOffsetValue));
      TypeRegistry.registerClass(RightTurnPiece.class, stringSite7(7414, 0x729e56226534a2efL ^ 0x6f7d3ca08978f2caL ^ keyOffsetValue));
      TypeRegistry.registerClass(RoomPiece3.class, stringSite8(15800, 0xcb2b7b71b2468694L ^ 0xecb7052ea17ef7fcL ^ keyOffsetValue));
      TypeRegistry.registerClass(StairwellPiece.class, stringSite9(31907, 0xd8c47911b68052cbL ^ 0x803e3bb7aeb1e2b9L ^ keyOffsetValue));
      TypeRegistry.registerClass(CompositePiece.class, stringSite10(4032, 0xe3c7d70040b6bc75L ^ 0x8512a02a839d7f67L ^ keyOffsetValue));
      TypeRegistry.registerClass(CipherNode.class, stringSite11(14189, 0x449bae1ae392269eL ^ 0x2bc39b71ce38dd2aL ^ keyOffsetValue));
      TypeRegistry.registerClass(TemplatePiece.class, stringSite12(10630, 0xd754368ceeee82eL ^ 0x596699b3baf80d73L ^ keyOffsetValue));
   }

   private static PayloadException passThrough(PayloadException throwable) {
      return throwable;
   }

   /**
    * Zeroes totalWeight and re-adds the size of every pooled limit, for example 40 + 5 = 45 for
    * two limits. Returns true if at least one limit has remaining > 0 and initial < remaining. The
    * total is rebuilt on every call, so removals from pool are picked up.
    */
   private static boolean hasCapacity() {
      long mix = seed ^ (0x8710da0544420a39L ^ 0x8710f8bb4bfa8f59L);
      boolean available = false;
      totalWeight = 0;
      Iterator it = pool.iterator();

      while(it.hasNext()) {
         PieceLimit r = (PieceLimit)it.next();
         if (r.remaining > 0 && r.initial < r.remaining) {
            available = true;
         }

         totalWeight += r.size;
      }

      return available;
   }

   /**
    * Returns the plaintext for one table slot, decrypting it on first use and caching it. The
    * index is off XORed with the low 15 bits of key and a constant. The whole 64-bit key then
    * becomes the DES key.
    */
   private static String decodeString(int off, long key) {
      try {
         int offset = off ^ (int)(key & 0x7FFFL) ^ 5746;
         if (decodedStrings[offset] == null) {
            Object store = null;

            try {
               // Looks up this thread's cipher set. On a miss it creates one and stores it in
               // threadCache for reuse.
               long threadId = Thread.currentThread().getId();
               store = threadCache.get(threadId);
               if (store == null) {
                  Object[] shared = new Object[3];
                  shared[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  shared[1] = SecretKeyFactory.getInstance("DES");
                  shared[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, shared);
                  store = shared;
               }
            } catch (Exception e) {
               // Wraps any failure to obtain the cipher or key factory.
               throw new RuntimeException("", e);
            }

            // Same big-endian key layout as the static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int x = 1; x < 8; ++x) {
               keyBytes[x] = (byte)((int)(key << x * 8 >>> 56));
            }

            SecretKey realKey = null;
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            realKey = ((SecretKeyFactory)((Object[])store)[1]).generateSecret(desKeySpec);
            ((Cipher)((Object[])store)[0]).init(Cipher.DECRYPT_MODE, realKey, (IvParameterSpec)((Object[])store)[2]);
            byte[] bytes = encodedStrings[offset].getBytes("ISO-8859-1");
            // Stores the result, so later calls for the same slot return it without decrypting
            // again.
            decodedStrings[offset] = decodeBytes(((Cipher)((Object[])store)[0]).doFinal(bytes));
         }

         return decodedStrings[offset];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   static BlockPicker getRegistry() {
      return registry;
   }

   /**
    * Runs on the first call through a string site. It decrypts the value, then retargets the site
    * to a constant handle that ignores its (int, long) arguments, so every later call returns the
    * same string directly.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String type, Object[] args) {
      String decoded = decodeString((Integer)args[0], (Long)args[1]);
      MethodHandle target = MethodHandles.constant(String.class, decoded);
      Class[] dynamicParamTypes = new Class[]{Integer.TYPE, Long.TYPE};
      site.setTarget(MethodHandles.dropArguments(target, 0, dynamicParamTypes));
      return decoded;
   }

   /**
    * Dispatches on the exact Class object to that type's static create. Any class not listed, such
    * as CompositePiece or RowPlacer, yields null, and a listed factory may also return null.
    */
   private static AbstractStructurePiece createByClass(Class pieceClass, List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      AbstractStructurePiece newPieceAdded = null;
      long mix = seed ^ (0x54123866b4e7d98bL ^ 0x5412526d58ab7261L);
      if (pieceClass == CipherNode.class) {
         return CipherNode.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == CorridorPiece.class) {
         return CorridorPiece.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == RoomPiece4.class) {
         return RoomPiece4.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == RightTurnPiece.class) {
         return RightTurnPiece.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == RoomPiece3.class) {
         return RoomPiece3.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == TemplatePiece.class) {
         return TemplatePiece.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == StairwellPiece.class) {
         return StairwellPiece.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == EncryptedStringCipher.class) {
         return EncryptedStringCipher.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == EncryptedStrings3.class) {
         return EncryptedStrings3.create(pieces, random, x, y, z, direction, depth);
      } else if (pieceClass == RoomGenerator.class) {
         return RoomGenerator.create(pieces, random, x, y, z, direction, depth);
      } else {
         return (AbstractStructurePiece)(pieceClass == ChildPiece.class ? ChildPiece.create(pieces, random, x, y, z, direction, depth) : newPieceAdded);
      }
   }

   /**
    * Builds a MutableCallSite whose first target is the handle from constantHandle. Caller, site
    * and name are bound in front, and the site's own arguments are gathered into an Object[].
    * explicitCastArguments adapts the Object result to the requested type, so invokeExact with
    * (int, long)String matches.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String renameTo, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      String name = renameTo;

      try {
         MethodHandle target = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arg = new Object[3];
         arg[0] = caller;
         arg[1] = site;
         arg[2] = name;
         target = MethodHandles.insertArguments(target, 0, arg);
         target = MethodHandles.explicitCastArguments(target, type);
         site.setTarget(target);
         return site;
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
   }

   /**
    * Arguments pass through by position: sectionOffset becomes x, chunkXOffset becomes y,
    * factoryIndex becomes z.
    */
   static StructurePiece createFor(CompositePiece rootPiece, List pieces, Random random, int sectionOffset, int chunkXOffset, int factoryIndex, Direction direction, int recursionDepth) {
      return create(rootPiece, pieces, random, sectionOffset, chunkXOffset, factoryIndex, direction, recursionDepth);
   }

   /**
    * Decodes a UTF-8-like byte sequence into chars. Bytes below 0xC0 map to one char. 0xC0–0xDF
    * start a two-byte char. 0xE0 and above start a three-byte char only if two more bytes remain,
    * otherwise the lead byte is dropped. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
    * charRes is sized to the byte count as an upper bound, and only the first y chars are
    * returned.
    */
   private static String decodeBytes(byte[] bytes) {
      int x = 0;
      int y = 0;
      char[] charRes = new char[bytes.length];

      for(; x < charRes.length; ++x) {
         int c;
         if ((c = bytes[x] & 255) < 192) {
            charRes[y++] = (char)c;
         } else if (c < 224) {
            char high = (char)(c & 31);
            ++x;
            charRes[y++] = (char)(high << 6 | (char)(bytes[x] & 63));
         } else if (x < charRes.length - 2) {
            char high = (char)(c & 15);
            ++x;
            char middle = (char)(high << 12 | (char)(bytes[x] & 63) << 6);
            ++x;
            charRes[y++] = (char)(middle | (char)(bytes[x] & 63));
         }
      }

      return new String(charRes, 0, y);
   }

   /**
    * Returns null when depth exceeds 50, or when x or z is more than 112 blocks from the start
    * piece's bounding-box minimum; y is not checked. For example, with minX 0, x = 113 returns
    * null. Otherwise pick runs with depth + 1, and any piece built is added to both pieces and
    * start.children.
    */
   private static StructurePiece create(CompositePiece start, List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      long mix = seed ^ (0xa7b748073d80568bL ^ 0xa7b703b89f5cec19L);
      if (depth > 50) {
         return null;
      } else if (Math.abs(x - start.getBoundingBox().minX) <= 112 && Math.abs(z - start.getBoundingBox().minZ) <= 112) {
         AbstractStructurePiece cipherNode = pick(start, pieces, random, x, y, z, direction, depth + 1);
         if (cipherNode != null) {
            pieces.add(cipherNode);
            start.children.add(cipherNode);
         }

         return cipherNode;
      } else {
         return null;
      }
   }

   /**
    * Returns null if hasCapacity reports no usable limit. This call also sets totalWeight, which
    * nextInt below needs to be positive. A pending forcedClass is tried first. Otherwise up to 5
    * weighted draws are made, and the RowPlacer fallback is used last.
    */
   private static AbstractStructurePiece pick(CompositePiece start, List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      long mix = seed ^ (0x63912116817053c9L ^ 0x639144a0c6e1a480L);
      if (!hasCapacity()) {
         return null;
      } else {
         if (forcedClass != null) {
            AbstractStructurePiece forced = createByClass(forcedClass, pieces, random, x, y, z, direction, depth);
            forcedClass = null;
            if (forced != null) {
               return forced;
            }
         }

         // Each attempt walks the pool, subtracting sizes until choice goes negative. With sizes
         // 40, 5 and 20 and a draw of 42, the walk goes 42 → 2 → -3, so the second limit is
         // chosen.
         for(int attempt = 0; attempt < 5; ++attempt) {
            int choice = random.nextInt(totalWeight);
            Iterator it = pool.iterator();

            while(it.hasNext()) {
               PieceLimit limit = (PieceLimit)it.next();
               choice -= limit.size;
               if (choice < 0) {
                  // A chosen limit that fails isFinishedAt(depth), or that equals the start's
                  // anchor, ends this walk and starts the next attempt.
                  if (!limit.isFinishedAt(depth) || limit == start.anchor) {
                     break;
                  }

                  AbstractStructurePiece newAttempt = createByClass(limit.type, pieces, random, x, y, z, direction, depth);
                  // If the build returned null, choice stays negative, so the walk goes on to try
                  // the next limit in pool order.
                  if (newAttempt != null) {
                     ++limit.initial;
                     start.anchor = limit;
                     if (!limit.isFinished()) {
                        // Removing from pool mid-iteration is followed by an immediate return, so
                        // the iterator is never advanced again.
                        pool.remove(limit);
                     }

                     return newAttempt;
                  }
               }
            }
         }

         // Fallback when no draw produced a piece. A RowPlacer is built only if RowPlacer.create
         // found a box whose minY is above 1; otherwise the result is null.
         Box bbox = RowPlacer.create(pieces, random, x, y, z, direction);
         return (AbstractStructurePiece)(bbox != null && bbox.minY > 1 ? new RowPlacer(depth, random, bbox, direction) : null);
      }
   }

   /**
    * Returns its argument so callers can use the class inline.
    */
   static Class setForcedClass(Class forced) {
      forcedClass = forced;
      return forced;
   }

   /**
    * Must run before generation. It reinstates all 11 limits with zeroed counters and clears any
    * pending forced class.
    */
   public static void reset() {
      long mix = seed ^ (0x80272468cec6ca9fL ^ 0x80277deb6d6ee4e3L);
      pool = Lists.newArrayList();
      PieceLimit[] limits = factories;
      int count = limits.length;

      for(int index = 0; index < count; ++index) {
         PieceLimit v = limits[index];
         v.initial = 0;
         pool.add(v);
      }

      forcedClass = null;
   }

   /**
    * Throws e unchanged. The unchecked generic cast hides checked exceptions from the compiler. It
    * never returns, so callers write "throw rethrowUnchecked(...)" to satisfy flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T)e;
   }

   /**
    * Links slot 0 lazily through bootstrapHandle and caches either the CallSite or the
    * LinkageError. A cached error is rethrown on every later call. invokeExact requires the exact
    * (int, long)String shape that stringType gives the site.
    */
   private static String stringSite0(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(0);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(0, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(0, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   /**
    * Resolves and caches in slot 1 a static handle of bootstrapType's shape. Reflective failures
    * are turned into the matching LinkageError and cached so they repeat.
    */
   private static MethodHandle bootstrapHandle() {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(1);
      if (cell == null) {
         try {
            Object value = MethodHandles.lookup().findStatic(WeightedFactories.class, "", bootstrapType());
            cell = WeightedFactories.LinkageCell.keep(1, value, (LinkageError)null);
         } catch (ReflectiveOperationException failure) {
            LinkageError error = WeightedFactories.LinkageCell.failure(failure);
            cell = WeightedFactories.LinkageCell.keep(1, (Object)null, error);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Standard bootstrap shape (Lookup, String, MethodType)CallSite, matching bootstrap's
    * parameters.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string site: takes an int index and a long key and returns a String.
    */
   private static MethodType stringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell slot 2. Sites 1 through 12 use slots 2 through 13 in
    * order.
    */
   private static String stringSite1(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(2);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(2, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(2, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite2(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(3);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(3, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(3, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite3(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(4);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(4, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(4, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite4(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(5);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(5, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(5, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite5(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(6);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(6, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(6, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite6(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(7);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(7, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(7, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite7(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(8);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(8, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(8, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite8(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(9);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(9, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(9, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite9(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(10);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(10, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(10, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite10(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(11);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(11, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(11, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite11(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(12);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(12, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(12, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   private static String stringSite12(int index, long key) {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(13);
      if (cell == null) {
         try {
            cell = WeightedFactories.LinkageCell.keep(13, WeightedFactories.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(13, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)cell.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw WeightedFactories.LinkageCell.pass(thrown);
      }
   }

   /**
    * Caches in slot 14 a static handle with constantType's shape, which is the shape
    * bootstrapConstant has. Failures are cached the same way as in bootstrapHandle.
    */
   private static MethodHandle constantHandle() {
      WeightedFactories.LinkageCell cell = (WeightedFactories.LinkageCell)WeightedFactories.LinkageCell.cells.get(14);
      if (cell == null) {
         try {
            Object value = MethodHandles.lookup().findStatic(WeightedFactories.class, "", constantType());
            cell = WeightedFactories.LinkageCell.keep(14, value, (LinkageError)null);
         } catch (ReflectiveOperationException failure) {
            LinkageError error = WeightedFactories.LinkageCell.failure(failure);
            cell = WeightedFactories.LinkageCell.keep(14, (Object)null, error);
         } catch (LinkageError error) {
            cell = WeightedFactories.LinkageCell.keep(14, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[])Object: the three values bound by bootstrap plus
    * the collected site arguments.
    */
   private static MethodType constantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Immutable holder for either a linked value or the LinkageError from linking it. cells has 15
    * slots: 0 and 2–13 hold string sites, 1 holds the bootstrap handle, 14 holds the constant
    * handle.
    */
   private static final class LinkageCell {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(15);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first thread to finish wins a race. Every caller gets
       * back whatever cell ended up stored, which may be another thread's.
       */
      static WeightedFactories.LinkageCell keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, (Object)null, new WeightedFactories.LinkageCell(value, error));
         return (WeightedFactories.LinkageCell)cells.get(index);
      }

      /**
       * Rethrows the stored error on every call, so a failed link never retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with args. It rejects a result that is not a CallSite, or whose
       * target type differs from args[2], the requested type. Errors pass through as they are, and
       * anything else is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle handle, Object... args) {
         try {
            Object value = handle.invokeWithArguments(args);
            if (!(value instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)value).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return value;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only handles with at least two parameters whose first is a Lookup. The result goes
       * through identity(args[2]), which casts it to that class.
       */
      static Object constant(MethodHandle handle, Object... args) {
         try {
            if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
               Class consumer = (Class)args[2];
               return MethodHandles.identity(consumer).invoke(handle.invokeWithArguments(args));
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
       * Returns the cause itself if it is already a LinkageError. Otherwise it maps to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, defaulting to
       * IncompatibleClassChangeError. The underlying cause, or the exception itself, is attached.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            ((LinkageError)error).initCause(cause.getCause() == null ? cause : cause.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as rethrowUnchecked, used by the string sites to pass invocation
       * failures up as they are.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
