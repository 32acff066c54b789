/*
 * Provides a file-rooted resource pack base that turns resource identifiers into entry names, asks
 * subclasses to test and open those entries, and reads a JSON metadata section and an icon from
 * fixed entries. The names it uses are kept as DES-encrypted bytes and decrypted on first use,
 * then cached. Each name is fetched through a decryptSiteN helper, which builds a MutableCallSite
 * through bootstrap once. The first call on that site runs resolveConstant, which decrypts the
 * string and relinks the site to a constant, so later calls skip decryption. The static
 * initializer must finish filling encoded, decoded and log before any instance method runs.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply exists and openStream for a concrete storage layout, and everything else here
 * maps identifiers and fixed entry names onto those two calls.
 */
public abstract class FileAssetSource implements ResourcePack {
   private static final Logger log;
   public final File root;
   public static boolean assertionsDisabled;
   /**
    * Base secret for every string lookup: each call site XORs it with its own constant to get the
    * seed passed to decrypt, so changing it changes every decrypted name.
    */
   private static final long key = Bootstrap3.forClass(0x273d7ac8c46f4648L ^ 0x4a71b893c84a3eeL,
         0x196c7567716cca18L ^ 0x9c12a27fd14fef0L, MethodHandles.lookup().lookupClass())
         .derive(0xea98d7fbcc39c022L ^ 0xea9887dd7493654fL);
   /**
    * Ciphertext per string slot, each char holding one byte that is read back through ISO-8859-1;
    * filled once by the static initializer.
    */
   private static final String[] encoded;
   /**
    * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec}, so a thread
    * reuses its cipher objects instead of creating them for every decryption.
    */
   private static final Map threadParams = new HashMap<>(13);
   /**
    * Plaintext cache parallel to encoded and of the same length; a null slot means that string has
    * not been decrypted yet.
    */
   private static final String[] decoded;

   /**
    * Reports whether an entry with this relative name is present under the source.
    */
   protected abstract boolean exists(String name);

   @Override
   public LayerSource getResource(GsonRegistry serializer, String section) throws IOException {
      // The entry name comes from a decrypted string constant, and parseJson closes the stream
      // once it has read it.
      return parseJson(serializer, this.openStream(decryptSite0(202111889 ^ 202101769,
            0x47c10540482f5617L ^ 0x5eea7a21145809f6L ^ (key ^ (0x36857234272bb922L ^ 0x368514bac42fb45eL)))), section);
   }

   /**
    * Logs a warning with name and root as the format's two arguments; the message text itself is
    * decrypted on first use.
    */
   protected void warn(String name) {
      long seed = key ^ (0x130e4d794e50f416L ^ 0x130e5e72246bcc03L);
      log.warn(decryptSite1(-93569695 ^ -93577050, 0x7c00c8dfa252fe55L ^ 0x791afba5dc33a687L ^ seed), new Object[]{name, this.root});
   }

   public FileAssetSource(File root) {
      this.root = root;
   }

   /**
    * Builds the entry name by filling a decrypted format string with a second decrypted string,
    * then the namespace and the path, in that order; hasResource and
    * openStream(ResourceIdentifier) agree on locations only because both use this mapping.
    */
   private static String describeRequest(ResourceIdentifier id) {
      long seed = key ^ (0xe40135912e48973aL ^ 0xe40139f9634c2eb9L);
      return String.format(decryptSite2(2143205459 ^ 2143208996, 0x7180a37c8df907ddL ^ 0x613cf15f6e29bd28L ^ seed),
            decryptSite3(1069697782 ^ 1069685689, 0xc8b542302699ebe8L ^ 0xcd6ed30cf90a7e27L ^ seed), id.getNamespace(), id.getPath());
   }

   // Bootstrap target: decrypts the string once and relinks the call site to a constant
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the (int, long) pair the site was invoked with, boxed by the asCollector step
      // in bootstrap.
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore the int and long, so it still matches
      // the site's (int, long)String type and later calls return value at once.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   @Override
   public BufferedImage getIcon() throws IOException {
      // Reads the icon from a fixed entry whose name is decrypted like the others, and ImageLoader
      // decodes the stream.
      return ImageLoader.readImage(this.openStream(decryptSite4(1687490739 ^ 1687510385,
            0xb35343dddca4f45cL ^ 0x921d864b97199ef3L ^ (key ^ (0x71502fe47d782d99L ^ 0x715049e0b8dbf7f6L)))));
   }

