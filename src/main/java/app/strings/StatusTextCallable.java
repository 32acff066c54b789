/*
 * Builds a status line from the owner server's player list: the player count, a text piece, the
 * max player count, a second text piece, and the players field. Each text piece comes from its own
 * lazily linked MutableCallSite. Its first invocation goes through a handle chain to a method
 * shaped like linkString, which decrypts the requested entry and rebinds the site to a constant,
 * so later calls skip decryption. CallSiteLinkage cells memoize each lookup and site, including
 * failures. The static initializer decrypts the packed table into decryptedStrings, and decrypt
 * applies a second pass with a per-call key, caching by slot.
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

class StatusTextCallable implements Callable {
   /**
    * The server whose player list call reads; set once at construction.
    */
   final Server owner;
   private static boolean assertionsOff;
   private static final long seed = Bootstrap3.of(0xa1d79f1677685571L ^ 0xa77b328ff328a088L,
         0x40cc6193602f00e4L ^ 0xeb612526519b638fL, MethodHandles.lookup().lookupClass())
      .derive(0x32650e4cb4401ca8L ^ 0x3265f78abc11a036L);
   /**
    * Entries after the first decryption pass; each still needs decrypt's second pass with a
    * per-call key.
    */
   private static final String[] decryptedStrings;
   /**
    * Cipher, key factory and IV per thread id, created on a thread's first decrypt miss and reused
    * afterwards, so each thread inits and runs its own Cipher.
    */
   private static final Map threadCipherCache;
   /**
    * Fully decrypted strings by slot; null means that slot has not been decrypted yet.
    */
   private static final String[] decryptCache;

   StatusTextCallable(Server owner) {
      this.owner = owner;
   }

   @Override
   public String call() {
      // The key passed to each site is its constant XOR this value, so it depends on both this
      // method's constant and the class seed.
      long key = seed ^ (0x270ffa94ac4ad0d9L ^ 0x270fa9b6e8d995feL);
      // The player list is fetched for each piece, and the order is fixed: count, first text,
      // maximum, second text, players.
      return Server.accessPlayerList(this.owner).getPlayerCount()
         + stringFromFirstSite(1406613584 ^ 1406620266, 0xe51d89317b79339dL ^ 0xbb6665aaac57edd2L ^ key)
         + Server.accessPlayerList(this.owner).getMaxPlayers()
         + stringFromSecondSite(-1103840171 ^ -1103824151, 0xaf54f1c6ec4cfcc5L ^ 0x894ff8ccfd640e0dL ^ key)
         + Server.accessPlayerList(this.owner).players;
   }

   private static CallSite bootstrapSite(
         MethodHandles.Lookup lookup, String name, MethodType type
   ) {
      // The site is created with only a type; setTarget below installs the real target before the
      // site is returned.
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle();
         // asCollector packs the call's arguments into an Object[], and insertArguments prepends
         // lookup, site and name. The cast then gives the chain the site's type, so a call such as
         // (index, key) arrives as (lookup, site, name, [index, key]).
         handle = handle.asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[-2024618913 ^ -2024618916];
         leading[-1780961694 ^ -1780961694] = lookup;
         leading[2007530668 ^ 2007530669] = site;
         leading[-1064803520 ^ -1064803518] = name;
         handle = MethodHandles.insertArguments(handle, 1439824288 ^ 1439824288, leading);
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         // Any failure building the chain is wrapped with the site name and type so the broken
         // site can be identified.
         throw new RuntimeException(
            "" + " : " + name + " : " + type.toString(), e
         );
      }

      if (assertionsOff) {
         throw null;
      }

      return site;
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 0 memoizes this lookup; once filled, later calls return the same handle or rethrow
      // the same stored error.
      StatusTextCallable.CallSiteLinkage linked = StatusTextCallable.CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup()
               .findStatic(
                  StatusTextCallable.class, "", constantBootstrapType()
               );
            // keep may lose a race with another thread; it returns whichever entry was stored
            // first, so every caller sees one result.
            linked = StatusTextCallable.CallSiteLinkage.keep(0, handle, null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError before being stored.
            linked = StatusTextCallable.CallSiteLinkage.keep(
               0, null, StatusTextCallable.CallSiteLinkage.failure(error)
            );
         } catch (LinkageError error) {
            linked = StatusTextCallable.CallSiteLinkage.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // Describes (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
      // linkString.
      Class[] parameters = new Class[4];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stringFromFirstSite(int index, long key) {
      // Cell 1 holds this site; it is built once, and every later call invokes its current target.
      StatusTextCallable.CallSiteLinkage linked = StatusTextCallable.CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            MethodHandle bootstrap = siteBootstrapHandle();

            try {
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               // site checks that the bootstrap returned a CallSite whose target type equals
               // stringType before it is stored.
               linked = StatusTextCallable.CallSiteLinkage.keep(
                  1, StatusTextCallable.CallSiteLinkage.site(bootstrap, lookup, "", stringType()), null
               );
            } catch (LinkageError error) {
               linked = StatusTextCallable.CallSiteLinkage.keep(1, null, error);
            }
         } catch (LinkageError error) {
            linked = StatusTextCallable.CallSiteLinkage.keep(1, null, error);
         }
      }

      String result;
      try {
         // invokeExact needs the exact type (int, long)String; the String cast and the int and
         // long arguments are what make this call match.
         result = (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows the throwable unchanged, including checked exceptions from the target.
         throw StatusTextCallable.CallSiteLinkage.pass(thrown);
      }

      return result;
   }

   private static MethodHandle siteBootstrapHandle() {
      // Cell 2 is shared by both string sites, so the bootstrap handle is looked up at most once
      // per successful store.
      StatusTextCallable.CallSiteLinkage linked = StatusTextCallable.CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup()
               .findStatic(
                  StatusTextCallable.class, "", siteBootstrapType()
               );
            linked = StatusTextCallable.CallSiteLinkage.keep(2, handle, null);
         } catch (ReflectiveOperationException error) {
            linked = StatusTextCallable.CallSiteLinkage.keep(
               2, null, StatusTextCallable.CallSiteLinkage.failure(error)
            );
         } catch (LinkageError error) {
            linked = StatusTextCallable.CallSiteLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      // Describes (Lookup, String, MethodType) returning CallSite, the same shape as
      // bootstrapSite.
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringType() {
      // (int, long) returning String is both string sites' type, so linkString receives exactly
      // two arguments to unpack.
      Class[] parameters = new Class[2];
      parameters[0] = int.class;
      parameters[1] = long.class;
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringFromSecondSite(int index, long key) {
      // Same steps as the first site but in cell 3, so the two sites are linked and rebound
      // independently.
      StatusTextCallable.CallSiteLinkage linked = StatusTextCallable.CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            MethodHandle bootstrap = siteBootstrapHandle();

            try {
               MethodHandles.Lookup lookup = MethodHandles.lookup();
               linked = StatusTextCallable.CallSiteLinkage.keep(
                  3, StatusTextCallable.CallSiteLinkage.site(bootstrap, lookup, "", stringType()), null
               );
            } catch (LinkageError error) {
               linked = StatusTextCallable.CallSiteLinkage.keep(3, null, error);
            }
         } catch (LinkageError error) {
            linked = StatusTextCallable.CallSiteLinkage.keep(3, null, error);
         }
      }

      String result;
      try {
         result = (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StatusTextCallable.CallSiteLinkage.pass(thrown);
      }

      return result;
   }

   // Unpacks the encrypted string table; each entry is decrypted a second time on first use.
   static {
      try {
         threadCipherCache = new HashMap<>(1368196547 ^ 1368196558);
         long key = seed ^ (0x38261d9bbd03f6b7L ^ 0x38266be873176185L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 151203263 ^ 151203261;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[238243340 ^ 238243332];
         // Key bytes are filled the same way as in decrypt: top bits first, then one isolated key
         // byte per later position.
         keyBytes[902778370 ^ 902778370] = (byte)((int)(key >>> (867566578 ^ 867566538)));
         int position = 1622022721 ^ 1622022720;
         while (position < (1421206255 ^ 1421206247)) {
            keyBytes[position] = (byte)((int)(key << position * (-1027743008 ^ -1027743000)
               >>> (1240708971 ^ 1240708947)));
            position++;
            if (assertionsOff) {
               throw null;
            }
         }

         cipher.init(
            mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[283644481 ^ 283644489])
         );
         String[] strings = new String[1759812694 ^ 1759812692];
         int count = 1529062847 ^ 1529062847;
         // Layout: a first chunk of fixed length, then each later chunk preceded by one char
         // giving its length.
         String packed = "";
         int length = "".length();
         int chunkLength = 1447278311 ^ 1447278327;
         int offset = -1834534799 ^ 1834534798;

         while (true) {
            // The increment skips the length char read at the end of the previous pass; for the
            // first chunk it moves past the starting offset.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int filler = -662686645 ^ 662686644;
            if (assertionsOff) {
               throw null;
            }

            String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
               throw null;
            }

            strings[count++] = decoded;
            // Each pass advances past the chunk just read; reaching or passing the end stops the
            // loop, so the packed data must hold no more chunks than strings has slots.
            if ((offset += chunkLength) >= length) {
               break;
            }

            // The char at the new offset is the next chunk's length, read as its numeric value.
            chunkLength = packed.charAt(offset);
            if (assertionsOff) {
               throw null;
            }
         }

         decryptedStrings = strings;
         // Sized separately from the table; a slot computed in decrypt must be in range for both
         // arrays.
         decryptCache = new String[771661916 ^ 771661918];
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String decrypt(int index, long key) {
      try {
         // The slot mixes the index with the key's low bits and a constant, so an index only finds
         // its entry when paired with the key its call site passes.
         int slot = index ^ (int)(key & (0x6145b9980c35f6ffL ^ 0x6145b9980c358900L)) ^ (-1936985159 ^ -1937005460);
         if (decryptCache[slot] == null) {
            Object[] ciphers;

            try {
               // Looking up the current thread's id gives each thread its own cipher objects on
               // first use.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[])threadCipherCache.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[-1732462280 ^ -1732462277];
                  ciphers[-1633370372 ^ -1633370372] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[-1320679581 ^ -1320679582] = SecretKeyFactory.getInstance("DES");
                  ciphers[-671762722 ^ -671762724] = new IvParameterSpec(new byte[754675041 ^ 754675049]);
                  threadCipherCache.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            if (assertionsOff) {
               throw null;
            }

            byte[] keyBytes = new byte[-2022371962 ^ -2022371954];
            // Key bytes come from the per-call key in the same layout as the static initializer.
            keyBytes[1361150537 ^ 1361150537] = (byte)((int)(key >>> (1445215192 ^ 1445215200)));
            int position = 1324925435 ^ 1324925434;
            while (position < (1708724139 ^ 1708724131)) {
               keyBytes[position] = (byte)((int)(key << position * (-1914509804 ^ -1914509796)
                  >>> (850953337 ^ 850953281)));
               position++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1500519280 ^ 1500519281]).generateSecret(spec);
            ((Cipher) ciphers[1437182133 ^ 1437182133]).init(-205055235 ^ -205055233, secretKey, (IvParameterSpec) ciphers[1937523413 ^ 1937523415]);
            byte[] bytes = decryptedStrings[slot].getBytes("ISO-8859-1");
            // Storing the result means later calls for this slot skip decryption. Two threads
            // missing at once both decrypt and store the same string.
            decryptCache[slot] = decodeBytes(((Cipher) ciphers[-1062338436 ^ -1062338436]).doFinal(bytes));
         }

         return decryptCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 style bytes (one to three bytes per char).
   private static String decodeBytes(byte[] bytes) {
      int written = -976857980 ^ -976857980;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 548434105 ^ 548434105;

      while (index < length) {
         int value;
         if ((value = (-1198705752 ^ -1198705833) & bytes[index]) < (-1919687789 ^ -1919687853)) {
            chars[written++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (807565832 ^ 807566056)) {
            char high = (char)((char)(value & (181741574 ^ 181741593)) << (721106543 ^ 721106537));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (399233807 ^ 399233840)));
            chars[written++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (index < length - (-1056994749 ^ -1056994751)) {
            char high = (char)((char)(value & (549703152 ^ 549703167)) << (-445735106 ^ -445735118));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (-322932745 ^ -322932792)) << (1946639631 ^ 1946639625));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (-2065355284 ^ -2065355309)));
            chars[written++] = combined;
         }

         index++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 1543179819 ^ 1543179819, written);
   }

   // Decrypts the string once and relinks the call site to a constant.
   private static Object linkString(
         MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments
   ) {
      // Argument 0 is the boxed int index and argument 1 the boxed long key, as collected from a
      // site call of type (int, long).
      String value = decrypt(((Integer) arguments[-1031733375 ^ -1031733375]).intValue(),
         ((Long) arguments[-845560195 ^ -845560196]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[929127797 ^ 929127799];
      parameterTypes[1092865198 ^ 1092865198] = int.class;
      parameterTypes[-1269724706 ^ -1269724705] = long.class;
      // Dropping both leading parameters keeps the new target at the site's type (int,
      // long)String, so later calls return the stored value without decrypting. The return value
      // serves the first call.
      site.setTarget(MethodHandles.dropArguments(handle, -1212771721 ^ -1212771721, parameterTypes));
      return value;
   }

   /**
    * Result of a one-time linkage step: either a value or the LinkageError raised while producing
    * it.
    */
   private static final class CallSiteLinkage {
      final LinkageError error;
      final Object value;
      /**
       * Cell 0 holds the linking handle, cells 1 and 3 the two string sites, and cell 2 the site
       * bootstrap handle.
       */
      static final AtomicReferenceArray<StatusTextCallable.CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static StatusTextCallable.CallSiteLinkage keep(
            int cell, Object value, LinkageError error
      ) {
         // Stores only into an empty cell; reading back returns the winning entry even if this
         // thread's entry was discarded.
         cells.compareAndSet(cell, null, new StatusTextCallable.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A failed step rethrows the same error object on every later use instead of retrying.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // The result must be a CallSite whose target type equals the MethodType passed as
            // arguments[2]; otherwise the link fails.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires at least two parameters with Lookup first, then runs the result through an
            // identity handle of type arguments[2] to convert it to that class.
            if (bootstrap.type().parameterCount() < 2
               || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
            return identity.invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is reused; otherwise the exception type picks
         // the error class, keeping the original cause.
         return (LinkageError)(thrown.getCause() instanceof LinkageError
               ? (LinkageError)thrown.getCause()
               : StatusTextCallable.CallSiteLinkage.failure(
                  thrown.getMessage(), thrown instanceof IllegalAccessException,
                  thrown instanceof NoSuchMethodException, thrown instanceof NoSuchFieldException,
                  thrown.getCause() == null ? thrown : thrown.getCause()
               ));
      }

      static LinkageError failure(
            String message, boolean illegalAccess, boolean noSuchMethod, boolean noSuchField, Throwable cause
      ) {
         // Later flags overwrite earlier ones. A single ReflectiveOperationException is at most
         // one of the three tested types, so at most one flag is set.
         LinkageError error = new IncompatibleClassChangeError(message);

         if (illegalAccess) {
            error = new IllegalAccessError(message);
         }

         if (noSuchMethod) {
            error = new NoSuchMethodError(message);
         }

         if (noSuchField) {
            error = new NoSuchFieldError(message);
         }

         // Attaches the cause chosen by the caller: the original exception's cause, or the
         // exception itself when it has none.
         error.initCause(cause);
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Unchecked cast rethrows any throwable without wrapping or a throws clause.
         throw (T)thrown;
      }
   }
}
