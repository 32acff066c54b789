/*
 * Resolver whose resolve builds a Response from two strings taken from a DES-encrypted table
 * through call sites that are linked once. The static block decrypts the packed table into
 * encryptedStrings; decryptString later decrypts one entry again with a key from the caller and
 * caches it in decodedStrings. decryptString0 and decryptString1 each link their own site through
 * bootstrapSite, whose first target is the handle from bootstrapDecryptHandle, looked up by
 * bootstrapDecrypt's signature; that first call decrypts and then relinks the site to return a
 * constant. Linkage keeps each linked site, handle or failure in one of four cells, so later calls
 * reuse the first result.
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

class StringDecryptor29 implements Resolver {
   /**
    * Lazily filled cache; a null slot means that entry has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Base key; the table key and the key arguments in resolve are each this value XORed with a
    * literal.
    */
   private static final long seed = Bootstrap3.of(0x9e7b642838875ed5L ^ 0xdbf9aa065fcb5aeL, 0x1652d30ed65bf056L ^ 0xd95d1611058d77fcL, MethodHandles.lookup().lookupClass()).scale(0xb04e81db5e3efa4bL ^ 0xb04eeeac66897d71L);
   // Cipher, key factory and IV per thread id
   private static final Map threadCiphers = new HashMap<>((int) ((long) 2007862472 ^ 2007862469));
   public static boolean assertionsDisabled;
   private static final String[] encryptedStrings;
   /**
    * Set by the constructor.
    */
   final LayerPipeline owner;

   static {
      try {
         // The table key is derived from seed through its own literal.
         long k = seed ^ (0x4b112f12c2987bb9L ^ 0x4b115f42c11b270bL);
         int mode = (int) ((long) -370863471 ^ -370863469);
         Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 473312828 ^ 473312820)];
         // The leading key byte comes from a right shift of the derived key.
         keyBytes[(int) ((long) -1126930691 ^ -1126930691)] = (byte) (int) (k >>> (int) ((long) -1973289627 ^ -1973289635));

         for (int k1 = (int) ((long) -491820278 ^ -491820277);
            k1 < (int) ((long) -103901193 ^ -103901185);
            k1++
         ) {
            // Each later byte shifts the key left by an amount that grows with k1, then back
            // right.
            keyBytes[k1] = (byte) (int) (k << k1 * (int) ((long) -398518661 ^ -398518669) >>> (int) ((long) 1578165987 ^ 1578165979));
            if (assertionsDisabled) {
               throw null;
            }
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         SecretKey key = keyFactory.generateSecret(spec);
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[(int) ((long) 1661509894 ^ 1661509902)]);
         // The table cipher runs in the given mode with this key and IV.
         cipherInstance.init(mode, key, ivSpec);
         String rawData = "";
         String[] encrypted = new String[(int) ((long) 245166036 ^ 245166038)];
         int index = (int) ((long) 1056976101 ^ 1056976101);
         int length = ""
            .length();
         // Length of the first chunk, which is not preceded by a length char.
         int chunkLength = (int) ((long) 771450542 ^ 771450510);
         // The increment at the top of the loop skips each length char, so i starts one step
         // before the first chunk.
         int i = (int) ((long) 1021363705 ^ -1021363706);

         // Each chunk after the first is prefixed by a char holding its length
         while (true) {
            i++;
            // The next chunkLength chars form one ciphertext chunk.
            String chunk = rawData.substring(i, i + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }
            // ISO-8859-1 turns each char back into exactly one ciphertext byte.
            byte[] cipherBytes = cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"));
            String decoded = bytesToString(cipherBytes);
            if (assertionsDisabled) {
               throw null;
            }
            // Interned so identical table entries share one instance.
            encrypted[index++] = decoded.intern();
            // Moves i past the chunk to the next length char; reaching the end of the data ends
            // the loop.
            if ((i += chunkLength) >= length) {
               break;
            }
            chunkLength = rawData.charAt(i);
            if (assertionsDisabled) {
               throw null;
            }
         }

         // The static field is assigned only after the whole table is built.
         encryptedStrings = encrypted;
         decodedStrings = new String[(int) ((long) -468382467 ^ -468382465)];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure is rethrown unchanged, so the class fails to initialise.
         throw rethrow(thrown);
      }
   }

   // Decrypts and caches the string at the slot derived from index and key
   private static String decryptString(int index, long key) {
      try {
         // The slot comes from the index XORed with the low bits of the key and a constant, so the
         // caller must pass the matching pair.
         int arrayIndex = index ^ (int) (key & (0xd7213f37a4ec40b2L ^ 0xd7213f37a4ec3f4dL)) ^ (int) ((long) -700450384 ^ -700466851);
         // Each slot is decrypted once; later calls return the cached string.
         if (decodedStrings[arrayIndex] == null) {
            Thread currentThread = Thread.currentThread();
            Object[] ciphers = null;

            try {
               // Cipher, key factory and IV are kept per thread, looked up by thread id.
               Long threadId = currentThread.getId();
               ciphers = (Object[]) threadCiphers.get(threadId);
               if (ciphers == null) {
                  // The set is built on this thread's first miss and stored for its later calls.
                  ciphers = new Object[(int) ((long) -2056408893 ^ -2056408896)];
                  ciphers[(int) ((long) 633389752 ^ 633389752)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int) ((long) -408208197 ^ -408208198)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int) ((long) -1334505992 ^ -1334505990)] = new IvParameterSpec(new byte[(int) ((long) -1992730240 ^ -1992730232)]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               // Algorithm or provider failures are wrapped as one unchecked exception.
               throw new RuntimeException("", e);
            }

            if (assertionsDisabled) {
               throw null;
            }

            // Key bytes from the key argument, using the same layout as in the static block.
            byte[] keyBytes = new byte[(int) ((long) -1043803859 ^ -1043803867)];
            keyBytes[(int) ((long) -1313240991 ^ -1313240991)] = (byte) (int) (key >>> (int) ((long) 2034935246 ^ 2034935286));

            for (int i = (int) ((long) -1874254408 ^ -1874254407);
               i < (int) ((long) -1842338517 ^ -1842338525);
               i++
            ) {
               keyBytes[i] = (byte) (int) (key << i * (int) ((long) 908830133 ^ 908830141) >>> (int) ((long) -1367354336 ^ -1367354344));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Key and cipher are set up again on every miss, because each slot has its own key.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) -1315639322 ^ -1315639321)]).generateSecret(spec);
            ((Cipher) ciphers[(int) ((long) -217268913 ^ -217268913)]).init((int) ((long) -885097770 ^ -885097772), secretKey, (IvParameterSpec) ciphers[(int) ((long) -1311368419 ^ -1311368417)]);
            byte[] bytes = encryptedStrings[arrayIndex].getBytes("ISO-8859-1");
            byte[] decryptedBytes = ((Cipher) ciphers[(int) ((long) -973927586 ^ -973927586)]).doFinal(bytes);
            // Stores the decoded string so the cipher runs only once per slot.
            decodedStrings[arrayIndex] = bytesToString(decryptedBytes);
         }

         return decodedStrings[arrayIndex];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes one-, two- and three-byte UTF-8 style sequences into chars
   private static String bytesToString(byte[] bytes) {
      // Counts the chars written; the result is trimmed to this count.
      int with = (int) ((long) -1820954662 ^ -1820954662);
      int byteLength = bytes.length;
      char[] characters = new char[byteLength];

      for (int i = (int) ((long) 458888311 ^ 458888311); i < byteLength; i++) {
         // Masking makes the byte unsigned; below the threshold it is a char by itself.
         int b = bytes[i] & (int) ((long) -1571241332 ^ -1571241357);
         if (b < (int) ((long) -1927417706 ^ -1927417770)) {
            characters[with++] = (char) b;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (b < (int) ((long) -236335319 ^ -236335159)) {
            // Two-byte lead: its low bits are the high part, and the next byte gives the low part.
            char ch = (char) ((char) (b & (int) ((long) 263640544 ^ 263640575)) << (int) ((long) 1625409743 ^ 1625409737));
            ch = (char) (ch | (char) (bytes[++i] & (int) ((long) 125978389 ^ 125978410)));
            characters[with++] = ch;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (i < byteLength - (int) ((long) 941110652 ^ 941110654)) {
            // Three-byte lead, decoded only when two bytes remain after it; otherwise the tail is
            // skipped.
            char ch = (char) ((char) (b & (int) ((long) -904812237 ^ -904812228)) << (int) ((long) -1325865469 ^ -1325865457));
            ch = (char) (ch | (char) (bytes[++i] & (int) ((long) -229111384 ^ -229111401)) << (int) ((long) -707682534 ^ -707682532));
            ch = (char) (ch | (char) (bytes[++i] & (int) ((long) 1149007844 ^ 1149007835)));
            characters[with++] = ch;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Uses only the chars actually written.
      return new String(characters, (int) ((long) -1835646338 ^ -1835646338), with);
   }

   @Override
   public Response resolve(ItemStack itemStack) {
      // The per-call key is derived from seed; both key arguments below are XORed with it.
      long k = seed ^ (0xbe86e28e3dc0ce4dL ^ 0xbe868e14670cba91L);
      // Each lookup goes through its own site, and the two sites resolve different table entries.
      String modId = decryptString0((int) ((long) 2087042386 ^ 2087049878), 0xf1b6a510f4ae5ac1L ^ 0x87994c03063f40a0L ^ k);
      String entityId = decryptString1((int) ((long) 1989149137 ^ 1989180012), 0x2dca762026c34a4dL ^ 0x67cc1b5e13b94c54L ^ k);
      // The two strings go into the Response in this order.
      return new Response(modId, entityId);
   }

   // First call of a site: decrypts the string and relinks the site to a constant
   private static Object bootstrapDecrypt(MethodHandles.Lookup methodLookup, MutableCallSite mutableCallSite, String methodName, Object[] parameters) {
      // The collected arguments are the site's int index followed by its long key.
      String decryptedValue = decryptString(((Integer) parameters[(int) ((long) -1374546713 ^ -1374546713)]).intValue(), ((Long) parameters[(int) ((long) 1927565913 ^ 1927565912)]).longValue());
      MethodHandle constantHandle = MethodHandles.constant(String.class, decryptedValue);
      // Dropping both parameters gives a constant target of the site's type, so later calls skip
      // decryption.
      mutableCallSite.setTarget(
         MethodHandles.dropArguments(
            constantHandle,
            (int) ((long) 1006030965 ^ 1006030965),
            new Class[]{int.class, long.class}
         )
      );
      // The first call returns the value directly; only later calls use the new target.
      return decryptedValue;
   }

   StringDecryptor29(LayerPipeline owner) {
      this.owner = owner;
   }

   private static CallSite bootstrapSite(MethodHandles.Lookup methodLookup, String methodName, MethodType type) {
      // A mutable site so bootstrapDecrypt can replace its target.
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // Handle with bootstrapDecrypt's signature, cached in cell 3.
         MethodHandle bootstrapDecryptImplementation = bootstrapDecryptHandle();
         MethodHandle collectedHandle = bootstrapDecryptImplementation.asCollector(Object[].class, type.parameterCount());
         // Lookup, site and name are bound in front, in the order the target declares them.
         Object[] bootstrapArgs = new Object[(int) ((long) -271933479 ^ -271933478)];
         bootstrapArgs[(int) ((long) -824396000 ^ -824396000)] = methodLookup;
         bootstrapArgs[(int) ((long) 314786853 ^ 314786852)] = callSite;
         bootstrapArgs[(int) ((long) 535831923 ^ 535831921)] = methodName;
         MethodHandle boundHandle = MethodHandles.insertArguments(collectedHandle, (int) ((long) -1733504806 ^ -1733504806), bootstrapArgs);
         // Adapts the bound handle to the site's (int, long) to String type.
         MethodHandle castHandle = MethodHandles.explicitCastArguments(boundHandle, type);
         callSite.setTarget(castHandle);
      } catch (Exception e) {
         // The message carries the site's name and type.
         throw new RuntimeException(
            "" + " : " + methodName + " : " + type.toString(),
            e
         );
      }

      if (assertionsDisabled) {
         throw null;
      }

      return callSite;
   }

   // Throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      // The unchecked cast rethrows any throwable as it is; the return type only lets callers
      // write throw.
      throw (T) t;
   }

   private static String decryptString0(int index, long key) {
      // Cell 0 holds the site for decryptString0.
      Linkage linkage = StringDecryptor29.Linkage.cells.get(0);
      if (linkage == null) {
         try {
            // Runs the bootstrap handle with a lookup, a name and the decryptType signature; site
            // rejects any result that is not a CallSite of that type.
            Object site = StringDecryptor29.Linkage.site(
               bootstrapSiteHandle(),
               MethodHandles.lookup(),
               "",
               decryptType()
            );
            // keep only fills an empty cell, so threads racing here all read back one site.
            linkage = StringDecryptor29.Linkage.keep(0, site, null);
         } catch (LinkageError e) {
            // A failure is stored, so later calls rethrow it instead of linking again.
            linkage = StringDecryptor29.Linkage.keep(0, null, e);
         }
      }

      try {
         // invokeExact needs exactly (int, long) returning String, matching the checked type.
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor29.Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapSiteHandle() {
      // Cell 1 holds the bootstrap handle shared by both sites.
      Linkage linkage = StringDecryptor29.Linkage.cells.get(1);
      if (linkage == null) {
         try {
            MethodHandle handle = MethodHandles.lookup()
               .findStatic(StringDecryptor29.class, "", bootstrapSiteType());
            linkage = StringDecryptor29.Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException e) {
            // Reflective failures become the matching LinkageError before they are stored.
            linkage = StringDecryptor29.Linkage.keep(1, null, StringDecryptor29.Linkage.failure(e));
         } catch (LinkageError e) {
            linkage = StringDecryptor29.Linkage.keep(1, null, e);
         }
      }

      // get throws the stored error when linking failed.
      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapSiteType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, int.class, long.class);
   }

   private static String decryptString1(int index, long key) {
      // Cell 2 is a separate site, so decryptString1 caches its own string apart from
      // decryptString0.
      Linkage linkage = StringDecryptor29.Linkage.cells.get(2);
      if (linkage == null) {
         try {
            Object site = StringDecryptor29.Linkage.site(
               bootstrapSiteHandle(),
               MethodHandles.lookup(),
               "",
               decryptType()
            );
            linkage = StringDecryptor29.Linkage.keep(2, site, null);
         } catch (LinkageError e) {
            linkage = StringDecryptor29.Linkage.keep(2, null, e);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor29.Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapDecryptHandle() {
      // Cell 3 holds the handle bound as each site's first target.
      Linkage linkage = StringDecryptor29.Linkage.cells.get(3);
      if (linkage == null) {
         try {
            MethodHandle handle = MethodHandles.lookup()
               .findStatic(StringDecryptor29.class, "", bootstrapDecryptType());
            linkage = StringDecryptor29.Linkage.keep(
               3, handle, null
            );
         } catch (ReflectiveOperationException e) {
            linkage = StringDecryptor29.Linkage.keep(3, null, StringDecryptor29.Linkage.failure(e));
         } catch (LinkageError e) {
            linkage = StringDecryptor29.Linkage.keep(3, null, e);
         }
      }

      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapDecryptType() {
      return MethodType.methodType(
         Object.class,
         MethodHandles.Lookup.class,
         MutableCallSite.class,
         String.class,
         Object[].class
      );
   }

   // Lazily linked call sites and handles, one cell each; a linkage failure is kept and rethrown
   private static final class Linkage {
      /**
       * Four cells: 0 and 2 the two sites, 1 the bootstrap handle, 3 the first-call handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only replaces null; the entry stored first is the one every thread reads.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored error is thrown on every access.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            // args holds the lookup, name and expected type; the result must be a CallSite whose
            // target type equals args[2].
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               if (!((CallSite) result).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return result;
               }
            }
         } catch (Error e) {
            // Errors pass through unchanged; any other throwable becomes a BootstrapMethodError.
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // Requires at least two parameters with a Lookup first, then casts the result through
            // the identity of the class at args[2].
            if (bootstrap.type().parameterCount() < 2
               || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException cause) {
         // A cause that is already a LinkageError is returned as it is.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         } else {
            // Starts from IncompatibleClassChangeError and swaps in the error that matches the
            // kind of reflective failure.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            // The cause is the original cause when there is one, otherwise the exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
