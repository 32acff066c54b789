/*
 * Produces strings for a ParticleManager by index, by decrypting them from text packed into the
 * class. The static initializer decrypts the packed chunks into encryptedStrings with a DES/CBC
 * cipher keyed from seed. call() picks one of four call sites by index and Flags.state(). Each
 * site is linked lazily through Linkage and bootstrap. The first invocation runs decode, which
 * decrypts one entry with a per-thread cipher and caches it, and then rebinds the site to return
 * that string as a constant.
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

class ParticleManager$2 implements Callable {
   final ParticleManager owner;
   final int index;
   /**
    * Per-thread cipher state keyed by thread id; each value is an Object[] holding a Cipher, a
    * SecretKeyFactory and an IvParameterSpec, created on that thread's first decode.
    */
   private static final Map threadCiphers;
   /**
    * Strings produced by the static initializer; decode turns each back into bytes with ISO-8859-1
    * and decrypts it again.
    */
   private static final String[] encryptedStrings;
   /**
    * Read after many steps but not assigned in this class; whenever it is true, the guarded step
    * throws a NullPointerException through throw null.
    */
   private static boolean assertionsOff;
   /**
    * Cache parallel to encryptedStrings by slot; a null entry means that slot has not been
    * decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Computed once from Bootstrap3 with this class as an argument; every key used here is this
    * value XORed with a per-use constant.
    */
   private static final long seed = Bootstrap3.of(0x89b7182542ee031fL ^ 0x6a402f56a76e42bL,
         0x543cbf1439808795L ^ 0x971d34fe6ad454b8L, MethodHandles.lookup().lookupClass())
         .key(0x578b5212c7d111f8L ^ 0x578bc4d3a0f1d424L);

   static {
      // Any failure, checked exceptions included, is rethrown unchanged through rethrow, so a
      // failed initialization surfaces as an error from class setup.
      try {
         threadCiphers = new HashMap<>((int) ((long) -1391671051 ^ -1391671048));
         // Key material for the chunk cipher, derived from seed.
         long k1 = seed ^ (0xdcada50d762c8813L ^ 0xdcadcca60eeb366eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 1341923320 ^ 1341923322);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -354851877 ^ -354851885)];
         // Byte 0 of the DES key comes from a plain right shift of k1, and the loop below fills
         // the rest.
         keyBytes[(int) ((long) -1117667277 ^ -1117667277)] = (byte) (k1 >>> (int) ((long) 1931127115 ^ 1931127155));

         int keyIndex = (int) ((long) 2038716778 ^ 2038716779);
         while (keyIndex < (int) ((long) -498791888 ^ -498791880)) {
            // Shifting left by a multiple of keyIndex and then right by a fixed amount puts a
            // different byte of k1 into each key slot.
            keyBytes[keyIndex] = (byte) (k1 << keyIndex * (int) ((long) 624256210 ^ 624256218)
                  >>> (int) ((long) -996572595 ^ -996572555));
            keyIndex++;
            if (assertionsOff) {
               throw null;
            }
         }

         // The cipher is initialized once here and reused for every chunk, with the same key and
         // IV for all of them.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -455121986 ^ -455121994)]));
         String[] decoded = new String[(int) ((long) -1384399783 ^ -1384399779)];
         int count = (int) ((long) 878387861 ^ 878387861);
         String data = "";
         int length = "".length();
         int chunkLength = (int) ((long) 700129438 ^ 700129414);
         int position = (int) ((long) 1674778694 ^ -1674778695);

         // the encrypted data is a sequence of length-prefixed chunks, read in two passes
         outer:
         while (true) {
            // Each chunk is preceded by one char that holds its length, so the position is moved
            // past that char before the chunk is cut out.
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = (int) ((long) -1386659738 ^ 1386659737);
            if (assertionsOff) {
               throw null;
            }
            do {
               // Each chunk is decrypted as a whole, decoded by decodeBytes and interned; the
               // chars map to bytes one to one through ISO-8859-1.
               String text = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     decoded[count++] = text;
                     // After a chunk, the char at the new position gives the next chunk's length;
                     // once the position reaches length, the pass is over.
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     if (assertionsOff) {
                        throw null;
                     }
                     break outer;
                  default:
                     decoded[count++] = text;
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // When the first pass ends, data, length, chunk length and position are reset
                     // for a second pass, and stage 0 marks that pass as the last one.
                     data = "";
                     length = "".length();
                     chunkLength = (int) ((long) 933641489 ^ 933641505);
                     position = (int) ((long) -2142409368 ^ 2142409367);
                     break;
               }
               position++;
               chunk = data.substring(position, position + chunkLength);
               stage = (int) ((long) 1524864203 ^ 1524864203);
            } while (!assertionsOff);
            throw null;
         }

         // Published only after both passes succeed; decryptedStrings is sized separately and
         // filled lazily by decode.
         encryptedStrings = decoded;
         decryptedStrings = new String[(int) ((long) 1023322826 ^ 1023322830)];
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Returns one of four strings chosen by index. Each site gets its own int and a long built from
    * key, so each reaches a different slot in decode.
    */
   public String call() {
      long key = seed ^ (0x6d4576e639bcb4e2L ^ 0x6d457e612243a5a8L);
      // When Flags.state() is 0, index 0 and the first compared value are never checked; control
      // goes to the check before decodeSite2 and then to the fallback.
      boolean checked = Flags.state() != 0;
      int current = this.index;
      if (checked) {
         if (current == 0) {
            if (assertionsOff) {
               throw null;
            }
            String text = decodeSite0((int) ((long) -926682468 ^ -926691108), 0x1f057acfdef5a61bL ^ 0x39d371a0289966c9L ^ key);
            if (assertionsOff) {
               throw null;
            }
            return text;
         }

         current = this.index;
      }

      int expected = (int) ((long) 234556127 ^ 234556126);
      if (checked) {
         if (current == expected) {
            if (assertionsOff) {
               throw null;
            }
            String text = decodeSite1((int) ((long) -1779550659 ^ -1779559783), 0x1d244a396c30def7L ^ 0x7fac12fa2e5098c3L ^ key);
            if (assertionsOff) {
               throw null;
            }
            return text;
         }

         current = this.index;
         // The value compared before decodeSite2 depends on the flag: the first constant when it
         // is clear, this second one when it is set.
         expected = (int) ((long) -1493971918 ^ -1493971919);
      }

      if (current == expected) {
         String text = decodeSite2((int) ((long) -556325464 ^ -556317096), 0xe52ad1f00fdeccfaL ^ 0x8c624a09b9034d99L ^ key);
         if (assertionsOff) {
            throw null;
         }
         return text;
      }

      // For any index not matched above, the decoded text is followed by the index itself, so each
      // such index gives a distinct string.
      return decodeSite3((int) ((long) 625533598 ^ 625529986), 0xa6ffa78c0809cb92L ^ 0xc724e786d65b1f1fL ^ key) + this.index;
   }

   private static PayloadException identity(PayloadException thr) {
      return thr;
   }

   /**
    * Target that each bootstrapped site first runs: the collected arguments array holds the int
    * and long that call() passed. It decodes the string and then swaps the site target for a
    * constant handle.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] indices) {
      String c = decode(((Integer) indices[(int) ((long) 35576745 ^ 35576745)]).intValue(),
            ((Long) indices[(int) ((long) -1028200854 ^ -1028200853)]).longValue());
      MethodHandle mh = MethodHandles.constant(String.class, c);
      Class[] paramc = new Class[(int) ((long) 1162850143 ^ 1162850141)];
      paramc[(int) ((long) 445248656 ^ 445248656)] = Integer.TYPE;
      paramc[(int) ((long) 1917796800 ^ 1917796801)] = Long.TYPE;
      // dropArguments makes the constant handle accept and ignore the (int, long) arguments, so
      // the site's type is unchanged and later calls skip decoding.
      site.setTarget(MethodHandles.dropArguments(mh, (int) ((long) 983198261 ^ 983198261), paramc));
      return c;
   }

   /**
    * Turns decrypted bytes into a String. The char array is sized to the byte count, but
    * multi-byte sequences yield one char each, so only the first count chars are used.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = (int) ((long) 1812302849 ^ 1812302849);
      int length;
      char[] chars = new char[length = bytes.length];
      int position = (int) ((long) 2121969254 ^ 2121969254);

      // modified UTF-8 decoding of one-, two- and three-byte sequences
      while (position < length) {
         int first;
         // The masked lead byte is compared against thresholds; below the first it is a single
         // char, below the second it starts a two-byte sequence, and otherwise a three-byte one.
         if ((first = (int) ((long) 1021608773 ^ 1021608890) & bytes[position]) < (int) ((long) 1710912092 ^ 1710912156)) {
            chars[count++] = (char) first;
            if (assertionsOff) {
               throw null;
            }
         } else if (first < (int) ((long) -1055312995 ^ -1055313027)) {
            char high = (char) ((char) (first & (int) ((long) -606158999 ^ -606158986))
                  << (int) ((long) 618371415 ^ 618371409));
            position++;
            // Only the low bits of the continuation byte are ORed under the shifted high bits of
            // the lead byte.
            char value = (char) (high | (char) (bytes[position] & (int) ((long) -1975687900 ^ -1975687909)));
            chars[count++] = value;
            if (assertionsOff) {
               throw null;
            }
         } else if (position < length - (int) ((long) 104737689 ^ 104737691)) {
            char high = (char) ((char) (first & (int) ((long) 1297261484 ^ 1297261475))
                  << (int) ((long) 600336519 ^ 600336523));
            position++;
            char middle = (char) (high | (char) (bytes[position] & (int) ((long) -692254801 ^ -692254832))
                  << (int) ((long) 1446879944 ^ 1446879950));
            position++;
            char value = (char) (middle | (char) (bytes[position] & (int) ((long) -395795836 ^ -395795781)));
            chars[count++] = value;
         }
         position++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) -1008767943 ^ -1008767943), count);
   }

   /**
    * Maps (v, k0) to a slot, decrypts that slot on first use with a key built from k0, and caches
    * the result in decryptedStrings.
    */
   private static String decode(int v, long k0) {
      try {
         // The slot is v XORed with the low bits of k0 and a constant, so the int and long from
         // each call site must match for a valid index.
         int slot = v ^ (int) (k0 & (0x1e97fda3cb6be603L ^ 0x1e97fda3cb6b99fcL))
               ^ (int) ((long) -1093452453 ^ -1093436654);
         if (decryptedStrings[slot] == null) {
            Object[] cipherState;
            lookup:
            {
               try {
                  // Cipher objects are not shared between threads; each thread builds its own
                  // state once and stores it under its id.
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[]) threadCiphers.get(threadId);
                  if (cipherState != null) {
                     break lookup;
                  }
                  cipherState = new Object[(int) ((long) -1548111877 ^ -1548111880)];
                  cipherState[(int) ((long) 68553916 ^ 68553916)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int) ((long) 233866076 ^ 233866077)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int) ((long) -739727944 ^ -739727942)] = new IvParameterSpec(new byte[(int) ((long) 775316512
                        ^ 775316520)]);
                  threadCiphers.put(threadId, cipherState);
               } catch (Exception e) {
                  // Failures while creating cipher objects are wrapped with an empty message,
                  // keeping the original as the cause.
                  throw new RuntimeException("", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            // The key is built from k0 the same way as in the static initializer, so a site's long
            // decides which key decrypts its slot.
            byte[] keyBytes = new byte[(int) ((long) 721354436 ^ 721354444)];
            keyBytes[(int) ((long) -1369623869 ^ -1369623869)] = (byte) (k0
                  >>> (int) ((long) -1116292200 ^ -1116292192));

            int keyIndex = (int) ((long) 1705756576 ^ 1705756577);
            while (keyIndex < (int) ((long) -174216799 ^ -174216791)) {
               keyBytes[keyIndex] = (byte) (k0 << keyIndex * (int) ((long) 1169763081 ^ 1169763073)
                     >>> (int) ((long) 1917198660 ^ 1917198716));
               keyIndex++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialized for each decode, because the key can differ from one
            // slot to the next.
            SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) -1073354345 ^ -1073354346)]).generateSecret(spec);
            ((Cipher) cipherState[(int) ((long) -1650150359 ^ -1650150359)])
                  .init((int) ((long) 1136789592 ^ 1136789594), secretKey,
                  (IvParameterSpec) cipherState[(int) ((long) -813213690 ^ -813213692)]);
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher) cipherState[(int) ((long) 341490377 ^ 341490377)]).doFinal(encrypted));
         }

         return decryptedStrings[slot];
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Throws any Throwable without declaring it; the cast to T is unchecked, so checked exceptions
    * leave methods that declare none.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Resolves a static handle of bootstrapType once and stores it in cell 0; a lookup failure is
    * stored too and rethrown on each later call.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(ParticleManager$2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Call site for cell 1: on first use it is built by invoking the handle from decodeHandle with
    * a lookup, a name and decodeType, and after that it is reused.
    */
   private static String decodeSite0(int v, long k0) {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      try {
         // invokeExact needs the exact static types (int, long) returning String, which match
         // decodeType.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Handle whose type is siteType, the same shape as bootstrap; it is cached in cell 2 and shared
    * by all four decode sites.
    */
   private static MethodHandle decodeHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ParticleManager$2.class, "", siteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType decodeType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodType siteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Same scheme as decodeSite0, with its own site in cell 3.
    */
   private static String decodeSite1(int v, long k0) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same scheme as decodeSite0, with its own site in cell 4.
    */
   private static String decodeSite2(int v, long k0) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same scheme as decodeSite0, with its own site in cell 5.
    */
   private static String decodeSite3(int v, long k0) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Creates a mutable site whose first target passes the lookup, the site and the name, followed
    * by the call arguments collected into an array, to the handle from bootstrapHandle.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers the trailing arguments, here the int and the long, into one
         // Object[] for the fourth parameter.
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] prefix = new Object[(int) ((long) -668705255 ^ -668705254)];
         prefix[(int) ((long) -451707382 ^ -451707382)] = lookup;
         prefix[(int) ((long) 599981068 ^ 599981069)] = site;
         prefix[(int) ((long) 1461687262 ^ 1461687260)] = name;
         // insertArguments binds the three prefix values, and explicitCastArguments adapts the
         // result to the site's exact type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
               (int) ((long) 1527362396 ^ 1527362396), prefix), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   ParticleManager$2(ParticleManager owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   /**
    * Write-once cells holding either a linked object or the LinkageError from trying to link it.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first value stored, so racing threads all read back the same
       * Linkage, and a losing thread's result is dropped.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, so a failed link stays failed.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target type
       * equals arguments[2]; other exceptions become BootstrapMethodError, while Errors pass
       * through unchanged.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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

      /**
       * Runs a bootstrap handle that takes a Lookup first and converts its result through identity
       * on the class given in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Turns a reflective lookup exception into the matching LinkageError, or returns its cause
       * directly when that cause already is one.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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

         // The cause is the original exception's own cause when it has one, otherwise the
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used when a site's target fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
