/*
 * Builds a text report of JVM heap figures: free, total and maximum memory, each as a raw byte
 * count and again after two integer divisions. The text between the figures comes from an
 * encrypted string table. The static initializer derives a DES key from `key`, decrypts packed
 * chunks into `strings`, and allocates `decodedStrings` as a lazy cache. Each decryptSite method
 * links a MutableCallSite through bootstrap; the first call runs bootstrapConstant, which decrypts
 * the entry and rebinds the site to a constant. LinkageCell keeps each linked handle, site or
 * linking error in a shared array, and only the first stored result for a slot is kept.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements raw Callable, and call narrows the return type to String, so callers that know the
 * class get the report without a cast.
 */
class MemoryStatsTask implements Callable {

   /**
    * Set only at the end of the static initializer. Each entry is the output of the first
    * decryption layer, and decrypt reads it as ISO-8859-1 bytes of a second ciphertext.
    */
   private static final String[] strings;
   /**
    * Lazy cache indexed like strings; a null slot means decrypt has not yet produced that entry.
    */
   private static final String[] decodedStrings;
   private static boolean $assertionsOff;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV array, so decrypt never shares a
    * Cipher instance between threads.
    */
   private static final Map threadArgs;
   /**
    * Derived once in the static initializer before the table is decoded; call and the initializer
    * XOR it with constants to get their own keys.
    */
   private static final long key;
   final ErrorReport owner;

