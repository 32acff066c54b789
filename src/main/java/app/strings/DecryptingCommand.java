/*
 * Kills the sending player, or the entity named by the first argument, and reports the target's
 * display name; every message, the command name and its description are held as DES-encrypted
 * strings. The static initializer decrypts a length-prefixed packed table into encryptedStrings,
 * and decryptString decrypts each entry again on demand with a key supplied by the caller. Each
 * linkStringN method builds a MutableCallSite through bootstrapCallSite; its first call runs
 * bootstrapConstant, which decrypts the string and rebinds the site to a constant, so later calls
 * skip decryption. CallSiteLink cells memoize call sites, bootstrap handles and linkage failures
 * across threads.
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

public class DecryptingCommand extends BaseCommand {
   /**
    * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} array, so
    * decryptString never shares a stateful Cipher between threads.
    */
   private static final Map cipherByThread;
   /**
    * Ciphertexts kept as ISO-8859-1 strings and indexed by slot; assigned once, at the end of the
    * static initializer.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazy plaintext cache with the same slot numbering as encryptedStrings; a null entry means
    * that slot has not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   public static boolean assertionsDisabled;
   /**
    * Computed once at class load from Bootstrap3 with this class as an argument; every key in the
    * class is this value XORed with a fixed constant, so all derived keys depend on it.
    */
   private static final long cipherKey = Bootstrap3.create(0x269ea176f866cb81L ^ 0x7741cb2c9468a6b0L,
         0x490dbb98dc813473L ^ 0xca3461691c44023bL, MethodHandles.lookup().lookupClass())
         .scale(0xd015d6a6f229b0f6L ^ 0xd015293473f5352dL);

   // Decrypts the packed string table with a DES key derived from the class seed.
   static {
      // Any failure, including checked exceptions from the cipher, escapes unwrapped through
      // rethrow and so aborts class initialization.
      try {
         cipherByThread = new HashMap(1676678703 ^ 1676678690);
         long key = cipherKey ^ (0x660d54dbd967a31bL ^ 0x660d5ebd596c1b0aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -847259221 ^ -847259223;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is the eight bytes of key taken from most significant to least, the same
         // layout decryptString builds.
         byte[] keyBytes = new byte[-1731630576 ^ -1731630568];
         keyBytes[-1798057690 ^ -1798057690] = (byte)((int)(key >>> (455863114 ^ 455863154)));

         for(int i = 1599597730 ^ 1599597731; i < (-527634923 ^ -527634915); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (1387225385 ^ 1387225377) >>> (979284112 ^ 979284136)));
            if (assertionsDisabled) {
               throw null;
            }
         }

         SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
         // One Cipher, initialized once here, decrypts every chunk of the table in turn.
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[-151449429 ^ -151449437]));
         String[] decoded = new String[1255227344 ^ 1255227348];
         int count = -1123929474 ^ -1123929474;
         String packed = "";
         int packedLength = "".length();
         // Holds the length of the next chunk; after each chunk the char at the new offset is read
         // as the length of the one that follows.
         int chunkLength = -1620387894 ^ -1620387854;
         // Starts one position early because every pass increments offset before taking the
         // substring.
         int offset = 2122514056 ^ -2122514057;

         outer:
         while(true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Selects the switch branch: the default branch handles the first packed string, case
            // 0 the second, after which the table is complete.
            int pass = 1182064445 ^ -1182064446;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Each chunk is decrypted, turned into chars by decodeBytes and interned; these
               // values are still ciphertext for decryptString, not final text.
               String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     decoded[count++] = value;
                     // Moving forward by chunkLength lands on the next length prefix; reaching
                     // packedLength means this packed string is used up.
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // The static fields are assigned only here, after every chunk of both packed
                     // strings has been decoded.
                     encryptedStrings = decoded;
                     decryptedStrings = new String[-988719409 ^ -988719413];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     // First packed string exhausted: load the second string, its length, its
                     // first chunk length and its start offset, then continue with pass 0.
                     packed = "";
                     packedLength = "".length();
                     chunkLength = 697021729 ^ 697021705;
                     offset = -1993779392 ^ 1993779391;
                     break;
               }
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               pass = 1576058513 ^ 1576058513;
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Resolves the string once and rebinds the call site to a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The arguments array holds the int and long the call site was invoked with, collected by
      // the adapter that bootstrapCallSite installs.
      String value = decryptString((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Dropping the int and long parameters keeps the site's (int, long)String type while
      // returning the constant; the returned value answers this first call.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      long key = cipherKey ^ (0xc7c1228511ca675L ^ 0xc7c01a7a038ef52L);
      // With no arguments the sender must itself be a player and is killed; otherwise args[0] is
      // parsed as any entity.
      if (args.length == 0) {
         ServerPlayer player = requirePlayer(sender);
         player.onKillCommand();
         // The second argument is a fixed constant XORed with this method's key, so the (index,
         // key) pair picks and decrypts one message string.
         String message = linkString0(886519021 ^ 886523530, 0x6272f027b92a0e73L ^ 0xd9c1df6330fb7cdL ^ key);
         Object[] messageArgs = new Object[1];
         messageArgs[0] = player.getDisplayName();
         logFeedback(sender, this, message, messageArgs);
         return;
      }

      Entity2 entity = parseEntity(sender, args[0]);
      entity.onKillCommand();
      String message = linkString1(-1118642235 ^ -1118661053, 0xd1a5c552a4073c61L ^ 0xf4d0022ea59abe3fL ^ key);
      Object[] messageArgs = new Object[1];
      messageArgs[0] = entity.getDisplayName();
      logFeedback(sender, this, message, messageArgs);
   }

   @Override
   public String describe(CommandSender sender) {
      return linkString2(1159889325 ^ 1159918176,
            0x55ed98998dfd52b1L ^ 0x6785d5d1120d6650L ^ (cipherKey ^ (0xb2ac86f819f7914fL ^ 0xb2ac82a177ced49fL)));
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   @Override
   public String getName() {
      return linkString3(-526046233 ^ -526029617,
            0x1b3e5b417fcee6d1L ^ 0x264f7af4c7642388L ^ (cipherKey ^ (0xe7f609d48ea87041L ^ 0xe7f62421e81ff0cdL)));
   }

   // Decodes one- to three-byte UTF-8 style sequences into characters.
   private static String decodeBytes(byte[] bytes) {
      // count tracks chars written, which can be fewer than bytes, so the array is sized by byte
      // length and trimmed when the String is built.
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value;
         // Bytes below 192 map straight to one char, including the 128 to 191 range.
         if ((value = bytes[index] & 255) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char twoByte = (char)(value & 31);
            ++index;
            twoByte = (char)(twoByte << 6 | bytes[index] & 63);
            chars[count++] = twoByte;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char threeByte = (char)(value & 15);
            ++index;
            threeByte = (char)((int)threeByte << 6 | bytes[index] & 63);
            ++index;
            threeByte = (char)((int)threeByte << 6 | bytes[index] & 63);
            chars[count++] = threeByte;
         }

         // Each branch leaves index on its last consumed byte, so this single increment moves to
         // the next sequence.
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   // Decrypts and caches the string selected by the index and key, using per-thread cipher instances.
   private static String decryptString(int index, long key) {
      try {
         // The slot mixes the index, the low bits of the key and a constant, so the caller's
         // (index, key) pair must match the pair fixed at its call point to reach the intended
         // entry.
         int slot = index ^ (int)(key & (0xbc5940d4f2602257L ^ 0xbc5940d4f2605da8L)) ^ (-1471420337 ^ -1471443680);
         // Only the first request for a slot decrypts; later requests return the cached string.
         if (decryptedStrings[slot] == null) {
            Object[] cached;
            lookup: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])cipherByThread.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }
                  // Created at most once per thread and then reused by every later decryption on
                  // that thread.
                  cached = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  cipherByThread.put(threadId, cached);
               } catch (Exception e) {
                  // Failures creating the cipher objects are wrapped unchecked, with the original
                  // exception as cause.
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Big-endian layout: shifting left by 8*i and then unsigned right by 56 isolates byte
            // i, so key 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher)cached[0]).doFinal(encrypted));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The initial target collects every argument into an Object[] and calls bootstrapConstant
      // with lookup, site and name inserted first; explicitCastArguments narrows its Object result
      // to the site's String return type.
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // The message joins the site name and type to identify which link failed.
         throw new RuntimeException("" + name + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   @Override
   public boolean matches(String[] args, int index) {
      long key = cipherKey ^ (0x68ba6f92ff8ffdb2L ^ 0x68ba7f5b77b2fdf5L);
      // When the secondary flag is nonzero the result is the low bit of index: odd is true, even
      // is false.
      int flag = Flags.getSecondary();
      int result;
      check: {
         try {
            result = index;
            if (flag != 0) {
               break check;
            }
            // With the flag at zero, a nonzero index gives false; index zero falls through to a
            // fixed constant whose low bit decides.
            if (result != 0) {
               return (0 & 1) != 0;
            }
         } catch (PayloadException e) {
            throw wrapFailure(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
         result = -145085856 ^ -145085855;
      }

      if (assertionsDisabled) {
         throw null;
      }
      return (result & 1) != 0;
   }

   /**
    * Returns its argument unchanged; the caller throws it.
    */
   private static PayloadException wrapFailure(PayloadException exception) {
      return exception;
   }

   /**
    * The cast to T is erased at run time, so any Throwable, checked or not, propagates as it is;
    * the RuntimeException return type lets callers write throw rethrow(...) to satisfy the
    * compiler.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Lazily links the call site through the bootstrap handle and invokes it.
   private static String linkString0(int index, long key) {
      // Cell 0 belongs to this call point; the first caller links it, and a stored LinkageError is
      // rethrown by link.get() on every later call instead of relinking.
      CallSiteLink link = CallSiteLink.cells.get(0);
      if (link == null) {
         try {
            link = CallSiteLink.keep(0, CallSiteLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String type, which CallSiteLink.site has already
         // checked.
         return (String)((CallSite) link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodHandle bootstrapCallSiteHandle() {
      // Cell 1 caches the handle to the call-site bootstrap; reflective failures become the
      // matching LinkageError through failure before they are cached.
      CallSiteLink link = CallSiteLink.cells.get(1);
      if (link == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(DecryptingCommand.class, "", bootstrapCallSiteType());
            link = CallSiteLink.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            link = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLink.keep(1, null, error);
         }
      }

      return (MethodHandle) link.get();
   }

   private static MethodType bootstrapCallSiteType() {
      // This signature must match bootstrapCallSite's parameters for findStatic to resolve it.
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType decryptType() {
      // The type every linkString site uses; CallSiteLink.site rejects a site whose target type
      // differs.
      return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Same as linkString0 but with its own cell 2, so each call point holds its own constant.
    */
   private static String linkString1(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(2);
      if (link == null) {
         try {
            link = CallSiteLink.keep(2, CallSiteLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite) link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   /**
    * Same pattern as linkString0, keyed to cell 3.
    */
   private static String linkString2(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(3);
      if (link == null) {
         try {
            link = CallSiteLink.keep(3, CallSiteLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite) link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   /**
    * Same pattern as linkString0, keyed to cell 4.
    */
   private static String linkString3(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(4);
      if (link == null) {
         try {
            link = CallSiteLink.keep(4, CallSiteLink.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite) link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodHandle bootstrapConstantHandle() {
      // Cell 5 caches the handle to bootstrapConstant, resolved and memoized the same way as cell
      // 1.
      CallSiteLink link = CallSiteLink.cells.get(5);
      if (link == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(DecryptingCommand.class, "", bootstrapConstantType());
            link = CallSiteLink.keep(5, handle, null);
         } catch (ReflectiveOperationException error) {
            link = CallSiteLink.keep(5, null, CallSiteLink.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLink.keep(5, null, error);
         }
      }

      return (MethodHandle) link.get();
   }

   private static MethodType bootstrapConstantType() {
      // Must match bootstrapConstant's parameters: lookup, the site to rebind, the name and the
      // collected arguments.
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   // Holds a linked value or the linkage error for one lazily resolved cell.
   private static final class CallSiteLink {
      /**
       * Six cells: 0, 2, 3 and 4 hold call sites, 1 and 5 hold bootstrap method handles.
       */
      static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteLink(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first link stored in a cell; a thread that loses the race
       * returns the winner's link, so every thread sees the same value or error.
       */
      static CallSiteLink keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLink(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is rethrown on each access rather than attempting the link again.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the requested MethodType; the result must be a CallSite whose target has
       * exactly that type, Errors pass through and any other Throwable is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Only bootstraps taking a Lookup first and at least two parameters are accepted; the
            // result passes through an identity handle of the type in arguments[2], which checks
            // and casts it.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // The cause is reused when it is already a LinkageError; otherwise later checks override
         // earlier ones, so NoSuchMethodException becomes NoSuchMethodError and unmatched types
         // stay IncompatibleClassChangeError.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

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
         // The new error's cause is the exception's own cause if it has one, otherwise the
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the link methods when a call-site
       * invocation fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
