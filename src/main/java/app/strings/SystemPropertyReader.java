/*
 * Builds a string by joining three system property values with two literal strings between them,
 * and every property key and literal is decrypted on demand. Each decryptSiteN method lazily links
 * a MutableCallSite through bootstrapSite and keeps the site, or the linkage error, in a
 * CallSiteLinkage cell. The site's first invocation runs bootstrapConstant, which gets the
 * plaintext from lookupString and then rebinds the site to a constant. The static initializer must
 * have filled strings and cache first; lookupString then decrypts single entries with per-thread
 * cipher objects and memoizes them.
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

class SystemPropertyReader implements Callable {
   private static final long keySeed;
   final ErrorReport owner;
   /**
    * Holds the output of the static initializer's decryption pass; lookupString decrypts each
    * entry again with the key it is given.
    */
   private static final String[] strings;
   /**
    * Plaintexts indexed like strings, filled lazily by lookupString; a null slot means not yet
    * decrypted.
    */
   private static final String[] cache;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV.
    */
   private static final Map threadCache;

   /**
    * Each site gets an id and a key derived from keySeed; lookupString combines the two into a
    * table index, so each pair must match the entry it names.
    */
   public String call() {
      long key = keySeed ^ 0x1a8b68f938c1L;
      return new StringBuilder()
         .append(System.getProperty(decryptSite0((int)(1167998746L ^ 1167989216L), key ^ 0x7f76976001709fcbL)))
         .append(decryptSite1((int)(933165515L ^ 933146916L), key ^ 0x3631e3f9021471ddL))
         .append(System.getProperty(decryptSite2(8123, key ^ 0x50a1ebe6650ba688L)))
         .append(decryptSite3((int)(1703809239L ^ 1703805147L), key ^ 0x3fe8c8aefc78a93cL))
         .append(System.getProperty(decryptSite4(21432, key ^ 0x220a4df60b4b6a8dL)))
         .toString();
   }

   /**
    * The id and key come boxed in arguments, in that order, because bootstrapSite collects them
    * into an Object[]. After decrypting once, the site is retargeted to a constant, so later calls
    * skip decryption; this first call returns the value itself.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = lookupString(((Integer)arguments[(int)(1749245336L ^ 1749245336L)]).intValue(), ((Long)arguments[(int)(696998858L ^ 696998859L)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // These are the int and long parameters the constant handle must ignore so its type matches
      // the site's (int,long)String type.
      Class[] dropped = new Class[(int)(2554929796L ^ 2554929798L)];
      dropped[(int)(2197083189L ^ 2197083189L)] = int.class;
      dropped[(int)(4073042014L ^ 4073042015L)] = long.class;
      // once resolved, the call site returns the decrypted string directly
      site.setTarget(MethodHandles.dropArguments(handle, (int)(2747602920L ^ 2747602920L), dropped));
      return value;
   }

   /**
    * The new site starts out routed to constantBootstrap, with lookup, the site itself and name
    * bound in front. Its first invocation therefore runs bootstrapConstant, which replaces the
    * target. A failure while building the handle is wrapped with the name and type in the message.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the site's trailing parameters (id and key) into the Object[] that
         // bootstrapConstant takes last.
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // explicitCastArguments narrows the Object return to the site's String type so
         // invokeExact callers match.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   static {
      keySeed = Bootstrap3.create(0x2c5aaae1fbb36cdeL, 0xe40e4fd260264461L, MethodHandles.lookup().lookupClass())
         .scale(0xafed3d6bf249L);

      try {
         // threadCache is created first because lookupString depends on it.
         threadCache = new HashMap<>((int)(851921501L ^ 851921488L));
         long key = keySeed ^ 0x6f72eb9758f7L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(3642765955L ^ 3642765953L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are the bytes of the derived key, most significant first
         byte[] keyBytes = new byte[8];
         keyBytes[(int)(1285086287L ^ 1285086287L)] = (byte)((int)(key >>> 56));

         for(int index = 1; index < (int)(389667887L ^ 389667879L); ++index) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)(2352865010L ^ 2352865018L)]);
         cipher.init(mode, secretKey, iv);
         // Five entries, the same size as cache, so every index lookupString accepts has a slot in
         // both tables.
         String[] decoded = new String[5];
         int count = (int)(2713552252L ^ 2713552252L);

         // every chunk after the first is preceded by a char holding its length
         String encoded = "";
         int encodedLength = "".length();
         // Only the first chunk has a fixed length; later lengths are read from the encoded text.
         int chunkLength = 16;
         int offset = -1;

         // Offset starts at -1 and is incremented before each read. The first chunk is therefore
         // [0,16); after it, offset is 16. If 16 is below the length, the char at 16 gives the
         // next chunk length, and the next chunk starts at 17.
         outer:
         while(true) {
            ++offset;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // Stage -1 marks the first encoded source and stage 0 the second; the switch picks
            // what happens when a source runs out.
            int stage = -1;

            while(true) {
               String value = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // In stage 0, more input breaks only the switch and falls through to read the next
               // chunk. Running out publishes the tables and leaves both loops.
               switch (stage) {
                  case 0:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                     }

                     strings = decoded;
                     cache = new String[5];
                     break outer;
                  // In the first source, more input continues the outer loop for the next chunk.
                  // Running out loads the second source and resets the length and offset to start
                  // it.
                  default:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                     }

                     encoded = "";
                     encodedLength = "".length();
                     chunkLength = 16;
                     offset = -1;
               }

               ++offset;
               chunk = encoded.substring(offset, offset + chunkLength);
               stage = 0;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Same byte-to-char decoding as in DecryptedStringTask: one, two or three input bytes per char,
    * chosen by the lead byte's range.
    */
   private static String decodeChars(byte[] bytes) {
      int count = (int)(184149651L ^ 184149651L);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)(2989684914L ^ 2989684914L);

      while(index < length) {
         int current;
         if ((current = bytes[index] & 255) < 192) {
            chars[count++] = (char)current;
         } else if (current < (int)(3328687349L ^ 3328687125L)) {
            chars[count++] = (char)((char)(current & 31) << (int)(3173169812L ^ 3173169810L) | (char)(bytes[++index] & 63));
         } else if (index < length - (int)(1352091203L ^ 1352091201L)) {
            chars[count++] = (char)((char)(current & (int)(2916542869L ^ 2916542874L)) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }

         ++index;
      }

      return new String(chars, (int)(1899099347L ^ 1899099347L), count);
   }

   /**
    * The index is id XOR the low 15 bits of key XOR 14599, and it must land inside the five-entry
    * tables. Only the first request for an index decrypts; later ones return the cached string.
    */
   private static String lookupString(int id, long key) {
      try {
         int index = id ^ (int)(key & 0x7fffL) ^ 14599;
         if (cache[index] == null) {
            Object[] state;
            // cipher, key factory and IV are kept per thread
            try {
               // Thread ids are boxed to Long so they can serve as map keys, which gives each
               // thread its own Cipher and key factory.
               Long threadId = Thread.currentThread().getId();
               if ((state = (Object[])threadCache.get(threadId)) == null) {
                  state = new Object[3];
                  state[(int)(2707951057L ^ 2707951057L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[(int)(1300535665L ^ 1300535664L)] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[(int)(3762167988L ^ 3762167996L)]);
                  threadCache.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[(int)(1205687053L ^ 1205687053L)] = (byte)((int)(key >>> 56));

            for(int position = (int)(4126144405L ^ 4126144404L); position < 8; ++position) {
               keyBytes[position] = (byte)((int)(key << position * (int)(313794255L ^ 313794247L) >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // The key factory and cipher come from this thread's state, with a fresh key built
            // from the caller's key on each miss.
            SecretKey secretKey = ((SecretKeyFactory)state[(int)(3000195312L ^ 3000195313L)]).generateSecret(keySpec);
            ((Cipher)state[(int)(451744551L ^ 451744551L)])
               .init((int)(1860960688L ^ 1860960690L), secretKey, (IvParameterSpec)state[(int)(1189061565L ^ 1189061567L)]);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored chars
            // carry the ciphertext bytes one for one.
            byte[] encrypted = strings[index].getBytes("ISO-8859-1");
            cache[index] = decodeChars(((Cipher)state[(int)(2577434650L ^ 2577434650L)]).doFinal(encrypted));
         }

         return cache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   SystemPropertyReader(ErrorReport owner) {
      this.owner = owner;
   }

   /**
    * Lets checked exceptions from cipher setup leave unwrapped through methods that declare none.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 caches the linked call site. A stored linkage error is rethrown on every later call
    * instead of retrying. invokeExact needs the exact (int,long)String type, which
    * CallSiteLinkage.site has checked.
    */
   private static String decryptSite0(int id, long key) {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               0,
               SystemPropertyReader.CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()),
               (LinkageError)null
            );
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SystemPropertyReader.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a handle to this class's static method of callSiteType's signature. A
    * reflective failure is turned into a LinkageError and cached, so each later call throws it
    * again.
    */
   private static MethodHandle callSiteBootstrap() {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               1,
               MethodHandles.lookup().findStatic(SystemPropertyReader.class, "", callSiteType()),
               (LinkageError)null
            );
         } catch (ReflectiveOperationException thrown) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(1, (Object)null, SystemPropertyReader.CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType callSiteType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as decryptSite0, but using cell 2.
    */
   private static String decryptSite1(int id, long key) {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               2,
               SystemPropertyReader.CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()),
               (LinkageError)null
            );
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SystemPropertyReader.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as decryptSite0, but using cell 3.
    */
   private static String decryptSite2(int id, long key) {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               3,
               SystemPropertyReader.CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()),
               (LinkageError)null
            );
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SystemPropertyReader.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as decryptSite0, but using cell 4.
    */
   private static String decryptSite3(int id, long key) {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               4,
               SystemPropertyReader.CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()),
               (LinkageError)null
            );
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SystemPropertyReader.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as decryptSite0, but using cell 5.
    */
   private static String decryptSite4(int id, long key) {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               5,
               SystemPropertyReader.CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()),
               (LinkageError)null
            );
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SystemPropertyReader.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6 caches a handle to the static method of constantType's signature, which bootstrapSite
    * installs as each site's first target.
    */
   private static MethodHandle constantBootstrap() {
      CallSiteLinkage linkage = SystemPropertyReader.CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(
               6,
               MethodHandles.lookup().findStatic(SystemPropertyReader.class, "", constantType()),
               (LinkageError)null
            );
         } catch (ReflectiveOperationException thrown) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(6, (Object)null, SystemPropertyReader.CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = SystemPropertyReader.CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   /**
    * This signature matches bootstrapConstant: lookup, site, name, then the collected arguments.
    */
   private static MethodType constantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Each of the seven cells holds either a resolved object or the LinkageError that replaced it;
    * once set, a cell is never replaced.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<SystemPropertyReader.CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static SystemPropertyReader.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null lets the first writer win. A racing thread's result is
         // dropped, and every caller returns the stored entry, so all threads see the same site.
         cells.compareAndSet(cell, null, new SystemPropertyReader.CallSiteLinkage(value, error));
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
       * The bootstrap result must be a CallSite whose target type equals the MethodType among the
       * arguments. Errors pass through unchanged, and any other Throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[(int)(3740478529L ^ 3740478531L)])) {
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
       * The bootstrap must take at least two parameters with a Lookup first. Its result goes
       * through identity on the class in arguments[2], which enforces that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((int)(3096942854L ^ 3096942854L)) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is reused as it is. Otherwise the exception type picks the error:
       * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
       * for anything else. The cause is set to the original cause, or to the exception when it has
       * none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return error;
      }

      /**
       * Same unchecked rethrow as rethrow, so invokeExact's Throwable reaches callers unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
