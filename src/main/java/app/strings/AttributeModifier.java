/*
 * Holds one modifier: a UUID identity, a name, a numeric amount, an operation level limited to
 * 0..2 and a mutable active flag, with equality and hashing based on the UUID alone. The text for
 * the validation messages and for toString is not kept as literals; each piece is fetched through
 * a helper that resolves a call site stored in a CallSiteLinkage cell. On its first call that site
 * decrypts the text with DES/CBC, caches it by index and relinks itself to return a constant. The
 * static initializer must finish first, because it derives key and fills encryptedStrings, which
 * every lookup reads.
 */
package app.strings;

import io.netty.util.internal.ThreadLocalRandom;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

public class AttributeModifier {

   /**
    * Amount passed to the constructor; exposed by getWeight and printed by toString.
    */
   private final double weight;
   private final String name;
   /**
    * Operation passed to the constructor; the constructor rejects values outside 0..2 inclusive.
    */
   private final int level;
   /**
    * The only field equals and hashCode look at.
    */
   private final UUID uuid;
   /**
    * Starts true and is the only field changed after construction, through setActive.
    */
   private boolean active;

   public int getLevel() {
      return this.level;
   }

   public AttributeModifier(UUID id, String name, double amount, int operation) {
      // Mixes the class-wide key with a constant; each helper call below XORs in another constant,
      // which yields that site's DES key and string index.
      long siteKey = key ^ (0x8086180ee0ce6a06L ^ 0x8086625c42df9666L);
      this.active = true;
      this.uuid = id;
      this.name = name;
      this.weight = amount;
      this.level = operation;
      // The message text is resolved before Validate runs, so even valid input links the site on
      // first use. A null name gives NullPointerException, and an empty one gives
      // IllegalArgumentException, after the fields are already assigned.
      Validate.notEmpty(name, nameCheckMessage(-1919064036 ^ -1919075347, 0x52a84731f9d4cf8L ^ 0x4b77cc8ba3d7f44cL ^ siteKey));
      Validate.inclusiveBetween(0L, 2L, operation, levelCheckMessage(-44046891 ^ -44053423, 0x5e21cf5306eaa5a1L ^ 0x177114cc24d0e762L ^ siteKey));
   }

   /**
    * The UUID comes from MathHelper.randomUuid fed by the calling thread's ThreadLocalRandom, so
    * equality rests on that generated value, not on name, weight or level.
    */
   public AttributeModifier(String name, double weight, int level) {
      this(MathHelper.randomUuid(ThreadLocalRandom.current()), name, weight, level);
   }

   public boolean getIsActive() {
      return this.active;
   }

   public String getName() {
      return this.name;
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public double getWeight() {
      return this.weight;
   }

   /**
    * Returns this for chaining; active is not part of equals or hashCode, so toggling it does not
    * move the object within hash-based collections.
    */
   public AttributeModifier setActive(boolean active) {
      this.active = active;
      return this;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         AttributeModifier attributemodifier = (AttributeModifier)obj;
         if (this.uuid != null) {
            if (!this.uuid.equals(attributemodifier.uuid)) {
               return false;
            }
         } else if (attributemodifier.uuid != null) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Matches equals: a null UUID hashes to 0.
      return this.uuid != null ? this.uuid.hashCode() : 0;
   }

   @Override
   public String toString() {
      long siteKey = key ^ (0x618b14c031e5a89L ^ 0x618ed4784eccf51L);
      // Each prefix helper yields a decrypted label; the parts are joined in the fixed order
      // weight, level, quoted name, uuid, active, followed by a closing brace.
      return weightPrefix(583939481 ^ 583928109, 0x5e1ede0501dbf845L ^ 0xcee654022e04608L ^ siteKey) + this.weight
            + levelPrefix(1951403152 ^ 1951427198, 0xa19ed4f2eb89f0b8L ^ 0xce892c1f8bad14acL ^ siteKey) + this.level
            + namePrefix(-1219670105 ^ -1219667668, 0x7d2a2af1c08e34deL ^ 0x6e8b30f89392a0adL ^ siteKey) + this.name + '\''
            + uuidPrefix(-2002992236 ^ -2002997706, 0x5cc2675c6828a0e2L ^ 0x79e159cd0a35cfbeL ^ siteKey) + this.uuid
            + activePrefix(-1244576726 ^ -1244566488, 0x3f370a7bf48dccefL ^ 0x7d52a86195716616L ^ siteKey) + this.active + '}';
   }

   // Links a call site to the decrypted string once and returns it.
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the trailing int id and long siteKey from the call, gathered into an array by
      // the collector that bootstrap sets up.
      String decrypted = decryptString((Integer) args[0], (Long) args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, decrypted);
      // dropArguments makes the constant accept and ignore (int, long), so later calls at this
      // site return the cached string without decrypting.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return decrypted;
   }

