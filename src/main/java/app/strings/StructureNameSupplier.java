/*
 * Returns one of two stored strings, chosen by whether the owner can spawn at the stored chunk.
 * The strings are held encrypted. The static initializer runs a first DES/CBC pass over a
 * length-prefixed table into encryptedNames. decryptString then runs a second pass per slot, with
 * a key taken from a seed, and caches the result in decryptedNames. Each call goes through
 * decryptSite0 or decryptSite1, which links a MutableCallSite once through bootstrap. The first
 * invocation of that site runs bootstrapConstant, which decrypts and then repoints the site at a
 * constant. CallSiteLinkage keeps the linked handles, or the linkage errors, in four atomic cells.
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

class StructureNameSupplier implements Callable {
   /**
    * Maps a thread id to that thread's own cipher, key factory and IV. This lets decryptString
    * reuse them rather than build new ones on every decryption.
    */
   private static final Map threadCiphers;
   final StructureGenerator owner;
   /**
    * Class-wide key, computed once at class load from Bootstrap3 with this class as input. Every
    * seed in call is mixed with it.
    */
   private static final long cipherKey = Bootstrap3.create(0xc7c8a13a0250e119L ^ 0x80e6adf8f694909L, 0x77a0894df45feb65L ^ 0x337f87b651abf6adL, MethodHandles.lookup().lookupClass()).scale(0xc083ef77b86888f1L ^ 0xc0838aa5937ccd70L);
   /**
    * Holds the output of the initializer's first decryption pass. Each entry is decrypted a second
    * time, on demand, by decryptString.
    */
   private static final String[] encryptedNames;
   final int chunkX;
   /**
    * Private and never assigned in this class, so it stays false and every throw null it guards is
    * skipped.
    */
   private static boolean assertionsOff;
   /**
    * Lazily filled cache indexed by slot; a null entry means that slot has not been decrypted yet.
    */
   private static final String[] decryptedNames;
   final int chunkZ;

   static {
      try {
         threadCiphers = new HashMap<>((int)((long)1026904060 ^ 1026904049));
         // Key for the initializer pass: cipherKey with a fixed mask applied.
         long key = cipherKey ^ (0x65d88fd48d6c06afL ^ 0x65d8f846a6f451deL);
         Cipher decryptor;
         // Both names refer to the same Cipher instance; the loop below decrypts through
         // decryptor.
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1408897930 ^ 1408897928);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-203838547 ^ -203838555)];
         // The first key byte comes from the high-order bits of key.
         keyBytes[(int)((long)-775823120 ^ -775823120)] = (byte)(int)(key >>> (int)((long)-1338253992 ^ -1338253984));
         int index = (int)((long)-78437686 ^ -78437685);
         while (index < (int)((long)-56020347 ^ -56020339)) {
            // Each later byte shifts key left in proportion to its index before the same high-bit
            // extraction. Consecutive bytes therefore come from consecutive slices of the long.
            keyBytes[index] = (byte)(int)(key << index * (int)((long)-1222116316 ^ -1222116308) >>> (int)((long)-1467443991 ^ -1467444015));
            index++;
            if (assertionsOff) {
               throw null;
            }
         }

         // The IV is a freshly allocated byte array.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1470428473 ^ 1470428465)]));
         String[] names = new String[(int)((long)1763982350 ^ 1763982348)];
         int count = (int)((long)124001766 ^ 124001766);
         String data = "";
         int length = "".length();
         int chunkLength = (int)((long)1215311484 ^ 1215311468);
         int offset = (int)((long)-1430342818 ^ 1430342817);

         // Each entry is a length-prefixed encrypted chunk.
         while (true) {
            // Steps past the length character read at the end of the previous pass. The first
            // chunk has no prefix; its length comes from the initial chunkLength.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = (int)((long)561868196 ^ -561868197);
            if (assertionsOff) {
               throw null;
            }

            // ISO-8859-1 maps each char to one byte with the same low bits. The decrypted bytes
            // are then rebuilt into chars by packChars and interned.
            String decoded = packChars(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
               throw null;
            }

            names[count++] = decoded;
            // Decoding stops once the offset reaches the end of the table data.
            if ((offset += chunkLength) >= length) {
               break;
            }

            // The character's numeric value is the length of the next chunk.
            chunkLength = data.charAt(offset);
            if (assertionsOff) {
               throw null;
            }
         }

         encryptedNames = names;
         decryptedNames = new String[(int)((long)1370041938 ^ 1370041936)];
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow passes the original throwable on unwrapped, checked or not. The JVM then
         // reports a failed static initializer for it.
         throw rethrow(thrown);
      }
   }

   StructureNameSupplier(StructureGenerator owner, int chunkX, int chunkZ) {
      this.owner = owner;
      this.chunkX = chunkX;
      this.chunkZ = chunkZ;
   }

   private static String decryptString(int index, long seed) {
      try {
         // The slot depends on both index and the low bits of seed. The caller's index and seed
         // pair must therefore match the one the table was built with.
         int slot = index ^ (int)(seed & (0x7a9cad66432dc7fbL ^ 0x7a9cad66432db804L)) ^ (int)((long)-109688890 ^ -109693299);
         // Decryption happens only on the first request for a slot; later calls return the cached
         // string.
         if (StructureNameSupplier.decryptedNames[slot] == null) {
            Object[] ciphers;
            ready: {
               try {
                  // Boxed thread id used as the map key, so each thread gets its own set of cipher
                  // objects.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break ready;
                  }

                  // The holder array keeps the cipher, key factory and IV at fixed positions,
                  // which are read back below.
                  ciphers = new Object[(int)((long)-1859446657 ^ -1859446660)];
                  ciphers[(int)((long)-1684166698 ^ -1684166698)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)-1632341881 ^ -1632341882)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-2034713399 ^ -2034713397)] = new IvParameterSpec(new byte[(int)((long)254770398 ^ 254770390)]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  // Creation failures from the crypto providers are wrapped so the lookup path
                  // throws unchecked.
                  throw new RuntimeException("", e);
               }

               if (assertionsOff) {
                  throw null;
               }
            }

            // The key bytes are built from seed exactly as the initializer builds them from its
            // key.
            byte[] keyBytes = new byte[(int)((long)168482708 ^ 168482716)];
            keyBytes[(int)((long)-1086499900 ^ -1086499900)] = (byte)(int)(seed >>> (int)((long)95231024 ^ 95230984));
            int position = (int)((long)938662633 ^ 938662632);
            while (position < (int)((long)-47276178 ^ -47276186)) {
               keyBytes[position] = (byte)(int)(seed << position * (int)((long)-1221645729 ^ -1221645737) >>> (int)((long)-879447392 ^ -879447400));
               position++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // Generates the DES key with this thread's factory and initializes this thread's
            // cipher with it and the stored IV.
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-1467206406 ^ -1467206405)]).generateSecret(spec);
            ((Cipher)ciphers[(int)((long)-84349110 ^ -84349110)]).init((int)((long)2098861087 ^ 2098861085), secretKey, (IvParameterSpec)ciphers[(int)((long)-980671281 ^ -980671283)]);
            // Entry bytes are taken char for char through ISO-8859-1, matching how the initializer
            // produced them.
            byte[] bytes = encryptedNames[slot].getBytes("ISO-8859-1");
            // Stores the decoded string, so the shared cache fills slot by slot.
            StructureNameSupplier.decryptedNames[slot] = packChars(((Cipher)ciphers[(int)((long)2055762416 ^ 2055762416)]).doFinal(bytes));
         }

         return StructureNameSupplier.decryptedNames[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public String call() {
      // Per-call key: cipherKey with another mask applied. It is combined with each site's fixed
      // seed below.
      long key = cipherKey ^ (0xc3726e2862c4810L ^ 0xc37400cc57655a7L);
      String text;
      // Each branch uses its own call site with its own index and seed, so the two possible
      // results are cached separately.
      if (this.owner.canSpawnAt(this.chunkX, this.chunkZ)) {
         text = decryptSite0((int)((long)1867693561 ^ 1867708938), 0x980aefb9267d2b4eL ^ 0xbc70ddc5f2b51415L ^ key);
         if (assertionsOff) {
            throw null;
         }
         return text;
      }

      text = decryptSite1((int)((long)1625537759 ^ 1625554820), 0x6b55b995eb164560L ^ 0x4211c1801dd47e92L ^ key);
      return text;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The returned site always has the exact type requested, so invokeExact in the site methods
      // matches it.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Collects the call's own arguments, here the int and the long, boxed into one Object
         // array.
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)-1835897231 ^ -1835897230)];
         leading[(int)((long)-1766055273 ^ -1766055273)] = lookup;
         leading[(int)((long)-926782979 ^ -926782980)] = site;
         leading[(int)((long)938053391 ^ 938053389)] = name;
         // Binds lookup, site and name in front of the collected array. explicitCastArguments
         // adapts the Object return back to the requested type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-32863466 ^ -32863466), leading), type));
      } catch (Exception e) {
         // The message carries the site name and type, to tell failing sites apart.
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }

      return site;
   }

   // Decodes modified UTF-8 style byte sequences into characters.
   private static String packChars(byte[] bytes) {
      int count = (int)((long)1158302825 ^ 1158302825);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-687181562 ^ -687181562);

      while (index < length) {
         int value;
         // A masked byte below the first threshold is a single-byte character and is copied
         // directly.
         if ((value = (int)((long)-1832910623 ^ -1832910818) & bytes[index]) < (int)((long)-1803591675 ^ -1803591483)) {
            chars[count++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (int)((long)334710685 ^ 334710653)) {
            // Two-byte form: the lead byte's low bits are shifted up and then joined with the next
            // byte's low bits.
            char high = (char)((char)(value & (int)((long)117084794 ^ 117084773)) << (int)((long)-300031908 ^ -300031910));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)-400864899 ^ -400864958)));
            chars[count++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (index < length - (int)((long)-964205761 ^ -964205763)) {
            char high = (char)((char)(value & (int)((long)1229358310 ^ 1229358313)) << (int)((long)1486303909 ^ 1486303913));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)1071799116 ^ 1071799155)) << (int)((long)-318804884 ^ -318804886));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)1151807384 ^ 1151807399)));
            chars[count++] = combined;
         }

         index++;
         if (assertionsOff) {
            throw null;
         }
      }

      // The chars array is sized to the byte count, which is enough because each character uses at
      // least one byte. Only the count actually filled is returned.
      return new String(chars, (int)((long)-345085499 ^ -345085499), count);
   }

   // Decrypts the requested entry once and then pins the call site to the result.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The collector in bootstrap puts the boxed int first and the boxed long second.
      String value = decryptString(((Integer)arguments[(int)((long)-1086681497 ^ -1086681497)]).intValue(), ((Long)arguments[(int)((long)140667417 ^ 140667416)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // The new target drops the int and long parameters. Later calls through this site return the
      // constant without decrypting again.
      Class[] dropped = new Class[(int)((long)-1684309777 ^ -1684309779)];
      dropped[(int)((long)-1234355879 ^ -1234355879)] = int.class;
      dropped[(int)((long)-53922195 ^ -53922196)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)584010093 ^ 584010093), dropped));
      // Returns the decrypted string to this first caller as well.
      return value;
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * The unchecked cast lets any throwable, checked ones included, leave without being declared.
    * The return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String decryptSite0(int index, long seed) {
      // Cell 0 caches this site's linkage. A cached linkage error is rethrown by get on every
      // later call.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly (int, long) returning String, which the casts and the
         // siteType of the linked site provide.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         // Rethrows whatever the target threw, unchanged.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle used to link both sites.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StructureNameSupplier.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError before caching, so get
            // throws an Error.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Must match bootstrap's parameter list.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteType() {
      // Must match the invocation in decryptSite0 and decryptSite1, and the target bootstrap
      // builds.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptSite1(int index, long seed) {
      // Works like decryptSite0 but uses cell 2, so the second site links and caches on its own.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle constantHandle() {
      // Cell 3 caches the handle that bootstrap binds its leading arguments into.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(StructureNameSupplier.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantType() {
      // Must match bootstrapConstant's parameters.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking, never both as built
    * above.
    */
   private static final class CallSiteLinkage {
      /**
       * Cells 0 and 2 hold the two sites, 1 the bootstrap handle and 3 the constant handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets the first stored result win when threads race. Reading the cell back
         // gives every caller that same winner.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap and then checks that it returned a CallSite whose target type equals
       * arguments[2], the requested type. Errors pass through; any other throwable becomes a
       * BootstrapMethodError.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise the checks below replace the
         // general error with a more specific one, and the last match wins.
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

            // Keeps the original cause, or the reflective exception itself when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, used by the site methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
