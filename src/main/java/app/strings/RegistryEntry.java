/*
 * Defines a Unit with a grid position (rank, sortOrder), an icon ItemStack, an optional parent and
 * a hidden flag. Each constructor widens the shared Achievements bounds to cover its position. It
 * builds its message and description from fixed text fetched by index plus the key. register() and
 * enable() go through registerEntry() and enableRegistration(), so registration also appends the
 * entry to Achievements.entries. The fixed text comes from a table of DES-encrypted strings: the
 * static initializer decrypts the table into per-entry ciphertexts, and linkString0 to linkString2
 * reach it through method-handle call sites. Each call site decrypts its string on first use and
 * then relinks to a constant.
 */
package app.strings;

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

public class RegistryEntry extends Unit {
   /**
    * Compared against Achievements.boundLeft and boundRight when the entry is built.
    */
   public final int rank;
   /**
    * Compared against Achievements.boundTop and boundBottom when the entry is built.
    */
   public final int sortOrder;
   private final String description;
   public final RegistryEntry parent;
   public final ItemStack settings;
   /**
    * False until hide() is called; derive() chooses the chat style from it.
    */
   private boolean hidden;
   /**
    * Filled by the static initializer; each slot is still DES ciphertext, carried as ISO-8859-1
    * characters, for decryptString2 to decrypt.
    */
   private static final String[] encryptedStrings;
   /**
    * Same length as encryptedStrings; a slot stays null until decryptString2 first decrypts that
    * index.
    */
   private static final String[] decryptedCache;
   /**
    * Every key passed to linkString0 to linkString2 is this value XORed with constants, and the
    * static initializer derives its DES key from it the same way.
    */
   private static final long seed = Bootstrap3.create(
      0xddac5055e24e65aeL,
      0x21291dcf55c4f401L,
      MethodHandles.lookup().lookupClass()
   ).scale(0x7a3e5ea471daL);
   /**
    * Keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an IvParameterSpec, so
    * a thread reuses its own Cipher objects across decryptions.
    */
   private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);
   /**
    * Optional; getDisplayName applies it only when Flags.mode() returns 0.
    */
   private Translator translator;

   /**
    * The message is a ChatMessage with no arguments, made of a fetched prefix plus key. The
    * description wraps key between a fetched prefix and suffix.
    */
   public RegistryEntry(String name, String key, int rank, int sortOrder, ItemStack settings, RegistryEntry parent) {
      super(name, new ChatMessage(linkString0(16265, seed ^ 0x1eb1e3ce7d17L ^ 0x47a753de35c9876dL) + key, new Object[0]));
      this.settings = settings;
      this.description = linkString1(15799, seed ^ 0x1eb1e3ce7d17L ^ 0x7a33050c99c70552L)
         + key
         + linkString2(7541, seed ^ 0x1eb1e3ce7d17L ^ 0x2575840879242593L);
      this.rank = rank;
      this.sortOrder = sortOrder;
      // Each bound only moves outward. For example, with boundLeft 0 and boundRight 3, a rank of
      // -2 lowers boundLeft to -2, and a rank of 5 raises boundRight to 5. The final bounds
      // therefore do not depend on the order in which entries are built.
      if (rank < Achievements.boundLeft) {
         Achievements.boundLeft = rank;
      }

      if (sortOrder < Achievements.boundTop) {
         Achievements.boundTop = sortOrder;
      }

      if (rank > Achievements.boundRight) {
         Achievements.boundRight = rank;
      }

      if (sortOrder > Achievements.boundBottom) {
         Achievements.boundBottom = sortOrder;
      }

      this.parent = parent;
   }

   /**
    * Wraps the block in a new ItemStack and defers to the main constructor.
    */
   public RegistryEntry(String name, String key, int rank, int sortOrder, Block block, RegistryEntry parent) {
      this(name, key, rank, sortOrder, new ItemStack(block), parent);
   }

   /**
    * Wraps the item in a new ItemStack and defers to the main constructor.
    */
   public RegistryEntry(String name, String key, int rank, int sortOrder, Item item, RegistryEntry parent) {
      this(name, key, rank, sortOrder, new ItemStack(item), parent);
   }

   /**
    * Returns this so it can be chained after construction; nothing in this class clears the flag
    * again.
    */
   public RegistryEntry hide() {
      this.hidden = true;
      return this;
   }

   @Override
   public Unit enable() {
      return this.enableRegistration();
   }

   @Override
   public Unit register() {
      return this.registerEntry();
   }

   public RegistryEntry enableRegistration() {
      super.enable();
      return this;
   }

   @Override
   public RegistryEntry withType(Class cls) {
      return (RegistryEntry)super.withType(cls);
   }

   public boolean isHidden() {
      return this.hidden;
   }

   @Override
   public Node derive() {
      Node stack = super.derive();
      stack.getAttributes().setStyle(this.isHidden() ? ChatFormat.HIDDEN_FORMAT : ChatFormat.VISIBLE_FORMAT);
      return stack;
   }

   public RegistryEntry setTranslator(Translator translator) {
      this.translator = translator;
      return this;
   }

   public String getDisplayName() {
      // The text is always localized first; the translator is then applied to that result only in
      // mode 0 with a translator set, and any other mode returns the localized text as is.
      int mode = Flags.mode();
      return mode == 0 && this.translator != null ? this.translator.translate(SessionFacade.localize(this.description)) : SessionFacade.localize(this.description);
   }

   @Override
   public boolean isPersistent() {
      return true;
   }

   public RegistryEntry registerEntry() {
      // Unit registration runs first, so if it throws, the entry is not added to
      // Achievements.entries.
      super.register();
      ((List) Achievements.entries).add(this);
      return this;
   }

   // Decrypts the outer layer of the string table; each entry is decrypted again on demand.
   static {
      try {
         // The same seed-derived value always yields the same key, so the table decrypts
         // identically on every start.
         long currentSeed = seed ^ 0x1d1934af4758L;
         Cipher staticCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is the value of Cipher.DECRYPT_MODE.
         int decryptMode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is the long's eight bytes, most significant first: byte i is taken by shifting
         // left i*8 bits and keeping the top 8. For 0x0102030405060708 this gives 01 02 03 04 05
         // 06 07 08.
         keyBytes[0] = (byte)(currentSeed >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(
               currentSeed << i * 8 >>> 56
            );
         }

         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
         staticCipher.init(decryptMode, secretKey, new IvParameterSpec(new byte[8]));
         // Three slots, matching decryptedCache.
         String[] ciphertexts = new String[3];
         int idx = 0;
         String payload = "";
         int payloadLength = payload.length();
         int chunkLength = 24;
         // Starts at -1 so the first offset++ lands on 0. After each chunk, the offset points at
         // that chunk's length character, and the next offset++ steps past it. A first chunk of 24
         // spans 0 to 23, the length sits at 24, and the next chunk starts at 25.
         int offset = -1;

         while (true) {
            offset++;
            String chunk = payload.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each character 0 to 255 to exactly one byte, so the characters come
            // back as the raw ciphertext bytes.
            byte[] decrypted = staticCipher.doFinal(chunk.getBytes("ISO-8859-1"));
            String decoded = decodeUtf(decrypted);
            ciphertexts[idx++] = decoded.intern();
            if ((offset += chunkLength) >= payloadLength) {
               break;
            }

            // the next chunk's length is stored as a character of the payload
            chunkLength = payload.charAt(offset);
         }

         // Assigned only after the whole payload is consumed, so both arrays are set together.
         encryptedStrings = ciphertexts;
         decryptedCache = new String[3];
      } catch (Throwable e) {
         // The original throwable propagates unwrapped. Apart from Errors, the JVM then reports it
         // as ExceptionInInitializerError and the class cannot be used.
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Maps the caller's index through the seed: computedIndex = index ^ (low 15 bits of
    * currentSeed) ^ 0x5865. With index 3 and low bits 0x5866, this gives 3 ^ 0x5866 ^ 0x5865 = 0.
    * The result must fall in 0 to 2 to address the arrays. The DES key comes from the full
    * currentSeed, so each string has its own key.
    */
   private static String decryptString2(int index, long currentSeed) {
      try {
         int computedIndex = index ^ (int)(currentSeed & 0x7fffL) ^ 0x5865;
         if (decryptedCache[computedIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            IvParameterSpec ivSpec;
            // The thread id picks this thread's Cipher objects; a thread without any gets a new
            // set, built once.
            Long threadId = Thread.currentThread().getId();
            Object[] threadCipher = threadCiphers.get(threadId);
            if (threadCipher == null) {
               try {
                  threadCipher = new Object[]{
                     Cipher.getInstance("DES/CBC/PKCS5Padding"),
                     SecretKeyFactory.getInstance("DES"),
                     new IvParameterSpec(new byte[8])
                  };
                  threadCiphers.put(threadId, threadCipher);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            cipher = (Cipher)threadCipher[0];
            keyFactory = (SecretKeyFactory)threadCipher[1];
            ivSpec    = (IvParameterSpec)threadCipher[2];
            byte[] keyBytes = new byte[8];
            // Same big-endian byte expansion as the static initializer, but applied to the
            // per-call seed.
            keyBytes[0] = (byte)(currentSeed >>> 56);

            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte)(
                  currentSeed << i * 8 >>> 56
               );
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            // Re-initialized on every decryption because the key changes with each string.
            cipher.init(2, secretKey, ivSpec);
            byte[] encrypted = encryptedStrings[computedIndex].getBytes("ISO-8859-1");
            byte[] decrypted = cipher.doFinal(encrypted);
            String result = decodeUtf(decrypted);
            decryptedCache[computedIndex] = result;
         }

         // Later calls for the same index return the cached result without touching the Cipher.
         return decryptedCache[computedIndex];
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   // Turns one-, two- and three-byte sequences back into characters.
   private static String decodeUtf(byte[] bytes) {
      // The output never holds more characters than there are bytes, so a char array of the byte
      // length is enough, and outIdx trims it.
      int outIdx = 0;
      int length = bytes.length;
      char[] result = new char[length];
      int i = 0;

      while (i < length) {
         int b = bytes[i] & 255;
         // Bytes below 192 become one character of the same value, including 0x80 to 0xBF.
         if (b < 192) {
            result[outIdx++] = (char)b;
         } else if (b < 224) {
            // Two-byte form: 5 bits from the lead byte and 6 from the next. For 0xC3 0xA9: (3 <<
            // 6) | 0x29 = 0xE9.
            char higher = (char)((char)(b & 31) << 6);
            i++;
            result[outIdx++] = (char)(higher | (char)(bytes[i] & 63));
         } else if (i < length - 2) {
            char higher = (char)((char)(b & 15) << 12);
            i++;
            char middle = (char)(higher | (char)(bytes[i] & 63) << 6);
            i++;
            result[outIdx++] = (char)(middle | (char)(bytes[i] & 63));
         }

         i++;
      }

      return new String(result, 0, outIdx);
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String methodName, Object[] args) {
      // Runs on a call site's first invocation. It swaps the site's target for a constant handle
      // that ignores the int and long, so later calls through that site return this same string
      // without decrypting.
      String returnVal = decryptString2((Integer) args[0], (Long) args[1]);
      MethodHandle target = MethodHandles.constant(String.class, returnVal);
      Class<?>[] paramTypes = new Class<?>[2];
      paramTypes[0] = int.class;
      paramTypes[1] = long.class;
      target = MethodHandles.dropArguments(target, 0, paramTypes);
      site.setTarget(target);
      return returnVal;
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
      // The initial target collects the call's arguments into an Object[] and prepends lookup,
      // site and name before bootstrapString. explicitCastArguments then adapts its Object result
      // to the String return type the site requires.
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = methodName;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + methodName + " : " + type.toString(), e);
      }
      return site;
   }

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
      // Type erasure leaves the cast to T unchecked, so checked exceptions escape undeclared. The
      // RuntimeException return type lets callers write throw rethrowUnchecked(e).
      throw (T) ex;
   }

   /**
    * Uses slot 0; each linkString method has its own slot and therefore its own call site and
    * cached string. A linking failure is stored in the slot, and linked.get() rethrows that same
    * error on every later call.
    */
   private static String linkString0(int idx, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
         } catch (LinkageError le) {
            linked = CallSiteLinkage.keep(0, null, le);
         }
      }
      try {
         // invokeExact needs the exact (int, long)String type, which the String cast supplies; the
         // site's type has already been checked against decryptStringType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(idx, key);
      } catch (Throwable e) {
         throw CallSiteLinkage.<RuntimeException>pass(e);
      }
   }

   /**
    * Uses slot 2 but otherwise works exactly like linkString0.
    */
   private static String linkString1(int idx, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
         } catch (LinkageError le) {
            linked = CallSiteLinkage.keep(2, null, le);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(idx, key);
      } catch (Throwable e) {
         throw CallSiteLinkage.<RuntimeException>pass(e);
      }
   }

   /**
    * Uses slot 3 but otherwise works exactly like linkString0.
    */
   private static String linkString2(int idx, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
         } catch (LinkageError le) {
            linked = CallSiteLinkage.keep(3, null, le);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(idx, key);
      } catch (Throwable e) {
         throw CallSiteLinkage.<RuntimeException>pass(e);
      }
   }

   /**
    * Slot 1 caches the bootstrap handle shared by all three linkString methods. A reflective
    * failure is turned into the matching LinkageError before it is cached.
    */
   private static MethodHandle bootstrapCallSiteHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RegistryEntry.class, "", bootstrapCallSiteType()), null);
         } catch (ReflectiveOperationException rfe) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(rfe));
         } catch (LinkageError le) {
            linked = CallSiteLinkage.keep(1, null, le);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapCallSiteType() {
      // Must match bootstrapCallSite's parameters exactly, or findStatic cannot resolve it.
      return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
   }

   private static MethodType decryptStringType() {
      // The signature of every string call site; CallSiteLinkage.site checks the linked target
      // against it.
      return MethodType.methodType(String.class, new Class[] { int.class, long.class });
   }

   /**
    * Slot 4 caches the handle that bootstrapCallSite binds into each new site.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(RegistryEntry.class, "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException rfe) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(rfe));
         } catch (LinkageError le) {
            linked = CallSiteLinkage.keep(4, null, le);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapStringType() {
      // Matches bootstrapString's parameters, with Object[] as the trailing collected arguments.
      return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
   }

   // Caches each linked call site or the error met while linking it.
   private static final class CallSiteLinkage {
      /**
       * Slots 0, 2 and 3 hold call sites; slots 1 and 4 hold method handles.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object site, LinkageError error) {
         this.value = site;
         this.error = error;
      }

      static CallSiteLinkage keep(int index, Object site, LinkageError e) {
         // compareAndSet stores only into an empty slot, and the method then returns whatever the
         // slot holds. Threads racing to link therefore all use the first stored value, even if it
         // is an error.
         cells.compareAndSet(index, null, new CallSiteLinkage(site, e));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target type
       * equals arguments[2], the requested type. Errors pass through unchanged; any other
       * throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object site = bootstrap.invokeWithArguments(arguments);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return site;
         } catch (Error ex) {
            throw ex;
         } catch (Throwable ex) {
            throw new BootstrapMethodError(ex);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error ex) {
            throw ex;
         } catch (Throwable ex) {
            throw new BootstrapMethodError(ex);
         }
      }

      /**
       * If the cause is already a LinkageError, it is reused. Otherwise the exception maps to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, falling back to
       * IncompatibleClassChangeError. The cause is set to the original cause, or to the exception
       * itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         LinkageError ex = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            ex = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            ex = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            ex = new NoSuchFieldError(thrown.getMessage());
         }
         ex.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
         return ex;
      }

      static <E extends Throwable> RuntimeException pass(Throwable thrown) throws E {
         // Works the same way as rethrowUnchecked: the throwable is rethrown unwrapped, and the
         // declared return type exists only for throw statements.
         throw (E)thrown;
      }
   }
}