   /**
    * Computed once during class initialization through Bootstrap3; every siteKey in this class is
    * XORed from it.
    */
   private static final long key = Bootstrap3.create(0x7cae6b208dcb1efeL ^ 0x63313dfc4bc98037L,
         0xd9824fbbd72061f9L ^ 0x99508bee57c40676L, MethodHandles.lookup().lookupClass())
         .derive(0xcf5ea507d63f1139L ^ 0xcf5ee7025c64b7abL);
   /**
    * Lazy cache parallel to encryptedStrings; a null slot means not yet decrypted.
    */
   private static final String[] decryptedStrings;
   private static final String[] encryptedStrings;
   /**
    * Maps thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher is stateful
    * and is not shared between threads.
    */
   private static final Map threadCiphers;

   static {
      try {
         threadCiphers = new HashMap<>(13);
         long staticKey = key ^ (0x4838ce9847a8ec46L ^ 0x4838c4922c4bbe49L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are laid out big-endian: byte i is the long shifted left by 8*i and then
         // right by 56, so byte 1 keeps bits 55..48.
         keyBytes[0] = (byte)(staticKey >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(staticKey << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[7];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = 24;
         int offset = -1;
         boolean lastBlob = false;

         // Each chunk is prefixed by its length; two blobs are read in turn.
         while(true) {
            ++offset;
            String chunk = blob.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char 0..255 to one byte, so the characters come back as the
            // exact ciphertext bytes.
            strings[count++] = unpackChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
               continue;
            }

            if (lastBlob) {
               break;
            }

            blob = "";
            blobLength = "".length();
            chunkLength = 16;
            offset = -1;
            lastBlob = true;
         }

         encryptedStrings = strings;
         decryptedStrings = new String[7];
      } catch (Throwable thrown) {
         // rethrowUnchecked throws the original Throwable unwrapped; the throw keyword only
         // satisfies the compiler.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Links a MutableCallSite of the requested type (int, long)String. bootstrapString is prebound
    * with lookup, site and name, the trailing arguments are collected into Object[], and
    * explicitCastArguments turns the Object return into String, so the first invocation decrypts
    * and relinks.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("" + name + "" + type.toString(), e);
      }

      return site;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   // Decrypts one string by index, keeping the cipher objects per thread.
   private static String decryptString(int id, long siteKey) {
      try {
         // The id, the low 15 bits of siteKey and a constant are XORed into the slot index; a
         // result outside 0..6 throws ArrayIndexOutOfBoundsException.
         int index = id ^ (int)(siteKey & 0x7FFFL) ^ 16399;
         // There is no lock here; two threads can both find the slot empty, and both decrypt and
         // store the string.
         if (decryptedStrings[index] == null) {
            Object[] ciphers;

            try {
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[])threadCiphers.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(siteKey >>> 56);

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)(siteKey << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = unpackChars(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * T is inferred as an unchecked type at each call site, so checked exceptions pass through
    * without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Turns modified UTF-8 style bytes back into characters.
   private static String unpackChars(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];

      int value;
      for(int i = 0; i < chars.length; ++i) {
         if ((value = bytes[i] & 255) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char c = (char)((value & 31) << 6 | bytes[++i] & 63);
            chars[count++] = c;
         } else if (i < chars.length - 2) {
            char c = (char)((value & 15) << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
            chars[count++] = c;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Signature of bootstrapString, which bootstrap looks up.
    */
   private static MethodType bootstrapStringType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Type of every string call site: two key parts in, String out.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cached in cell 1. A lookup failure is stored as a LinkageError, so every later call rethrows
    * that same error instead of retrying.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AttributeModifier.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Same caching scheme as bootstrapHandle, in cell 3.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(AttributeModifier.class, "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Signature of bootstrap, used to find it for linkedString.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   // Resolves the string call site kept in the given cell.
   private static String linkedString(int cell, int id, long siteKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(cell, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String type, which the cast to String supplies.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Each helper uses its own cell (0, 2 and 4..8), so each text links independently; cells 1 and
    * 3 hold method handles.
    */
   private static String nameCheckMessage(int id, long siteKey) {
      return linkedString(0, id, siteKey);
   }

   private static String levelCheckMessage(int id, long siteKey) {
      return linkedString(2, id, siteKey);
   }

   private static String weightPrefix(int id, long siteKey) {
      return linkedString(4, id, siteKey);
   }

   private static String levelPrefix(int id, long siteKey) {
      return linkedString(5, id, siteKey);
   }

   private static String namePrefix(int id, long siteKey) {
      return linkedString(6, id, siteKey);
   }

   private static String uuidPrefix(int id, long siteKey) {
      return linkedString(7, id, siteKey);
   }

   private static String activePrefix(int id, long siteKey) {
      return linkedString(8, id, siteKey);
   }

   private static final class CallSiteLinkage {
      /**
       * Nine slots, one for each cell index used above.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet means the first stored result wins; a thread that loses the race drops its
       * own result and returns the winner's.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, not only the first.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the requested MethodType, and the new site's target must match it exactly.
       * Errors pass through unchanged; anything else is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * The bootstrap needs at least two parameters with a Lookup first; its result is converted
       * through an identity handle for the Class given in arguments[2].
       */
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

      /**
       * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError and anything else to IncompatibleClassChangeError, with the original
       * cause, or the exception itself, attached.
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
       * Same unchecked rethrow as rethrowUnchecked, used when invoking a linked site.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
