/*
 * Holds a click action for chat text: a Scope and a label, with value equality and hashing over
 * both. Its toString gets two of its text pieces from encrypted string constants. Each piece is
 * fetched through its own MutableCallSite that bootstrap builds. The first call on a site runs
 * bootstrapConstant, which decrypts with DES through decrypt and then rebinds the site to a
 * constant, so later calls skip decryption. The static initializer must run before any of this,
 * since it fills encryptedStrings and sizes decryptedStrings. CallSiteLinkage keeps each linked
 * site or handle, or the error from linking it, in one of four shared slots.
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

public class ScopedKey {
   private final Scope kind;
   /**
    * May be null: equals treats a null label as equal only to another null label, and hashCode
    * hashes it as 0.
    */
   private final String label;
   // Seed from which the string decryption keys are derived
   private static final long seed = Bootstrap3.create(
      0xbeb3682f78809d39L ^ 0x33552e085cf5e1d3L,
      0x9bb76599bd5f479fL ^ 0x84ffba5e79e0e293L,
      MethodHandles.lookup().lookupClass()).scale(0x5b7494bca197521bL ^ 0x5b74abf84a9e2236L);
   /**
    * Decrypted constants, indexed like encryptedStrings; a null slot means that string has not
    * been decrypted yet.
    */
   private static final String[] decryptedStrings;
   // Per-thread cipher, key factory and IV, keyed by thread id
   private static final Map cipherCache;
   /**
    * Set once by the static initializer. decrypt turns its chars back into bytes with ISO-8859-1,
    * so a char above 0xFF would not survive as the same byte.
    */
   private static final String[] encryptedStrings;

   public ScopedKey(Scope kind, String label) {
      this.kind = kind;
      this.label = label;
   }

   /**
    * When Flags.value() returns 0 this is ordinary value equality: same reference, then same
    * runtime class, then the same kind by identity (enough for an enum constant) and equal labels.
    */
   @Override
   public boolean equals(Object other) {
      int mode = Flags.value();
      Object candidate;
      if (mode != 0) {
         candidate = this;
      } else {
         if (this == other) {
            return true;
         }

         candidate = other;
      }

      if (candidate == null) {
         return false;
      }

      Object compared = this.getClass();
      if (mode == 0) {
         if (compared != other.getClass()) {
            return false;
         }

         compared = other;
      }

      // With a non-zero mode, compared is still a Class object and the cast fails
      ScopedKey token = (ScopedKey) compared;
      if (this.kind != token.kind) {
         return false;
      }

      // A non-null label is compared with String.equals; a null label matches only a null label.
      if (this.label != null) {
         return this.label.equals(token.label);
      }

      return token.label == null;
   }

   // Resolves the encrypted string for a call site and binds it as a constant
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
      int id = (Integer) arguments[0];
      long key = (Long) arguments[1];
      String value = decrypt(id, key);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = Integer.TYPE;
      dropped[1] = Long.TYPE;
      // dropArguments puts the int and long parameters back in front, so the constant handle has
      // the site's (int,long)String type; setTarget rejects a handle of any other type.
      handle = MethodHandles.dropArguments(handle, 0, dropped);
      callSite.setTarget(handle);
      return value;
   }

   /**
    * Returns its argument unchanged; hashCode throws what it returns.
    */
   private static PayloadException wrapError(PayloadException failure) {
      return failure;
   }

   @Override
   public String toString() {
      // key folds seed into both site keys, so the text each site decrypts depends on the seed
      // that Bootstrap3 computes at class load. The id and key passed to each site must be exactly
      // those that decrypt expects for its slot.
      long key = seed ^ 0x3dcea06d8ed8f101L ^ 0x3dceb23231f6c8b7L;
      return stringSite0(-1106119901 ^ -1106130148, 0x8899AACF06D89944L ^ 0xE39383331A5C74ABL ^ key) + this.kind
         + stringSite1(1405159101 ^ 1405187588, 0xC0E30BD0EF28D7D8L ^ 0xFBE1F6254DFAF2B0L ^ key) + this.label
         + (char) (-455919716 ^ -455919685) + (char) (1930233000 ^ 1930233045);
   }

   /**
    * The initial target is bootstrapConstant. asCollector packs the call's arguments into an
    * Object[], and insertArguments fixes lookup, the site itself and name in front.
    * explicitCastArguments then boxes the primitives and casts the Object result to the requested
    * type. Passing the site in is what lets bootstrapConstant rebind it later.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         MethodHandle handle = collectorHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = callSite;
         leading[2] = name;
         handle = MethodHandles.insertArguments(handle, 0, leading);
         handle = MethodHandles.explicitCastArguments(handle, type);
         callSite.setTarget(handle);
      } catch (Exception e) {
         // Any failure while building the handle is rethrown with the site name and type in its
         // message, and the cause is kept.
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      return callSite;
   }

   @Override
   public int hashCode() {
      // Requires a non-null kind. The result is 31 times the kind's hash plus the label's hash, or
      // plus 0 for a null label: for example, kind hash 2 with a null label gives 62.
      int hashCode = this.kind.hashCode();

      int result;
      int labelHash;
      try {
         result = 31 * hashCode;
         if (this.label != null) {
            labelHash = this.label.hashCode();
         } else {
            labelHash = 0;
         }
      } catch (PayloadException failure) {
         throw wrapError(failure);
      }

      return result + labelHash;
   }

   public Scope getScope() {
      return this.kind;
   }

   public String getLabel() {
      return this.label;
   }

   // Decrypts the string selected by id and key once and caches it
   private static String decrypt(int id, long key) {
      try {
         int index = id ^ (int) (key & (0x6519c04ff55120c8L ^ 0x6519c04ff5515f37L)) ^ (1365537518 ^ 1365521385);
         if (decryptedStrings[index] == null) {
            Object[] cached;
            try {
               // Cipher instances are not thread-safe, so each thread keeps its own cipher, key
               // factory and IV, found by its thread id.
               Long threadId = Thread.currentThread().getId();
               cached = (Object[]) cipherCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Splits key most significant byte first. For position p, shifting left by 8p and then
            // right by 56 keeps bits 63-8p down to 56-8p. For example, key 0x0102030405060708
            // gives the bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte) ((int) (key << position * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decode(((Cipher) cached[0]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * T is inferred as RuntimeException at each call, so any Throwable, checked or not, is thrown
    * without wrapping. The return type only lets callers write throw rethrow(...) so the compiler
    * sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links slot 0 once. site invokes the handle from bootstrapHandle0 to build a site of type
    * (int,long)String, and keep publishes either that site or the LinkageError. Later calls reuse
    * the stored site, or throw the same error again.
    */
   private static String stringSite0(int id, long key) {
      CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            Object callSite = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType());
            linked = CallSiteLinkage.keep(0, callSite, (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object) null, error);
         }
      }

      try {
         // invokeExact needs the types to match exactly, hence the primitive arguments and the
         // cast to String. The target is bootstrapConstant on the first call and a constant
         // afterwards.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Keeps in slot 1 the handle for the static bootstrap method of bootstrapType. A failed lookup
    * is stored as a LinkageError (converted by failure) and is not retried.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(ScopedKey.class, "", bootstrapType());
            linked = CallSiteLinkage.keep(1, handle, (LinkageError) null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, (Object) null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object) null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type each string site has: id and key in, String out. site checks a built site's target
    * against exactly this type.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as stringSite0 but uses slot 2, so this call in toString has its own site and its own
    * rebound constant.
    */
   private static String stringSite1(int id, long key) {
      CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            Object callSite = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType());
            linked = CallSiteLinkage.keep(2, callSite, (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object) null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Keeps in slot 3 the handle for bootstrapConstant, which bootstrap wraps as every site's first
    * target.
    */
   private static MethodHandle collectorHandle() {
      CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(ScopedKey.class, "", constantBootstrapType());
            linked = CallSiteLinkage.keep(3, handle, (LinkageError) null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(3, (Object) null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object) null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Must match bootstrapConstant's signature; bootstrap relies on the trailing Object[] for
    * asCollector.
    */
   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   static {
      try {
         cipherCache = new HashMap<>(13);
         // The bulk key comes from seed with its own mask and is split into DES key bytes exactly
         // as decrypt does it.
         long key = seed ^ 0x66e317fe6d3f5d15L ^ 0x66e35ae75b529532L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) ((int) (key >>> 56));

         for (int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte) ((int) (key << position * 8 >>> 56));
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[2];
         int count = 0;
         String packed = "";
         int length = packed.length();
         int chunkLength = 40;
         // offset starts at -1 and is incremented before each read, which steps past the length
         // char in front of every chunk after the first. For example, with a first chunk at 0..39
         // and a length char of 16 at 40, the next chunk is read from 41 to 56.
         int offset = -1;

         // Each chunk after the first is preceded by a char holding its length
         while (true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each decrypted chunk becomes one entry of encryptedStrings, which decrypt later
            // decrypts a second time with its own per-call key.
            String text = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            decoded[count++] = text;
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         encryptedStrings = decoded;
         // Sized like decoded, so a valid index into one is valid for the other.
         decryptedStrings = new String[2];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes bytes written in a UTF-8-like one, two or three byte form
   private static String decode(byte[] bytes) {
      // Bytes below 0xC0 map straight to chars, so ASCII and stray continuation bytes pass through
      // as Latin-1. 0xC0 to 0xDF starts a two-byte form, and 0xE0 and above a three-byte form. For
      // example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. chars can be sized bytes.length
      // because each char uses at least one byte.
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < bytes.length; ++index) {
         int value = bytes[index] & 0xFF;
         if (value < 0xC0) {
            chars[length++] = (char) value;
         } else if (value < 0xE0) {
            chars[length++] = (char) ((value & 0x1F) << 6 | bytes[++index] & 0x3F);
         } else if (index < bytes.length - 2) {
            chars[length++] = (char) ((value & 0x0F) << 12 | (bytes[++index] & 0x3F) << 6 | bytes[++index] & 0x3F);
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * One linking result, either a value or the LinkageError from producing it, stored in a cells
    * slot that is shared by the lazy lookups.
    */
   private static final class CallSiteLinkage {
      final LinkageError error;
      final Object value;
      static final AtomicReferenceArray cells = new AtomicReferenceArray(4);

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         CallSiteLinkage linked = new CallSiteLinkage(value, error);
         // compareAndSet keeps the first result published for a slot, so threads racing to link a
         // slot all end up using the same result; reading the slot back returns that result.
         cells.compareAndSet(cell, (Object) null, linked);
         return (CallSiteLinkage) cells.get(cell);
      }

      /**
       * Throws the same stored error object on every call, so a failed link fails the same way
       * each time.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Applies invokedynamic-style checks: the bootstrap result must be a CallSite whose target
       * type equals the requested type in arguments[2]. Errors pass through unchanged; any other
       * throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (((CallSite) made).getTarget().type().equals(arguments[2])) {
               return made;
            } else {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap that takes a Lookup first and at least two parameters. The result
       * goes through an identity handle of the class in arguments[2], which casts it to that
       * class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Uses the exception's LinkageError cause when it has one. Otherwise it picks
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by the exception's type, or
       * IncompatibleClassChangeError for any other kind, keeping the original cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         Object error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError) thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return (LinkageError) error;
      }

      /**
       * Same unchecked rethrow as ScopedKey.rethrow, for the linking code.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   /**
    * Each action has a wire name, used to find it through fromName.
    */
   public enum Scope {
      FILE("open_file", false),
      SUGGEST("suggest_command", true),
      // a user of the stream's chat; only the client's own stream chat lines carry it
      STREAM_USER("stream_user", false);

      /**
       * Filled by the static block below, which runs after the constants exist; fromName gives
       * null for a name that no constant has.
       */
      private static final Map<String, Scope> BY_NAME = new HashMap<String, Scope>();
      private final String name;
      // Whether a component read from chat may carry this action.
      private final boolean valid;

      Scope(String name, boolean valid) {
         this.name = name;
         this.valid = valid;
      }

      public String getName() {
         return this.name;
      }

      public boolean isValid() {
         return this.valid;
      }

      public static Scope fromName(String name) {
         return BY_NAME.get(name);
      }

      static {
         for (Scope scope : values()) {
            BY_NAME.put(scope.name, scope);
         }
      }
   }
}
