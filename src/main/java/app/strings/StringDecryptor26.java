/*
 * Decrypts DES-encrypted string constants on demand and uses them, together with two item tables,
 * to register item stacks with pattern-and-key arrays. The static initializer derives a DES key
 * from key, decrypts a chunked data string into encryptedStrings and sizes the decryptedStrings
 * cache. emitCalls registers one entry per item in the table rows below the first, then a bow
 * entry and an arrow entry; the bow's three pattern strings come from decryptSite0 to
 * decryptSite2. Each of those sites is linked once through bootstrap; its first call reaches
 * bootstrapConstant, which decrypts through decryptString and rebinds the site to a constant.
 * CallSiteLinkage keeps the first lookup result or error for each cell, so every later call reuses
 * it.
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

public class StringDecryptor26 {
   /**
    * Lazily filled cache, indexed like encryptedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedStrings;
   private static boolean assertionsOff;
   /**
    * Second-stage ciphertexts produced by the static initializer; decryptString decrypts each one
    * again with a key taken from its caller's seed.
    */
   private static final String[] encryptedStrings;
   /**
    * Row 0 holds the materials, one per column; each later row holds the items registered for
    * those materials, column by column.
    */
   private Object[][] constantTable;
   /**
    * Pattern strings for emitCalls, indexed by constantTable row minus one, so it needs one row
    * for each item row.
    */
   private String[][] separatorTable;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so a thread
    * reuses its own Cipher between init and doFinal.
    */
   private static final Map threadCiphers;
   /**
    * Base value from which each seed and key in this class is made by XOR with a constant.
    */
   private static final long key;

   static {
      key = Bootstrap3.forClass(0xb74ad49bc3cb8800L, 0x4dacdd120cbb5686L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x0000e4979d8f76ffL);

      try {
         threadCiphers = new HashMap<>(13);
         // DES keys are 8 bytes; the key bits are spread big-endian below, so 0x0102030405060708
         // gives bytes 01 through 08.
         long keyBits = key ^ 0x00002f81cee603fcL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keyBits >>> 56);

         // Remaining key bytes come from the key bits, high byte first
         for (int position = 1; position < 8; ++position) {
            // Shifting left by position*8 and then right by 56 isolates byte number position,
            // counting from the top.
            keyBytes[position] = (byte) (int) (keyBits << position * 8
                  >>> 56);
            if (assertionsOff) {
               throw null;
            }
         }

         // The IV is eight zero bytes, the same IV that decryptString uses.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[3];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 16;
         // Starts at -1 because the loop increments offset before each read, which also steps past
         // each length char.
         int offset = -1;

         // Each chunk is followed by a char giving the length of the next one
         while (true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            if (assertionsOff) {
               throw null;
            }
            // Characters are turned into bytes one to one through ISO-8859-1, and the plaintext is
            // read as modified UTF-8; the result is interned.
            String decrypted = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
               throw null;
            }
            strings[count++] = decrypted;
            // offset now points at the length char of the next chunk; the loop ends once it
            // reaches or passes the end of the data.
            if ((offset += chunkLength) >= length) {
               break;
            }
            chunkLength = data.charAt(offset);
            if (assertionsOff) {
               throw null;
            }
         }

         encryptedStrings = strings;
         decryptedStrings = new String[3];
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs on the first call through a linked site: arguments holds the boxed id and seed. The site
    * is then retargeted to a constant handle that ignores its int and long arguments, so later
    * calls return the same String without decrypting.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString((Integer) arguments[0], (Long) arguments[1]);
      site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[]{int.class, long.class}));
      return value;
   }

   /**
    * Registers every table item with its row's pattern, '#' as stick and 'X' as its column's
    * material, then the bow and the arrow. With the tables set in the constructor there is one
    * item row, so five entries use separatorTable[0], followed by the bow (count 1) and the arrow
    * (count 4).
    */
   public void emitCalls(ActionRegistry registry) {
      long seed = key ^ 0x00004b54a20561c1L;
      int column = 0;

      int row;
      while (column < this.constantTable[0].length) {
         Object material = this.constantTable[0][column];
         row = 0;

         while (row < this.constantTable.length - 1) {
            Item item = (Item) this.constantTable[row + 1][column];
            ItemStack stack = new ItemStack(item);
            registry.register(stack, new Object[]{this.separatorTable[row], '#', Items.stick, 'X', material});
            ++row;
            if (assertionsOff) {
               throw null;
            }
         }

         ++column;
         if (assertionsOff) {
            throw null;
         }
      }

      ItemStack bowStack = new ItemStack(Items.bow, 1);
      // Each pattern line is fetched through its own linked call site; the id and the XOR-masked
      // seed select the slot and key in decryptString.
      registry.register(bowStack, new Object[]{decryptSite0(21399, 0x12500bc17a5173e9L ^ seed), decryptSite1(28571, 0x78c548a273a7cfe4L ^ seed), decryptSite2(32426, 0x56130ffed6205ed7L ^ seed), 'X', Items.string, '#', Items.stick});
      ItemStack arrowStack = new ItemStack(Items.arrow, 4);
      registry.register(arrowStack, new Object[]{"", "#", "", 'Y', Items.feather, 'X', Items.flint, '#', Items.stick});
   }

   /**
    * Resolves a string by slot index and caches it. The index is id XOR the low 15 bits of seed
    * XOR 22893, and all 64 bits of seed form the DES key, big-endian. Later calls for the same
    * index return the cached value with no cipher work. Any failure is rethrown unchanged through
    * rethrow.
    */
   private static String decryptString(int id, long seed) {
      try {
         int index = id ^ (int) (seed & 0x7fffL) ^ 22893;
         if (decryptedStrings[index] == null) {
            Object[] ciphers;
            cached: {
               // Cipher, key factory and IV are kept per thread id
               try {
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  // On the first call from a thread, its cipher set is built and stored so later
                  // calls from that thread find it in the map.
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(
                     new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte) (int) (seed << position * 8 >>> 56);
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decodeModifiedUtf8(((Cipher) ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a MutableCallSite of the requested type whose target is bootstrapConstant with lookup,
    * site and name bound in front. The call's own arguments are collected into an Object[], and
    * explicitCastArguments boxes the int and long and casts the Object result to String to fit
    * type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         MethodHandle target = MethodHandles.insertArguments(handle, 0, leading);
         target = MethodHandles.explicitCastArguments(target, type);
         site.setTarget(target);
      } catch (Exception exception) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), exception);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   public StringDecryptor26() {
      // One pattern row to match the single item row in constantTable.
      this.separatorTable = new String[][]{{"", "", "#"}};
      this.constantTable = new Object[][]{{Blocks.planks, Blocks.cobblestone, Items.ironIngot, Items.diamond, Items.goldIngot}, {Items.woodenSword, Items.stoneSword, Items.ironSword, Items.diamondSword, Items.goldenSword}};
   }

   /**
    * Decodes modified UTF-8 without checks on the continuation bytes. Bytes below 0xC0 map
    * straight to a char; a lead byte from 0xC0 to 0xDF uses 5 bits plus 6 from the next byte, so
    * C3 A9 gives 0xE9. A higher lead byte takes 4 bits plus two 6-bit bytes, so E2 82 AC gives
    * 0x20AC. When fewer than two bytes follow it, the lead byte is skipped.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // The output can never hold more chars than there are input bytes, so the length of bytes is
      // enough space.
      char[] chars = new char[length];
      int position = 0;

      int value;
      while (position < length) {
         if ((value = bytes[position] & 255) < 192) {
            chars[count++] = (char) value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < 224) {
            char decoded = (char) (value & 31);
            decoded = (char) (decoded << 6);
            ++position;
            decoded = (char) (decoded | (char) (bytes[position] & 63));
            chars[count++] = decoded;
            if (assertionsOff) {
               throw null;
            }
         } else if (position < length - 2) {
            char decoded = (char) (value & 15);
            decoded = (char) (decoded << 12);
            ++position;
            decoded = (char) (decoded | (char) (bytes[position] & 63) << 6);
            ++position;
            decoded = (char) (decoded | (char) (bytes[position] & 63));
            chars[count++] = decoded;
         }

         ++position;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast to T lets a checked Throwable pass through without being declared; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use by running the bootstrap handle with decryptType; a LinkageError is
    * stored and then rethrown by get on this call and on every later one.
    */
   private static String decryptSite0(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      String value = null;
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         value = (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      return value;
   }

   /**
    * Cell 1 holds a handle to a static method of this class whose type matches bootstrapType, the
    * shape that bootstrap has; a failed lookup is turned into a LinkageError and stored in place
    * of the handle.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor26.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Same linkage as decryptSite0, using cell 2.
    */
   private static String decryptSite1(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      String value = null;
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         value = (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      return value;
   }

   /**
    * Same linkage as decryptSite0, using cell 3.
    */
   private static String decryptSite2(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      String value = null;
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         value = (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      return value;
   }

   /**
    * Cell 4 holds a handle whose type matches bootstrapConstantType, the shape of
    * bootstrapConstant; bootstrap collects arguments into its trailing Object[] parameter.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(StringDecryptor26.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapConstantType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   private static final class CallSiteLinkage {
      /**
       * Five cells: 0, 2 and 3 for the three call sites, 1 for the bootstrap handle, 4 for the
       * constant bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only fills an empty cell, so when threads race the first result wins, and
         // each caller gets back whatever the cell holds.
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
       * arguments are lookup, name and the expected MethodType; the result must be a CallSite
       * whose target has exactly that type. Errors pass through unchanged, and any other throwable
       * is wrapped in BootstrapMethodError.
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
       * Accepts only a bootstrap with at least two parameters whose first is Lookup; its result is
       * passed through an identity handle for the class in arguments[2], which casts it to that
       * class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
               return identity.invoke(bootstrap.invokeWithArguments(arguments));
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
       * A LinkageError cause is returned as it is; otherwise the exception is mapped to the
       * matching error, with IncompatibleClassChangeError as the default, and its cause, or the
       * exception itself, is attached as the error's cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (!(thrown.getCause() instanceof LinkageError)) {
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
         } else {
            return (LinkageError) thrown.getCause();
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
