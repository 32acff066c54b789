/*
 * Records the outcome of a request in a shared HashMap and wakes any threads waiting on that map.
 * onResponse stores the HttpResult and onFailure stores the exception, each under a string key.
 * The keys are not literals: each comes from a MutableCallSite whose first call decrypts one entry
 * of a DES-encrypted table, using a key derived from seed, and then rebinds the site to return
 * that string as a constant. The static initializer has to finish before any key is fetched,
 * because it fills encrypted and sizes the decrypted cache.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class ResultMapListener implements ResponseListener {
   private static final String[] encrypted;
   /**
    * The instance passed in by the creator; both handlers lock on it and call notifyAll on it
    * after storing.
    */
   final HashMap map;
   /**
    * Computed once when the class initializes; every keyBits value here is seed XORed with a
    * per-site constant, so this value decides each slot and DES key.
    */
   private static final long seed = Bootstrap3.create(0x901f8ab50ca852b8L ^ 0xe53dbfbbf1d3e05cL, 0xd3e0a458bc26dc43L ^ 0x4d1be9a175d606eeL, MethodHandles.lookup().lookupClass()).derive(0x3c96395f69f23e44L ^ 0x3c96df128d2a1f0aL);
   /**
    * One cache entry per encrypted string, null until decrypt fills it.
    */
   private static final String[] decrypted;
   public static boolean assertionsDisabled;
   // Per-thread cipher, key factory and IV, keyed by thread id.
   private static final Map ciphers = new HashMap(13);


   ResultMapListener(HashMap map) {
      this.map = map;
   }

   // Turns the decrypted bytes back into characters (one, two or three bytes per character).
   private static String bytesToString(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;
      int index = 0;

      while(index < chars.length) {
         int first;
         // Lead bytes below 192 give one character, 192 to 223 start a two-byte sequence and
         // higher ones a three-byte sequence; for example, C3 A9 gives ((195 & 31) << 6) | (169 &
         // 63) = 192 | 41 = 233, which is 'é'.
         if((first = 255 & bytes[index]) < 192) {
            chars[count++] = (char)first;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(first < 224) {
            chars[count++] = (char)((char)(first & 31) << 6 | (char)(bytes[++index] & 63));
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index < chars.length - 2) {
            chars[count++] = (char)((char)(first & 15) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }

         ++index;
         if(assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Stores the result under the key from the result call site, replacing any earlier value for
    * that key.
    */
   @Override
   public void onResponse(RequestConfig request, HttpResult response) {
      long keyBits = seed ^ (0xb14998fb88441944L ^ 0xb149b113297abf9aL);
      HashMap monitor = this.map;
      // notifyAll is only legal while holding the map's monitor, and doing the put under the same
      // lock lets a woken waiter see the new entry.
      synchronized(this.map) {
         this.map.put(resultKeySite(-1748338983 ^ -1748357868, 0x946cfc8baf2c5ec4L ^ 0x986dbe595326e7b7L ^ keyBits), response);
         this.map.notifyAll();
      }
      if(assertionsDisabled) {
         throw null;
      }
   }

   /**
    * Creates a MutableCallSite whose first target packs the caller's arguments into an Object[]
    * and hands them, after lookup, the site itself and name, to the handle from resolveHandle.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
         handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
         // Adapts the handle, which returns Object and collects Object[], back to the site's exact
         // type, so invokeExact with (int, long) returning String matches.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         throw new RuntimeException("".concat(" : ").concat(name).concat(" : ").concat(type.toString()), (Throwable)e);
      }
      if(assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * Same as onResponse, but stores the exception under the key produced by the error call site.
    */
   @Override
   public void onFailure(RequestConfig request, Exception error) {
      long keyBits = seed ^ (0x999fda9d07d4d000L ^ 0x999fc3a370365396L);
      HashMap monitor = this.map;
      synchronized(this.map) {
         this.map.put(errorKeySite(-1055959230 ^ -1055964655, 0x9d3c0e4051f95a54L ^ 0xc744946af03788f0L ^ keyBits), error);
         this.map.notifyAll();
      }
      if(assertionsDisabled) {
         throw null;
      }
   }

   // Decrypts the table entry selected by index and key, caching the result.
   private static String decrypt(int index, long keyBits) {
      try {
         // The slot mixes index with the low bits of keyBits and a constant, so both arguments
         // together pick the table entry.
         int slot = index ^ (int)(keyBits & (0x5ee47c2a3515150cL ^ 0x5ee47c2a35156af3L)) ^ (-1856080832 ^ -1856094313);
         // The cache is keyed only by slot, so the first decryption for a slot is reused by every
         // later call that maps to it.
         if(decrypted[slot] == null) {
            Object[] cached;
            try {
               Long threadId = Thread.currentThread().getId();
               cached = (Object[])ciphers.get(threadId);
               if(cached == null) {
                  cached = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  ciphers.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("", (Throwable)e);
            }
            if(assertionsDisabled) {
               throw null;
            }

            // The DES key is keyBits split into eight bytes, most significant first;
            // 0x0102030405060708 gives 01, 02, up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(keyBits << 8 * position >>> 56));
               if(assertionsDisabled) {
                  throw null;
               }
            }

            // Mode 2 on the next line is Cipher.DECRYPT_MODE; the per-thread cipher is
            // re-initialized on every miss because different slots may use different keys.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, key, (IvParameterSpec)cached[2]);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored string
            // yields the raw ciphertext bytes.
            byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
            decrypted[slot] = bytesToString(((Cipher)cached[0]).doFinal(bytes));
         }
         return decrypted[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs on a site's first invocation, where arguments holds the boxed int index and long
    * keyBits; it returns the decrypted string and rebinds the site to a constant, so later calls
    * skip decryption.
    */
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Makes the constant accept and ignore the (int, long) pair, so it matches the site's type.
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   /**
    * Throws the throwable unchanged, letting checked exceptions escape without a throws clause;
    * the return type only allows callers to write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Builds the call site in cell 0 on first use through the bootstrap handle with siteType, then
    * invokes it to get the key string for the result entry.
    */
   private static String resultKeySite(int index, long keyBits) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            // The error is stored in the cell, so later calls rethrow it instead of retrying the
            // link.
            linked = Linkage.keep(0, (Object) null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Looks up a static method of this class with the (Lookup, String, MethodType) returning
    * CallSite shape that bootstrap has, and keeps it in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linkage;
      if ((linkage = (Linkage)Linkage.cells.get(1)) == null) {
         try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ResultMapListener.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            linkage = Linkage.keep(1, (Object) null, Linkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(1, (Object) null, linkageError);
         }
      }
      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameterTypes =
              new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameterTypes);
   }

   private static MethodType siteType() {
      Class<?>[] parameterTypes = new Class<?>[] {int.class, long.class};
      return MethodType.methodType(String.class, parameterTypes);
   }

   /**
    * Like bootstrapHandle, but for the (Lookup, MutableCallSite, String, Object[]) returning
    * Object shape that resolve has; the handle is kept in cell 2.
    */
   private static MethodHandle resolveHandle() {
      Linkage linkage;
      if ((linkage = (Linkage) Linkage.cells.get(2)) == null) {
         try {
            linkage =
                    Linkage.keep(
                            2, MethodHandles.lookup().findStatic(ResultMapListener.class, "", resolveType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            linkage = Linkage.keep(2, (Object) null, Linkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(2, (Object) null, linkageError);
         }
      }
      return (MethodHandle) linkage.get();
   }

   private static MethodType resolveType() {
      Class<?>[] parameterTypes =
              new Class<?>[] {
                      MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
              };
      return MethodType.methodType(Object.class, parameterTypes);
   }

   /**
    * Counterpart of resultKeySite for the error entry; it uses cell 3, so its site is linked and
    * cached separately.
    */
   private static String errorKeySite(int index, long keyBits) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object) null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; cells 0 and 3 hold call
    * sites, and cells 1 and 2 hold method handles.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only fills an empty cell, so when threads race, the first stored Linkage
         // wins and every caller gets that one back.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) throw this.error;
         return this.value;
      }

      /**
       * Checks that the bootstrap returned a CallSite whose target type equals the requested type;
       * Errors pass through, and other throwables become BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite)made).getTarget().type().equals(arguments[2]))
               throw new WrongMethodTypeException();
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
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns the cause if it is already a LinkageError; otherwise the exception kind picks the
       * matching error type, falling back to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException)
            error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException)
            error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <X extends Throwable> RuntimeException pass(Throwable thrown) throws X {
         throw (X)thrown;
      }
   }

   static {
      try {
         // Builds the table key from seed in the same big-endian way as decrypt.
         long keyBits = seed ^ (0xaf237d46b5c62db0L ^ 0xaf237ec0e2223cfbL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyBits >>> 56));
         int position = 1;

         while(position < 8) {
            keyBytes[position] = (byte)((int)(keyBits << position * 8 >>> 56));
            ++position;
            if(assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first entry spans a fixed 24 chars; each later entry is preceded by one char whose
         // value is its length.
         int chunk = 24;
         int offset = -1;

         while(true) {
            ++offset;
            // Trace: offset goes from -1 to 0, part is chars 0 to 23, and offset becomes 24; if
            // data continues, chunk is charAt(24) and the next part starts at 25.
            String part = data.substring(offset, offset + chunk);
            int sentinel = -1;
            if(assertionsDisabled) {
               throw null;
            }

            // Each part is decrypted as one DES message, decoded by bytesToString and interned.
            String value = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if(assertionsDisabled) {
               throw null;
            }

            strings[count++] = value;
            if((offset += chunk) >= length) {
               break;
            }

            chunk = data.charAt(offset);
            if(assertionsDisabled) {
               throw null;
            }
         }

         encrypted = strings;
         // Same size as the table; decrypt fills these entries on first use.
         decrypted = new String[2];
         if(assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