   /**
    * Opens the entry with this relative name; an IOException here surfaces from every public read
    * method.
    */
   protected abstract InputStream openStream(String name) throws IOException;

   /**
    * Creates the call site for one decryptSiteN helper: its first target is the constant-resolving
    * handle with lookup, site and name bound in front, the remaining (int, long) arguments
    * gathered into an Object[], and the whole cast to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = invokedynamicBootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0,
               new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // Any failure while building the handle is wrapped with the name and type in the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * Relativizes URIs, so base /packs/a/ with file /packs/a/x/y.png gives x/y.png; if file is not
    * under base, URI.relativize returns the file URI unchanged and the result is its absolute
    * path.
    */
   protected static String relativePath(File base, File file) {
      return base.toURI().relativize(file.toURI()).getPath();
   }

   @Override
   public InputStream openStream(ResourceIdentifier id) throws IOException {
      // Maps the identifier to an entry name through describeRequest, then defers to the
      // name-based openStream.
      return this.openStream(describeRequest(id));
   }

   /**
    * Decodes 1-, 2- and 3-byte UTF-8 sequences into chars. The array is sized to the byte count
    * because no sequence yields more chars than bytes, and count tracks how many are used.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // Bytes below 192 are copied directly as one char, including any continuation byte that
         // appears on its own.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte case takes five low bits of the lead and six of the next byte, e.g. 0xC3
            // 0xA9 gives (3 << 6) | 0x29 = 233, which is é.
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // A three-byte lead is decoded only when two more bytes follow, taking four bits from
            // it and six from each follower to form a 16-bit char; otherwise the lead is skipped.
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         // Moves past the last byte the taken branch consumed.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   /**
    * Returns the plaintext for the slot chosen by id and seed, decrypting each slot at most once
    * and caching it in decoded; any failure, checked or not, leaves unchanged through rethrow.
    */
   private static String decrypt(int id, long seed) {
      try {
         // The slot index mixes id with the low 15 bits of seed, so id and seed must be the pair
         // emitted at one call site.
         int index = id ^ (int) (seed & 0x7FFFL) ^ (-555560479 ^ -555571160);
         if (decoded[index] == null) {
            Object[] params;
            lookup: {
               try {
                  // Reuses this thread's cipher objects if they exist, and otherwise creates and
                  // stores them.
                  Long threadId = Thread.currentThread().getId();
                  params = (Object[]) threadParams.get(threadId);
                  if (params != null) {
                     break lookup;
                  }
                  params = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  threadParams.put(threadId, params);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // The DES key is seed's eight bytes in big-endian order, e.g. seed 0x0102030405060708
            // gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            int i = 1;
            while (i < 8) {
               // Shifting left by 8*i and then right by 56 isolates byte i, counting from the top.
               keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The Cipher is initialized on every call because the key differs per seed while one
            // Cipher serves all slots on this thread.
            SecretKey secretKey = ((SecretKeyFactory) params[1]).generateSecret(spec);
            ((Cipher) params[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) params[2]);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, recovering the stored
            // ciphertext bytes.
            byte[] bytes = encoded[index].getBytes("ISO-8859-1");
            decoded[index] = decodeUtf8(((Cipher) params[0]).doFinal(bytes));
         }
         return decoded[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Checks existence through the same name mapping that openStream uses.
    */
   @Override
   public boolean hasResource(ResourceIdentifier id) {
      return this.exists(describeRequest(id));
   }

   @Override
   public String getName2() {
      // Uses the last segment of root, e.g. a root of /packs/a gives a.
      return this.root.getName();
   }

   /**
    * Reads the whole stream as UTF-8 JSON, requires a top-level object, and hands the requested
    * section to serializer.
    */
   static LayerSource parseJson(GsonRegistry serializer, InputStream stream, String section) {
      BufferedReader reader = null;

      JsonObject json;
      try {
         reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8));
         // getAsJsonObject throws IllegalStateException for an array or primitive at the top
         // level, and the catch below turns that into JsonParseException.
         json = (new JsonParser()).parse(reader).getAsJsonObject();
      } catch (RuntimeException e) {
         throw new JsonParseException(e);
      } finally {
         // Closing the reader also closes stream, on success or failure, and closeQuietly
         // tolerates null if the reader was never built.
         IOUtils.closeQuietly(reader);
      }

      if (assertionsDisabled) {
         throw null;
      }
      // Parsing is complete and the reader closed before deserialization starts.
      return serializer.deserialize(section, json);
   }

   /**
    * Throws thrown as is: the cast to T is erased, so checked exceptions pass without being
    * declared, and callers write throw rethrow(...) so the compiler sees that branch end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Call site for decrypted strings held in cell 0; decryptSite1 to decryptSite4 repeat this with
    * cells 2 to 5, so each source location keeps its own linked site.
    */
   private static String decryptSite0(int id, long seed) {
      // Builds the site at most once, and if two threads race, keep retains the first result for
      // both.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(invokedynamicBootstrapCallSite(), MethodHandles.lookup(), "", invokedynamicStringType()), null);
         } catch (LinkageError error) {
            // A linkage failure is cached as well, so every later call rethrows the same error
            // instead of retrying.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly the (int, long)String type that the site was created with.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Resolves once, into cell 1, a handle to this class's static method shaped (Lookup, String,
    * MethodType)CallSite; reflective failures are stored as the matching LinkageError.
    */
   private static MethodHandle invokedynamicBootstrapCallSite() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileAssetSource.class, "", invokedynamicCallSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType invokedynamicCallSiteType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType invokedynamicStringType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   private static String decryptSite1(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(invokedynamicBootstrapCallSite(), MethodHandles.lookup(), "", invokedynamicStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite2(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(invokedynamicBootstrapCallSite(), MethodHandles.lookup(), "", invokedynamicStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite3(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(invokedynamicBootstrapCallSite(), MethodHandles.lookup(), "", invokedynamicStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite4(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(invokedynamicBootstrapCallSite(), MethodHandles.lookup(), "", invokedynamicStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Resolves once, into cell 6, a handle to the static method shaped (Lookup, MutableCallSite,
    * String, Object[])Object, which bootstrap then binds per site.
    */
   private static MethodHandle invokedynamicBootstrapStringHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(FileAssetSource.class, "", invokedynamicConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType invokedynamicConstantType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   static {
      try {
         // Builds a DES cipher from key, decrypts each chunk of the data string into strings, and
         // ends by publishing encoded, decoded and log; any failure leaves through rethrow and
         // fails class initialization.
         long keyBits = key ^ (0x133bdd583ff9f221L ^ 0x133bc221b7659677L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Same big-endian key layout as decrypt, so both paths derive keys the same way.
         keyBytes[0] = (byte) (int) (keyBits >>> 56);
         int i = 1;
         while (i < 8) {
            keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[5];
         int count = 0;
         String data = "";
         int dataLength = ""
               .length();
         // The first chunk is 24 chars long, and each later chunk's length is read from the char
         // just after the previous chunk.
         int chunkLength = 24;
         int offset = -1;

         outer:
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int section = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // Each chunk holds ciphertext bytes in ISO-8859-1 form, and this first decryption
               // yields, per slot, text that decrypt later decrypts again with a per-site key.
               String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (section) {
                  case 0:
                     strings[count++] = value;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // decoded gets the same length as strings so decrypt can index both arrays
                     // with one slot number.
                     encoded = strings;
                     decoded = new String[5];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     // log is assigned only here, so warn works only after this initializer
                     // completes.
                     log = LogManager.getLogger();
                     break outer;
                  default:
                     strings[count++] = value;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     // Once the first data string is used up, the state resets to read a second
                     // one, whose chunks go through case 0.
                     data = "";
                     dataLength = ""
                           .length();
                     chunkLength = 24;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               section = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static final class CallSiteLinkage {
      /**
       * Cells 0 and 2 to 5 hold the call sites of decryptSite0 to decryptSite4, cell 1 the
       * call-site bootstrap handle, and cell 6 the constant-resolving handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet fills only an empty cell, so a thread that loses a race drops its own
         // result and returns the winner's, and all callers see one value.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored error on every call, so a failed link keeps failing the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap with (lookup, name, type) and checks that the result is a CallSite
       * whose target type equals arguments[2], the requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            // Errors pass unchanged, and anything else becomes BootstrapMethodError, matching how
            // invokedynamic linkage reports failures.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      /**
       * Runs a constant bootstrap only if it takes at least two parameters with Lookup first, then
       * converts its result to the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective exception into the corresponding LinkageError, reusing a
       * LinkageError cause when one exists; e.g. NoSuchMethodException becomes NoSuchMethodError,
       * and unmatched types become IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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

            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The same undeclared rethrow as rethrow, used by the decryptSiteN helpers to pass failures
       * from invokeExact through unchanged.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
