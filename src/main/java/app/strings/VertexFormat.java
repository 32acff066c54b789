/*
 * Describes a vertex layout as an ordered list of Slot6 elements, giving each element a start
 * offset taken from a running total of their weights and remembering where the UV, COLOR and
 * NORMAL elements begin. add appends an element and updates offsets, indices, head and tail
 * together, while clear and the constructors reset that shared state. Text for the log warning and
 * toString is not stored plainly: a static table is decrypted with DES at class load, and single
 * entries are decrypted on demand through lazily linked call sites, which return the cached string
 * directly after their first call. CallSiteLinkage keeps each linked handle, or the linkage error
 * it raised, in a shared cell so linking happens once.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VertexFormat {
   /**
    * Base seed that each method mixes with its own constant wherever a key or decrypt argument is
    * needed; it is declared before the static block, so it is already set when that block reads
    * it.
    */
   private static final long key = Bootstrap3.create( 0x94c1ce074efdb8acL ^ 0x5fb287f62484678eL,  0x2a62ce7205af88f2L ^ 0xa5992b99343a4dfcL, (MethodHandles.lookup()).lookupClass()).scale( 0x323bedd6c3eff96L ^ 0x323acc36902d9c9L);

   /**
    * Elements in insertion order; offsets holds each element's start offset at the same position,
    * so the two lists must always change together.
    */
   private final List elements = Lists.newArrayList();
   private final List offsets;
   /**
    * Sum of the weights of all added elements, which is also the start offset the next added
    * element receives.
    */
   private int totalLength;
   /**
    * Start offset of the COLOR element, or -1 when there is none, as hasHead checks.
    */
   private int head;
   /**
    * Start offsets of UV elements, placed at each element's level.
    */
   private List indices;
   /**
    * Start offset of the NORMAL element, or -1 when there is none, as hasTail checks.
    */
   private int tail;
   private static final Logger logger;
   /**
    * Cipher, key factory and IV for each thread, keyed by thread id, so decrypt reuses them
    * instead of requesting new instances on every call.
    */
   private static final Map threadCiphers = new HashMap(175801197 ^ 175801184);
   /**
    * Encrypted entries produced by the static block; an entry's index matches its slot in
    * decodedStrings.
    */
   private static final String[] strings;
   /**
    * Lazily filled plaintext cache; a null slot means decrypt has not yet decoded that entry.
    */
   private static final String[] decodedStrings;

   // Decrypts the packed string table once; each chunk is prefixed by the length of the next one.
   static {
      try {
         // The static block derives its own DES key from the base seed, separate from the keys
         // passed to decrypt.
         long seed = key ^ (0x81b43f833bcee40L ^ 0x81b63dd489e3279L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1560520534 ^ -1560520536;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[271558705 ^ 271558713];
         // Each key byte takes a different slice of the seed by shifting it left and then right by
         // fixed amounts; the first byte needs only the right shift.
         keyBytes[-521892516 ^ -521892516] = (byte)(seed >>> (2129815418 ^ 2129815362));
         for (int i = 1817343481 ^ 1817343480; i < (-1189524421 ^ -1189524429); i++) {
            keyBytes[i] = (byte)(seed << i * (-827594437 ^ -827594445) >>> (-1224891373 ^ -1224891349));
         }

         // The IV is a freshly allocated byte array, so every chunk is processed with the same IV.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[168883478 ^ 168883486]));
         String[] decrypted = new String[535600525 ^ 535600526];
         int count = -909452333 ^ -909452333;
         String packed = "";
         int length = ""
            .length();
         int chunkLength = -42898934 ^ -42898782;
         int position = -993507017 ^ 993507016;

         // Each pass skips the length character, decrypts the chunk after it, interns the decoded
         // text, then reads the next chunk's length from the character that follows the chunk; the
         // loop ends once the position reaches the end of the packed text.
         while (true) {
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            decrypted[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((position += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(position);
         }

         strings = decrypted;
         decodedStrings = new String[936622632 ^ 936622635];
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         // rethrow lets a checked exception leave the initializer unwrapped.
         throw rethrow(thrown);
      }
   }

   public int getHead() {
      return this.head;
   }

   private static Object bootstrap(
      MethodHandles.Lookup lookup,
      MutableCallSite site,
      String byteString,
      Object[] parameters
   ) {
      // Runs on the first call through a site: the call's int and long arguments select and unlock
      // the entry to decode.
      String decodedString = decrypt(
         (Integer)parameters[1709902378 ^ 1709902378], (Long)parameters[-1766280479 ^ -1766280478]
      );
      MethodHandle result = MethodHandles.constant(String.class, decodedString);
      Class[] parameterTypes = new Class[2041734133 ^ 2041734135];
      parameterTypes[-1527969125 ^ -1527969125] = int.class;
      parameterTypes[54096400 ^ 54096401] = long.class;
      // Dropping the int and long parameters keeps the site's type, so callers still pass offset
      // and key, but the new target ignores them and returns the decoded string.
      result = MethodHandles.dropArguments(result, 2027331415 ^ 2027331415, parameterTypes);
      // After retargeting, later calls through this site skip decryption entirely; this first call
      // still returns the string itself.
      site.setTarget(result);
      return decodedString;
   }

   public boolean hasIndex(int number) {
      return this.indices.size() - (-1315585394 ^ -1315585393) >= number;
   }

   public boolean hasTail() {
      return this.tail >= 0;
   }

   public void add(Slot6 slot) {
      // Local seed that feeds the decrypt arguments for the warning text.
      long seed = key ^ (0x513a3ea454fb439eL ^ 0x513a723016609514L);
      // A slot is appended unless it is flagged while a flagged element already exists, so add
      // never admits a second flagged element.
      if (!slot.isFlagged() || !this.allValid()) {
         this.elements.add(slot);
         // The recorded offset is the total before this slot's weight is added: weights 12 then 4
         // give offsets 0 and 12 and a total of 16.
         this.offsets.add(this.totalLength);
         // The slot's count is set to the same start offset, so the mode cases below read that
         // offset back from the slot.
         slot.setCount(this.totalLength);
         this.totalLength = this.totalLength + slot.computeWeight();
         switch (slot.getMode()) {
            case UV:
               // List.add(int, ...) inserts at the slot's level and shifts later entries; a level
               // above the current size throws IndexOutOfBoundsException.
               this.indices.add(slot.getLevel(), slot.getCount());
               break;
            case COLOR:
               this.head = slot.getCount();
               break;
            case NORMAL:
               // NORMAL falls through into default, which returns; every other mode also returns
               // with no extra bookkeeping.
               this.tail = slot.getCount();
            default:
               return;
         }
      } else {
         // A rejected slot is only logged; lists, offsets and totals stay unchanged.
         logger.warn(
            decryptString(-1146788502 ^ -1146811981, 0x1ad96475cd395a37L ^ 0x7db1395481870816L ^ seed)
         );
      }
   }

   public boolean hasHead() {
      return this.head >= 0;
   }

   // Decrypts one string on demand, caching the cipher objects per thread and the result per index.
   private static String decrypt(int offset, long key) {
      try {
         // The cache index mixes the offset with the low bits of the key and a fixed constant, so
         // the same pair always maps to the same entry.
         int magic = offset ^ (int)(key & (0x28aaa39eadb08835L ^ 0x28aaa39eadb0f7caL)) ^ (315874479 ^ 315853078);
         if (decodedStrings[magic] == null) {
            Object[] parts;
            try {
               // The cipher objects are kept per thread because a Cipher holds state between init
               // and doFinal.
               Long threadId = Thread.currentThread().getId();
               parts = (Object[])threadCiphers.get(threadId);
               if (parts == null) {
                  parts = new Object[-1527333791 ^ -1527333790];
                  parts[-452654642 ^ -452654642] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  parts[-53737630 ^ -53737631] = SecretKeyFactory.getInstance("DES");
                  parts[-998878786 ^ -998878788] = new IvParameterSpec(
                     new byte[306986839 ^ 306986847]
                  );
                  threadCiphers.put(threadId, parts);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Key bytes come from the key argument by the same shifts the static block applies to
            // its seed.
            byte[] keyBytes = new byte[39904890 ^ 39904882];
            keyBytes[-1649685315 ^ -1649685315] = (byte)(key >>> (153089220 ^ 153089276));
            for (int i = -1427882248 ^ -1427882247; i < (-61488527 ^ -61488519); i++) {
               keyBytes[i] = (byte)(key << i * (270332950 ^ 270332958) >>> (-529471640 ^ -529471664));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory factory = (SecretKeyFactory)parts[-235359643 ^ -235359644];
            SecretKey secretKey = factory.generateSecret(keySpec);
            Cipher encryptCipher = (Cipher)parts[854982257 ^ 854982257];
            encryptCipher.init(649120517 ^ 649120519, secretKey, (IvParameterSpec)parts[25049598 ^ 25049596]);
            byte[] encryptedBytes = strings[magic].getBytes("ISO-8859-1");
            byte[] decoded = encryptCipher.doFinal(encryptedBytes);
            // Later calls for this index return the cached text without decrypting again.
            decodedStrings[magic] = decodeBytes(decoded);
         }

         return decodedStrings[magic];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public int getIndex(int level) {
      return (Integer)this.indices.get(level);
   }

   public VertexFormat(VertexFormat format) {
      // this() first sets up empty lists and -1 for head and tail.
      this();

      for (int i = 474535655 ^ 474535655; i < format.size(); i++) {
         // Each element goes through add, so offsets, indices, head and tail are rebuilt; the same
         // Slot6 objects are shared with the source and have their counts set again.
         this.add(format.getElement(i));
      }

      // The total is then copied from the source, replacing the sum that add computed.
      this.totalLength = format.getTotalLength();
   }

   public int getTotalLength() {
      return this.totalLength;
   }

   public int getTail() {
      return this.tail;
   }

   /**
    * Returns the format to the state of a new instance: empty lists, zero total, and -1 for head
    * and tail.
    */
   public void clear() {
      this.elements.clear();
      this.offsets.clear();
      this.head = -1;
      this.indices.clear();
      this.tail = -1;
      this.totalLength = 0;
   }

   @Override
   public int hashCode() {
      // Combines the same three fields that equals compares, so equal formats get equal hash
      // codes; head, tail and indices are left out of both.
      return (1754287265 ^ 1754287294) * ((-806899352 ^ -806899337) * this.elements.hashCode() + this.offsets.hashCode())
         + this.totalLength;
   }

   public VertexFormat() {
      this.indices = Lists.newArrayList();
      this.totalLength = 0;
      this.head = -1 ^ 0;
      this.tail = -1 ^ 0;
      this.offsets = Lists.newArrayList();
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with a target that runs the string bootstrap, which then replaces that
      // target with a constant.
      MutableCallSite result = new MutableCallSite(type);
      try {
         MethodHandle bootstrapStringHandle = bootstrapStringHandle();
         // The collector packs however many arguments the site's type has into one Object[].
         bootstrapStringHandle = bootstrapStringHandle.asCollector(Object[].class, type.parameterCount());
         Object[] bootstrapStringParams = new Object[-1466920725 ^ -1466920728];
         bootstrapStringParams[-2003204439 ^ -2003204439] = lookup;
         bootstrapStringParams[-314990970 ^ -314990971] = result;
         bootstrapStringParams[2044139441 ^ 2044139443] = name;
         // Binding lookup, this site and the name in front leaves only the collected argument
         // array open, matching bootstrapStringType.
         MethodHandle filledBootstrapString = MethodHandles.insertArguments(
            bootstrapStringHandle, 1381920047 ^ 1381920047, bootstrapStringParams
         );
         // explicitCastArguments adapts the handle's Object return and argument types to the exact
         // type the call site was created with.
         filledBootstrapString = MethodHandles.explicitCastArguments(filledBootstrapString, type);
         result.setTarget(filledBootstrapString);
      } catch (Exception e) {
         // Any lookup or adaptation failure is wrapped together with the name and type.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this != obj) {
         if (obj != null && this.getClass() == obj.getClass()) {
            VertexFormat other = (VertexFormat)obj;
            if (this.totalLength != other.totalLength) {
               return false;
            } else {
               // Lists compare element by element in order, so the same elements added in a
               // different order make the formats unequal.
               return !this.elements.equals(other.elements) ? false : this.offsets.equals(other.offsets);
            }
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public int size() {
      return this.elements.size();
   }

   public List getElements() {
      return this.elements;
   }

   public Slot6 getElement(int index) {
      return (Slot6)this.elements.get(index);
   }

   private static String decodeBytes(byte[] value) {
      // The output can never be longer than the input, since each character consumes at least one
      // byte.
      char[] chars = new char[value.length];
      int currentChar = 280851239 ^ 280851239;
      int i = 608638792 ^ 608638792;

      while (i < chars.length) {
         // The lead byte is masked to an unsigned value, and its range decides how many following
         // bytes are merged into one character.
         int characterValue = (-333536592 ^ -333536689) & value[i];
         if (characterValue < (-1500037202 ^ -1500037266)) {
            chars[currentChar++] = (char)characterValue;
         } else if (characterValue < (951669759 ^ 951669535)) {
            // The lead's low bits form the high part of the character and the next byte supplies
            // the rest.
            char v = (char)((char)(characterValue & (378381641 ^ 378381654)) << (-204839022 ^ -204839020));
            i++;
            chars[currentChar++] = (char)(v | (char)(value[i] & (1765390733 ^ 1765390770)));
         } else if (i < value.length - (-568215204 ^ -568215202)) {
            char v = (char)((char)(characterValue & (-1718578849 ^ -1718578864)) << (384181379 ^ 384181391));
            i++;
            char next = (char)(v | (char)(value[i] & (841294103 ^ 841294120)) << (1060041035 ^ 1060041037));
            i++;
            char next1 = (char)(next | (char)(value[i] & (1058639799 ^ 1058639752)));
            chars[currentChar++] = next1;
         }

         i++;
      }

      // Only the characters actually written are kept, dropping the unused end of the array.
      return new String(chars, 261771024 ^ 261771024, currentChar);
   }

   /**
    * Returns true as soon as any element is flagged and false for an empty list.
    */
   private boolean allValid() {
      for (Object element : this.elements) {
         if (((Slot6)element).isFlagged()) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String toString() {
      long seed = key ^ (0x8889bbff81ed0420L ^ 0x8889af566dcf0e72L);
      // Builds a decrypted prefix, the element count and a decrypted separator, then appends each
      // element's text with a single space between neighbours.
      String result = decryptString2(1186889490 ^ 1186884581, 0xe67a9100a5d1f0abL ^ 0x96e0797e7652867eL ^ seed)
         + this.elements.size()
         + decryptString3(1284254572 ^ 1284264426, 0x4b3ab9ca6bb84f95L ^ 0x1c8de8cb4dde5732L ^ seed);

      for (int i = 99874503 ^ 99874503; i < this.elements.size(); i++) {
         result = result + this.elements.get(i).toString();

         if (i != this.elements.size() - (2062157920 ^ 2062157921)) {
            result = result + " ";
         }
      }

      return result;
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause; the
    * RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private static String decryptString(int offset, long key) {
      // Cell 0 holds this method's linked call site; the first caller links it, or stores the
      // LinkageError so every later call rethrows that same error.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               0, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly the (int, long) to String type that decryptType gave the
         // site.
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(offset, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.passThrow(thrown);
      }
   }

   private static MethodHandle bootstrapCallSiteHandle() {
      // Cell 1 caches the handle to the call-site bootstrap shared by all three decryptString
      // methods; reflective failures become linkage errors through failure.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               1,
               MethodHandles.lookup().findStatic(VertexFormat.class, "", bootstrapCallSiteType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(
               1, null, CallSiteLinkage.failure(error)
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapCallSiteType() {
      return MethodType.methodType(
         CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}
      );
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   private static String decryptString2(int offset, long key) {
      // Same linking as decryptString but in cell 2, so this caller has its own call site and its
      // own cached string.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               2, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(offset, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.passThrow(thrown);
      }
   }

   private static String decryptString3(int offset, long key) {
      // Same linking again in cell 3, giving the second toString piece its own call site.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               3, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(offset, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.passThrow(thrown);
      }
   }

   private static MethodHandle bootstrapStringHandle() {
      // Cell 4 caches the handle to the string bootstrap that the call-site bootstrap binds
      // arguments into.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               4,
               MethodHandles.lookup().findStatic(VertexFormat.class, "", bootstrapStringType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(
               4, null, CallSiteLinkage.failure(error)
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapStringType() {
      return MethodType.methodType(
         Object.class,
         new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}
      );
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking it, one instance per
    * cell.
    */
   private static final class CallSiteLinkage {
      /**
       * One cell per linked item, indexed 0 to 4 by the methods above.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first writer win; a losing thread gets back the stored
         // result, so all threads see one outcome per cell.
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

      static Object site(MethodHandle bootstrap, Object... parameters) {
         try {
            Object value = bootstrap.invokeWithArguments(parameters);
            if (value instanceof CallSite) {
               // parameters[2] is the requested MethodType (after lookup and name), and the
               // returned site's target must match it exactly.
               if (!((CallSite)value).getTarget().type().equals(parameters[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return value;
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... parameters) {
         try {
            // The bootstrap must take a Lookup first and at least two parameters; its result is
            // then cast through an identity handle for the class in parameters[2].
            if (bootstrap.type().parameterCount() >= 2
               && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object value = bootstrap.invokeWithArguments(parameters);
               MethodHandle identity = MethodHandles.identity((Class)parameters[2]);
               value = identity.invoke(value);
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

      static LinkageError failure(ReflectiveOperationException cause) {
         // A LinkageError already wrapped in the reflective exception is returned as it is;
         // otherwise the exception type picks the matching error, with
         // IncompatibleClassChangeError as the fallback.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               result = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(cause.getMessage());
            }

            ((LinkageError)result).initCause(cause.getCause() == null ? cause : cause.getCause());
            return (LinkageError)result;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the decryptString methods when
       * invoking a linked site fails.
       */
      static <T extends Throwable> RuntimeException passThrow(Throwable value) throws T {
         throw (T)value;
      }
   }
}