   // Bootstrap target: decrypts the constant once, then rebinds the call site to it.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The collector built in bootstrap delivers the call's arguments boxed, in order: the int
      // id, then the long seed.
      String value = decrypt(((Integer)args[114152 ^ 114152]).intValue(), ((Long)args[157404 ^ 157405]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // These parameter types mirror decryptType, so the rebound target keeps the (int, long)
      // signature that invokeExact in the decryptSite methods demands.
      Class[] dropped = new Class[15994417 ^ 15994419];
      dropped[452133 ^ 452133] = Integer.TYPE;
      dropped[420421 ^ 420420] = Long.TYPE;
      // dropArguments makes the constant ignore the id and seed. Without this rebinding every call
      // would pass through this method again.
      site.setTarget(MethodHandles.dropArguments(constant, 707438 ^ 707438, dropped));
      return value;
   }

   MemoryStatsTask(ErrorReport owner) {
      this.owner = owner;
   }

   @Override
   public String call() {
      // Each decryptSite seed below is a constant pair XORed with siteKey, so every seed depends
      // on the class key from the static initializer.
      long siteKey = key ^ 0x3c2c62dd53db4bL ^ 0x3c671f376a6b98L;
      // The three Runtime reads are separate calls, so under concurrent allocation they can
      // describe slightly different moments.
      Runtime runtime = Runtime.getRuntime();
      long maxMemory = runtime.maxMemory();
      long totalMemory = runtime.totalMemory();
      long freeMemory = runtime.freeMemory();
      // Both divisions truncate, so a byte count smaller than the product of the two divisors
      // reports as zero.
      long maxMb = maxMemory / (0x7ae8aab5a7cef2beL ^ 0x7ae8aab5a7cef6beL) / (0x1231d88fc0946d1fL ^ 0x1231d88fc094691fL);
      long totalMb = totalMemory / (0x2563ca162ce78e81L ^ 0x2563ca162ce78a81L) / (0x71c3e6e9712e5821L ^ 0x71c3e6e9712e5c21L);
      long freeMb = freeMemory / (0xf5cc1b5034a10d53L ^ 0xf5cc1b5034a10953L) / (0xebf122a932946d93L ^ 0xebf122a932946993L);
      // The first operand is a long, but the next one is a String, so + concatenates rather than
      // adds. The order is free, free scaled, total, total scaled, max, max scaled, each followed
      // by a decrypted label.
      return freeMemory + decryptSite0(-1657924827 ^ -1657913885, 0x98885eb156345febL ^ 0xd94fa7fe6cb15494L ^ siteKey) + freeMb + decryptSite1(-400645022 ^ -400627856, 0x2a383bc3215ff4b2L ^ 0x53bc83fe238d121aL ^ siteKey) + totalMemory + decryptSite2(-122057638 ^ -122041366, 0x8b204037def6950fL ^ 0xb1dbae42d488f700L ^ siteKey) + totalMb + decryptSite3(1129644647 ^ 1129652041, 0xbff38cf952a7368aL ^ 0xc628898d81528e1cL ^ siteKey) + maxMemory + decryptSite4(747100576 ^ 747085328, 0x51f253665f222d26L ^ 0x6b09bd13555c4f29L ^ siteKey) + maxMb + decryptSite5(-1013033200 ^ -1013023012, 0x2bc00d2d34784c03L ^ 0x1194384af3144074L ^ siteKey);
   }

   static {
      // Both the capacity hint and the map are created before any decrypt call can read
      // threadArgs.
      threadArgs = new HashMap((int)(1295221236L ^ 1295221241L));
      // key must be assigned here, before the try block below, because keyBits is derived from it.
      key = Bootstrap3.create(0xd20fc5636fcb0c93L ^ 0xc3188c038d2cbf6dL, 0x4bbb91d22aa06651L ^ 0xffb1fe4cf37aef52L, MethodHandles.lookup().lookupClass()).scale(0x22bf483f8d96a17bL ^ 0x22bfb8953f188989L);

      // Decrypts the packed string table once when the class loads.
      try {
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The mode is passed to cipher.init below, and the results are read as text.
         int mode = -1215927668 ^ -1215927666;
         String packed;
         int keyLength = 1347438448 ^ 1347438456;
         long keyBits = key ^ 0x9f057c7b4b8af115L ^ 0x9f052e1bc70711e9L;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[keyLength];
         // The first key byte comes from an unsigned right shift of keyBits.
         keyBytes[1989894282 ^ 1989894282] = (byte)((int)(keyBits >>> (-1975157456 ^ -1975157496)));

         for(int keyIndex = 900128252 ^ 900128253; keyIndex < (-173557896 ^ -173557904); ++keyIndex) {
            // Each later byte shifts keyBits left by a multiple of its index and then right
            // (unsigned), so each index takes a different slice of the 64-bit value.
            keyBytes[keyIndex] = (byte)((int)(keyBits << keyIndex * (-2001485368 ^ -2001485376) >>> (-885129095 ^ -885129151)));
            if ($assertionsOff) {
               throw null;
            }
         }

         // DESKeySpec reads the first eight bytes of keyBytes and throws InvalidKeyException if
         // fewer exist; that failure reaches the catch at the end.
         SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         // The IV is a newly allocated array of default bytes, and decrypt builds an identical one
         // for each thread.
         IvParameterSpec iv = new IvParameterSpec(new byte[-668400573 ^ -668400565]);
         cipher.init(mode, secretKey, iv);
         String[] table = new String[948785834 ^ 948785839];
         int count = 813329515 ^ 813329515;
         packed = "";
         int packedLength = packed.length();
         int chunkLength = -740907800 ^ -740907784;
         int position = -596842081 ^ 596842080;

         decode:
         while(true) {
            // Each chunk is preceded by one char that holds its length; the increment skips that
            // char before the substring is taken.
            ++position;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1314553906 ^ 1314553905;
            if ($assertionsOff) {
               throw null;
            }

            do {
               // ISO-8859-1 maps each char from 0 to 255 to one byte, so the packed text carries
               // raw ciphertext bytes. intern makes equal entries share one String.
               String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // The default branch handles the first packed source. When that source runs out, it
               // loads a second source and sets pass to zero, so the remaining chunks go through
               // case 0, which publishes the table at the end.
               switch (pass) {
                  case 0:
                     table[count++] = value;
                     // After a chunk is consumed, the char at the new position holds the next
                     // chunk's length; the loop stops when the position passes the end.
                     position += chunkLength;
                     if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        if ($assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     // strings is final, and it is assigned only after every chunk from both
                     // sources has been stored.
                     strings = table;
                     decodedStrings = new String[960909050 ^ 960909055];
                     if ($assertionsOff) {
                        throw null;
                     }
                     break decode;
                  default:
                     table[count++] = value;
                     position += chunkLength;
                     if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        if ($assertionsOff) {
                           throw null;
                        }
                        continue decode;
                     }
                     // The position is reset as at the start, so the increment below lands on the
                     // new source's first chunk.
                     packed = "";
                     packedLength = packed.length();
                     chunkLength = -1271887782 ^ -1271887806;
                     position = -1089058943 ^ 1089058942;
                     break;
               }

               ++position;
               chunk = packed.substring(position, position + chunkLength);
               pass = 2087024053 ^ 2087024053;
            } while(!$assertionsOff);
            throw null;
         }
      } catch (Throwable error) {
         // rethrow lets checked exceptions escape unchanged. Any non-Error escaping a static
         // initializer becomes ExceptionInInitializerError, so the class then fails to load.
         throw rethrow(error);
      }
   }

   /**
    * Every char uses at least one byte, so a char array of bytes.length always fits, and the
    * result is trimmed to count. The masked lead byte is compared with two thresholds to pick a
    * one-, two- or three-byte form.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 20698089 ^ 20698089;
      char[] chars = new char[bytes.length];
      int mask = -1279374409 ^ -1279374520;
      int index = count;

      while(index < bytes.length) {
         int current;
         // One-byte form: the masked byte is the char itself.
         if((current = bytes[index] & mask) < (-467049542 ^ -467049606)) {
            chars[count++] = (char)current;
            if ($assertionsOff) {
               throw null;
            }
         } else if(current < (700396495 ^ 700396335)) {
            char lead = (char)current;
            // Two-byte form: the low bits of the lead byte become the high part, and the next byte
            // supplies the low bits.
            char high = (char)((char)(lead & (-1748342434 ^ -1748342463)) << (-1238495331 ^ -1238495333));
            char decoded = (char)(high | (char)(bytes[++index] & (2021522944 ^ 2021523007)));
            chars[count++] = decoded;
            if ($assertionsOff) {
               throw null;
            }
         } else if(index < bytes.length - (630639123 ^ 630639121)) {
            char lead = (char)current;
            char high = (char)((char)(lead & (-183328404 ^ -183328413)) << (-887650697 ^ -887650693));
            char middle = (char)(high | (char)(bytes[++index] & (1523262485 ^ 1523262506)) << (-1694807944 ^ -1694807938));
            char decoded = (char)(middle | (char)(bytes[++index] & (2019143276 ^ 2019143251)));
            chars[count++] = decoded;
         }

         // Moves past the last byte that this step consumed.
         ++index;
         if ($assertionsOff) {
            throw null;
         }
      }

      return new String(chars, -723846316 ^ -723846316, count);
   }

   // Links a call site whose first call goes through bootstrapConstant.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's arguments into the Object[] that bootstrapConstant takes
         // last, sized to the call type's parameter count.
         MethodHandle collector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[-1879433177 ^ -1879433180];
         leading[-248261393 ^ -248261393] = lookup;
         leading[-1978928441 ^ -1978928442] = site;
         leading[239419566 ^ 239419564] = name;
         // explicitCastArguments adapts bootstrapConstant's Object parameters and result to the
         // site's declared type, for example unboxing nothing and casting the Object result to
         // String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, -1100731110 ^ -1100731110, leading), type));
      } catch (Exception e) {
         // The wrapping message is built from the name and type of the site that failed to link.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if ($assertionsOff) {
         throw null;
      }
      return site;
   }

   // Decrypts one table entry on first use; cipher objects are cached per thread.
   private static String decrypt(int id, long seed) {
      try {
         // The table index mixes id with the low bits of seed and a constant, so the same id
         // paired with another seed selects another entry.
         int index = id ^ (int) (seed & (0xc40e0da73da7877bL ^ 0xc40e0da73da7f884L)) ^ (1324210952 ^ 1324201152);
         if (decodedStrings[index] == null) {
            Object[] cryptoState;
            cached: {
               try {
                  // Thread ids serve as map keys. The JVM may reuse the id of a finished thread,
                  // and a new thread with that id then finds the old state.
                  Long threadId = Thread.currentThread().getId();
                  cryptoState = (Object[]) threadArgs.get(threadId);
                  if (cryptoState != null) {
                     break cached;
                  }

                  // Slot layout: the cipher, then the key factory, then the IV, read back by
                  // position below.
                  cryptoState = new Object[-378941062 ^ -378941063];
                  cryptoState[-1836894079 ^ -1836894079] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cryptoState[-1425214137 ^ -1425214138] = SecretKeyFactory.getInstance("DES");
                  cryptoState[1779949472 ^ 1779949474] = new IvParameterSpec(new byte[-1726507458 ^ -1726507466]);
                  threadArgs.put(threadId, cryptoState);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if ($assertionsOff) {
                  throw null;
               }
            }

            int keyLength = -1451154784 ^ -1451154776;
            byte[] keyBytes = new byte[keyLength];
            // The key bytes are derived from seed exactly as the static initializer derives them
            // from keyBits.
            keyBytes[-1793278512 ^ -1793278512] = (byte) ((int) (seed >>> (608419856 ^ 608419880)));
            int keyIndex = 728765043 ^ 728765042;

            for (int keyEnd = 1430154034 ^ 1430154042; keyIndex < keyEnd; ++keyIndex) {
               keyBytes[keyIndex] = (byte) ((int) (seed << keyIndex * (-574707066 ^ -574707058) >>> (-644020846 ^ -644020822)));
               if ($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cryptoState[-915064831 ^ -915064832])
                    .generateSecret(spec);
            ((Cipher) cryptoState[1447395611 ^ 1447395611])
                    .init(-1339491366 ^ -1339491368, secretKey, (IvParameterSpec) cryptoState[-1676160557 ^ -1676160559]);
            String encoded = strings[index];
            byte[] encodedBytes = encoded.getBytes("ISO-8859-1");
            byte[] plain = ((Cipher) cryptoState[433577004 ^ 433577004]).doFinal(encodedBytes);
            // decrypt does not intern this result, unlike the first-layer entries.
            decodedStrings[index] = decodeModifiedUtf8(plain);
         }

         return decodedStrings[index];
      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   /**
    * The cast to T is erased, so the original Throwable is thrown without wrapping. The return
    * type lets callers write throw rethrow(...) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Uses cell 0. A reflective failure is converted to a LinkageError and stored, so each later
    * call rethrows the same error instead of retrying.
    */
   private static MethodHandle bootstrapConstantHandle() {
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(MemoryStatsTask.class, "",
                    bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrapConstant's parameter list: lookup, site, name and the collected arguments.
    */
   private static MethodType bootstrapConstantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class,
              Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Uses cell 1. invokeExact needs the target type to be exactly (int, long)String; site checks
    * this when linking, and pass rethrows any failure unchanged.
    */
   private static String decryptSite0(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Uses cell 2. Every decryptSite method shares this handle for linking its own site.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(MemoryStatsTask.class, "",
                    bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The site type used by every decryptSite method, and also the type that bootstrapConstant's
    * rebound target keeps.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as decryptSite0, using cell 3.
    */
   private static String decryptSite1(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 4.
    */
   private static String decryptSite2(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 5.
    */
   private static String decryptSite3(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 6.
    */
   private static String decryptSite4(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 7.
    */
   private static String decryptSite5(int id, long seed) {
      LinkageCell linked = LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   // Holds a linked handle or call site, or the error that linking produced.
   private static final class LinkageCell {

      /**
       * Slot 0 holds the bootstrapConstant handle, slot 2 the bootstrap handle, and slots 1 and 3
       * to 7 the decryptSite call sites.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(8);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot. When two threads race, both receive
       * whichever cell was stored first.
       */
      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every get, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }

         return this.value;
      }

      /**
       * Invokes the bootstrap handle with the given arguments. A result that is not a CallSite
       * gives ClassCastException, and a target type that differs from the expected type argument
       * gives WrongMethodTypeException. Errors pass through, and anything else is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            Object result;
            if (made instanceof CallSite) {
               CallSite callSite = (CallSite) made;
               if (!callSite.getTarget().type().equals(arguments[-893766992 ^ -893766990])) {
                  throw new WrongMethodTypeException();
               }

               result = made;
            } else {
               ClassCastException castError = new ClassCastException();
               throw castError;
            }

            return result;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap handle whose first parameter is a Lookup. It passes the bootstrap
       * result through an identity handle for the class in arguments[2], which casts the result to
       * that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(arguments);
               Object value = MethodHandles.identity((Class) arguments[2]).invoke(made);
               return value;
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
       * Turns a reflective exception into a matching LinkageError. The later instanceof checks
       * override earlier ones, and the cause is the exception's own cause if present, otherwise
       * the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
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
            return (LinkageError) error;
         }
      }

      /**
       * Same erasure trick as rethrow: the Throwable passes to the caller unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
