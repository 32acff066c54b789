/*
 * Holds a name and a message, where the message is built from any object. A null gives a fixed
 * stored text. A Throwable gives stored text, then its simple class name, more stored text and its
 * message. Anything else gives its toString. The stored texts come from a DES/CBC table that the
 * static block decrypts once at class load. Each entry is decrypted again, on first use for its
 * index, through method-handle call sites whose linkage outcomes are kept in CallSiteLinkage's
 * five cells. Every key and seed is derived from key by XOR with fixed constants.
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

class ResultMessage {
   private final String name;
   private final String message;
   /**
    * Lazily filled plaintexts, one slot for each entry in strings; a null slot means it has not
    * been decrypted yet.
    */
   private static final String[] cache;
   /**
    * One ciphertext per slot, still encrypted under a per-call seed; decryptString turns them into
    * plaintext.
    */
   private static final String[] strings;

   /**
    * The class-wide base value from which every DES key and seed in this class is derived by XOR
    * with fixed constants.
    */
   private static final long key = Bootstrap3.create(0x61e41b94b0c50db8L ^ 0xb5c8115b827ebc50L, 0x94aba1aa973d1808L ^ 0x450a0f2e64560cedL, MethodHandles.lookup().lookupClass()).scale(0x766e143db2852d74L ^ 0x766e92ce821cad2dL);

   /**
    * Maps a thread id to that thread's cipher, key factory and zero IV, so that decryptString can
    * reuse them.
    */
   private static final Map threadCache = new HashMap<>(13);

   // Decrypts the packed string table once at class load.
   static {

      try {
         long seed = (key ^ (0x9a5e99b013117ae9L ^ 0x9a5ede61e6e77f22L));
         Cipher decryptor = Cipher.getInstance("DES/CBC/"
                 + "PKCS5Padding");
         // The eight key bytes are the seed's bytes from most to least significant: seed >>> 56 is
         // the top byte, seed << 8 >>> 56 the next, and so on. The IV is eight zero bytes.
         decryptor.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{ (byte) (seed >>> 56), (byte) (seed << 8 >>> 56), (byte) (seed << 16 >>> 56), (byte) (seed << 24 >>> 56), (byte) (seed << 32 >>> 56), (byte) (seed << 40 >>> 56), (byte) (seed << 48 >>> 56), (byte) (seed << 56 >>> 56) })), new IvParameterSpec(new byte[1 << 3]));
         // Its size matches cache, so each slot decoded here has a matching cache slot.
         String[] decodedStrings = new String[3];
         int out = 0;
         String in = "";
         int length = in.length();
         // The first block is a fixed 24 chars long; the length of every later block is read from
         // the single char just before it.
         int blockSize = 24;
         int pos = -1;
         while (true) {
            // Starting at -1 puts the first block at 0. On later passes the increment skips the
            // length char, so if the first block ends at 24, the next one starts at 25.
            pos++;
            String block = in.substring(pos, pos + blockSize);
            // ISO-8859-1 maps each char to exactly one byte from 0 to 255, so the ciphertext bytes
            // survive being stored in a String.
            byte[] msg = block.getBytes("ISO-8859-1");
            byte[] decoded = decryptor.doFinal(msg);
            String plain = decodeUtf8(decoded).intern();
            decodedStrings[out++] = plain;
            // The loop ends once the position reaches or passes the end of the input.
            if ((pos += blockSize) >= length) {
               break;
            }
            // each following block is prefixed by its length
            blockSize = in.charAt(pos);
         }

         strings = decodedStrings;
         cache = new String[3];

      } catch (Throwable e) {
         // rethrow throws e itself, not wrapped, so checked exceptions need no catch-and-wrap
         // here.
         throw rethrow(e);
      }

   }

   /**
    * Decodes one-, two- and three-byte UTF-8 sequences into chars without checking the
    * continuation bytes.
    */
   private static String decodeUtf8(byte[] bytes) {

      int count = 0;
      // Each char uses at least one byte, so the byte count is an upper bound; the string is
      // trimmed to count at the end.
      char[] chars = new char[bytes.length];
      for (int i = 0, length = bytes.length; i < length; i++) {


         int value;
         // Any byte below 0xC0 is copied as is, which includes stray continuation bytes from 0x80
         // to 0xBF.
         if ((value = (bytes[i] & 0x000000FF)) < 0xC0)
            chars[count++] = (char) value;
         else if (value < 0xE0) {
            // Two-byte form: the low five bits of the lead byte and the low six bits of the next
            // byte. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            chars[count++] =
                    (char) (((char) (value & 0x0000001F) << 6) | (char) (bytes[++i] & 0x0000003F));
         } else if (i < length - 2) {
            // This branch runs only when two more bytes remain; if they don't, the lead byte is
            // skipped and no char is written.
            chars[count++] =
                    (char) (((char) (value & 0x0000000F) << 12) | (char) ((bytes[++i] & 0x0000003F) << 6) | (char) (bytes[++i] & 0x0000003F));

         }

      }

      return new String(chars, 0, count);
   }

   public String getName() {
      return name;
   }

   /**
    * Builds a mutable call site whose target is the handle from bootstrapHandle, with lookup, the
    * site and name bound in front, cast to the requested type.
    */
   private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
      final MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers all of the call's own arguments into the trailing Object[] that
         // bootstrapType declares.
         final MethodHandle handle = (bootstrapHandle()).asCollector(Object[].class, type.parameterCount());

         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{ lookup, site, name }), type));
      } catch (final Exception e) {
         throw new RuntimeException("" +
                 " : " + name + " : " + type.toString(), e);
      }
      return site;
   }

   // Decrypts one entry of the string table on first use and caches it.
   private static String decryptString(final int index, final long seed) {
      try {
         // The slot comes from the caller's index mixed with the low bits of seed and a fixed
         // constant, so only the matching index and seed pair reaches a given slot.
         int cacheIndex = index ^ (int) (seed & (0x67705abceb212e9dL ^ 0x67705abceb215162L)) ^ 11507;
         // A slot is decrypted only the first time it is asked for; later calls return the cached
         // plaintext.
         if (ResultMessage.cache[cacheIndex] == null) {
            Object[] state;
            try {
               // A Cipher keeps state between init and doFinal, so each thread gets its own set,
               // stored under its thread id.
               Long threadId = Thread.currentThread().getId();
               state = (Object[]) threadCache.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            // Same big-endian byte layout as the key in the static block.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
            // The ciphertext was kept as an ISO-8859-1 string, and this recovers its exact bytes.
            byte[] bytes = strings[cacheIndex].getBytes("ISO-8859-1");
            ResultMessage.cache[cacheIndex] = decodeUtf8(((Cipher) state[0]).doFinal(bytes));
         }
         return ResultMessage.cache[cacheIndex];
      } catch (Throwable e) {
         throw rethrow(e);
      }

   }

   /**
    * Decrypts the entry once, then points the site at a constant handle, so later calls through
    * the site skip decryption entirely.
    */
   private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
      final String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      final MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments keeps the site's (int, long) shape while ignoring both values.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{ int.class, long.class }));
      return value;
   }

   public String getMessage() {
      return message;
   }

   public ResultMessage(final String name, final Object message) {
      // Each constructor call derives its own seed from key; the three pairs of constants below
      // choose which stored text each branch decrypts.
      final long seed = key ^ (0xd472e09bba0315fbL ^ 0xd472c508e746f046L);
      this.name = name;
      if (message == null) {
         this.message = bootstrapSM(-332024661 ^ -332010237, 0x4634c3e5b45f4904L ^ 0x6790e6227c63425eL ^ seed);
      } else if (message instanceof final Throwable t) {
         // If the Throwable's message is null, string concatenation appends "null".
         this.message = (decryptViaSite0(-2009922737 ^ -2009913911, 0x4e60a266146c4332L ^ 0x24edf034090fb747L ^ seed) + t.getClass().getSimpleName() + decryptViaSite1(-200233333 ^ -200222060, 0x6dd4dbe0325a3631L ^ 0x7b196ae5398290deL ^ seed) + t.getMessage());
      } else {
         this.message = message.toString();
      }
   }

   /**
    * The cast to T is erased, so a checked throwable escapes without being declared. The
    * RuntimeException return type lets callers write throw rethrow(e), so the compiler sees that
    * the path ends.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   /**
    * Cell 0 stores either the looked-up handle or the linkage error. Because keep uses
    * compareAndSet, the first stored outcome wins, and later calls get that same handle or error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ResultMessage.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(0, null, e);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * This shape matches bootstrapConstant's parameters and return type.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 1 stores a call site built by siteBootstrapHandle for the (int, long) to String type.
    * invokeExact needs exactly that type, and site() checks it before the site is stored.
    */
   private static String bootstrapSM(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   /**
    * Cell 2 stores the handle used to build the call sites for cells 1, 3 and 4, or the error from
    * looking it up.
    */
   private static MethodHandle siteBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ResultMessage.class, "", siteBootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The standard dynamic-call bootstrap shape: lookup, name and type, returning a CallSite.
    */
   private static MethodType siteBootstrapType() {
      Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class<?>[] parameters = { int.class, long.class };
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Works like bootstrapSM but uses cell 3, so this use point links its own call site.
    */
   private static String decryptViaSite0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(3, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   /**
    * Works like bootstrapSM but uses cell 4, giving the third stored text its own site.
    */
   private static String decryptViaSite1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(4, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   /**
    * Keeps, for each of the five cells, either a linked value or the error that linking it raised;
    * cells 0 to 4 are fixed to the methods above.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);

      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only a null cell is filled, so when threads race, each one returns whichever outcome
         // was stored first.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every get, so a failed linkage stays failed.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap, then requires a CallSite whose target type equals arguments[2]. Errors
       * pass through unchanged, and any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and Lookup first. The result is passed
       * through identity for the class in arguments[2], so a value of the wrong type ends up as a
       * BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Turns a reflective exception into the matching LinkageError: IllegalAccessError,
       * NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError for anything else. A
       * cause that is already a LinkageError is returned directly.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            failure = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            failure = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            failure = new NoSuchFieldError(e.getMessage());
         }
         // The new error's cause is the exception's own cause if it has one, and otherwise the
         // exception itself.
         failure.initCause(e.getCause() == null ? e : e.getCause());
         return failure;
      }

      /**
       * The same unchecked rethrow as the outer rethrow, for use inside this class.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
