/*
 * Loads an image resource into a texture, and gets two strings it needs from an encrypted table
 * through call sites that are linked lazily. The static initializer builds a DES/CBC decryptor
 * from a class-wide key, splits a packed table into length-prefixed chunks, and decrypts and
 * interns each chunk into encryptedStrings. load opens the resource and reads the image. It may
 * then read filter options to set the linear and clamp flags, and it uploads through one of two
 * paths chosen by a global setting. decryptEntryName and decryptWarning each link a
 * MutableCallSite once through bootstrap. On its first call that site runs decrypt and then
 * re-pins itself to the result as a constant, and CallSiteLinkage.cells caches each linked value
 * or failure by slot.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoadingEntry extends AbstractTexture {
   /**
    * Assigned only at the end of the static initializer, after the table has been decrypted, so
    * any failure before that point leaves the class unusable.
    */
   private static final Logger log;
   /**
    * Passed to the content provider, to the Camera upload path and into the metadata warning
    * message.
    */
   protected final ResourceIdentifier resourceLocation;

   /**
    * Each entry is the output of the first decryption pass in the static initializer; decrypt
    * treats it as ciphertext again, turning its chars back into bytes with ISO-8859-1.
    */
   private static final String[] encryptedStrings;
   /**
    * Indexed in parallel with encryptedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedCache; // Cache for decrypted strings
   /**
    * Maps a boxed thread id to an Object[3] holding {Cipher, SecretKeyFactory, IvParameterSpec},
    * so each thread reuses its own Cipher instead of sharing one.
    */
   private static final Map cipherPerThread; // Cache for per-thread cipher objects

   /**
    * Computed once when the class initializes; the static initializer and load each XOR it with
    * their own constant before use.
    */
   private static final long key = Bootstrap3.create(0xfe3b7a64dc4a992aL ^ 0xa1901188682181cdL, 0xc3643f3fe87a180cL ^ 0x83a83a3b29ab19e1L, MethodHandles.lookup().lookupClass()).scale(0x5f149de129bf5d0L ^ 0x5f19f9846a1b0caL);

   /**
    * Defaults to false, so every "throw null" guard does nothing; if it is set true, each guard
    * throws NullPointerException at that point.
    */
   public static boolean assertionsDisabled;

   static {
      try {
         cipherPerThread = new HashMap<>(13);
         // The table key differs from key by a fixed XOR, so it is separate from the per-string
         // keys that decrypt receives.
         long tableKey = key ^ (0x8aa17dc427f19cb6L ^ 0x8aa1350069fddddeL);

         // DES decryptor for the string table, keyed from the class key and an all-zero vector
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
         // Lays the long out big-endian: shifting left by i*8 and then unsigned right by 56
         // isolates byte i from the top, so 0x0102030405060708L gives bytes 01, 02, … 08.
         final byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (tableKey >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (tableKey << (i * 8) >>> 56);
            if (assertionsDisabled) throw null;
         }
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         cipher.init(Cipher.DECRYPT_MODE, keyfactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

         // The packed table holds length-prefixed chunks, the first one 16 long
         String[] decoded = new String[2];
         int encryptedIndex = 0;
         String stringArray = "";
         int totalLength = "".length();
         int chunkLength = 16;
         // offset starts at -1 and is incremented before each substring, which skips the single
         // length char between chunks: the first chunk covers [0,16), the char at 16 gives the
         // next length n, and the next chunk covers [17,17+n).
         int offset = -1;
         while (true) {
            offset++;
            String val = stringArray.substring(offset, offset + chunkLength);
            if (assertionsDisabled) throw null;
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the raw ciphertext survives
            // the trip through a String; doFinal also strips the PKCS5 padding.
            decoded[encryptedIndex++] = decodeUtf8(cipher.doFinal(val.getBytes("ISO-8859-1"))).intern();
            // After the add, offset points at the next chunk's length char, or at or past the end
            // once the last chunk has been read.
            if ((offset += chunkLength) >= totalLength) {
               break;
            }
            chunkLength = stringArray.charAt(offset);
         }

         encryptedStrings = decoded;
         decryptedCache = new String[2];
         if (assertionsDisabled) throw null;
         log = LogManager.getLogger();
      } catch (Throwable exc) {
         // Rethrows the original exception unwrapped, checked ones included; escaping a static
         // initializer, it reaches callers as ExceptionInInitializerError.
         throw sneakyThrow(exc);
      }
   }

   public LoadingEntry(ResourceIdentifier resourceLocation) {
      this.resourceLocation = resourceLocation;
   }

   // The low 15 bits of the key are mixed into the table index; the whole key forms the DES key.
   private static String decrypt(int index, long key) {
      try {
         // The caller's index is XORed with key bits and a constant before use, so the value
         // passed in is not the slot itself; the result must land in 0..1 or the array access
         // throws.
         index ^= (int) (key & (0xc13b24158ab5a3deL ^ 0xc13b24158ab5dc21L)) ^ (-1822009273 ^ -1822003667);

         // Each slot is decrypted at most once per successful write; two threads that race here
         // both decrypt and store the same text.
         if (decryptedCache[index] == null) {
            Object[] data;
            cipherSetup: {
               try {
                  // First see if there's a cipher already initialized for this thread
                  Long threadID = Thread.currentThread().getId();
                  data = (Object[]) cipherPerThread.get(threadID);
                  if (data != null) {
                     // An existing per-thread entry skips creating the cipher objects.
                     break cipherSetup;
                  }
                  // Doesn't exist yet, creating a new cipher for this thread
                  data = new Object[3];
                  data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  data[1] = SecretKeyFactory.getInstance("DES");
                  data[2] = new IvParameterSpec(new byte[8]);
                  cipherPerThread.put(threadID, data);
               } catch (Exception e) {
                  // Creation failures are wrapped here, and the outer catch then rethrows the
                  // wrapper unchanged.
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) throw null;
            }

            // Create decryption key
            final byte[] keyBytes = new byte[8];
            // Same big-endian byte extraction as the static initializer, but applied to the key
            // argument, so every string can use a different DES key.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << (i * 8) >>> 56);
               if (assertionsDisabled) throw null;
            }

            // Decrypt using the cipher for this thread
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) data[1]).generateSecret(keySpec);
            ((Cipher) data[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) data[2]);
            byte[] inputBytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = decodeUtf8(((Cipher) data[0]).doFinal(inputBytes));
         }

         return decryptedCache[index];
      } catch (Throwable exc) {
         throw sneakyThrow(exc);
      }
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 sequences into chars; the output never needs more
    * chars than there are input bytes, so the array is sized to bytes.length. For example, C3 A9
    * gives (0x03<<6)|0x29 = 0xE9, and E2 82 AC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
    */
   private static String decodeUtf8(byte[] bytes) {
      int byteArrayLength = bytes.length;
      int currentIndex = 0;
      char currentByte;
      char[] decodedChars = new char[bytes.length];

      for (int index = 0; index < byteArrayLength; index++) {
         // Unsigned conversion in this way guarantees result >= 0, similarly result2... etc.
         currentByte = (char) (0xFF & bytes[index]);
         // Continuation bytes 0x80–0xBF that appear on their own also fall into this branch and
         // are copied as chars.
         if (currentByte < 0xC0) {
            // Bytes below 0xC0 are copied as a single char
            decodedChars[currentIndex++] = currentByte;
         } else if (currentByte < 0xE0) {
            // UTF-8 two-byte multi-byte character.
            index++;
            // The index++ above consumes the continuation byte, so the loop's own increment moves
            // on to the next sequence.
            decodedChars[currentIndex++] = (char) ((currentByte & 0x1F) << 6 | (char) (0x3F & bytes[index]));
         } else if (index < byteArrayLength - 2) {
            // UTF-8 three-byte multi-byte character.
            index++;
            char result2 = (char) ((currentByte & 0x0F) << 12 | (char) ((0x3F & bytes[index]) << 6));
            index++;
            // A lead byte of 0xE0 or higher is decoded only when at least two bytes follow it;
            // otherwise it is dropped and nothing is written.
            decodedChars[currentIndex++] = (char) (result2 | (char) (0x3F & bytes[index]));
         }
         if (assertionsDisabled) throw null;
      }

      // Only the first currentIndex chars hold decoded data; the rest of the array is unused.
      return new String(decodedChars, 0, currentIndex);
   }

   /**
    * Reloads the texture. It releases the current one, opens the resource and reads the image.
    * When the resource allows it, it reads filter options into the linear and clamp flags, then
    * uploads the image with them. The stream is closed whether or not any step fails.
    */
   @Override
   public void load(ContentProvider resourceManager) throws IOException {
      // A per-method key; each decrypt call below XORs it again with its own constant to form the
      // key it passes.
      long key = LoadingEntry.key ^ (0x9ae593a86a432f4eL ^ 0x9ae5bb1868ebe98dL);
      // Runs before the resource is opened, so it takes effect even when opening or reading then
      // fails.
      this.release();
      InputStream inputstream = null;
      try {
         ResourceSource2 resource = resourceManager.openEntryFor(this.resourceLocation);
         inputstream = resource.openStream();
         BufferedImage bufferedImage = ImageLoader.readImage(inputstream);
         // Both flags stay false when the metadata is missing, disabled or fails to parse.
         boolean clamp = false, linear = false;

         boolean useConfig = resource.isEnabled();
         if (useConfig) {
            if (assertionsDisabled) throw null;
            readMetadata: {
               try {
                  // Opens the entry whose name is decrypted here and casts it to FilterOptions; a
                  // null result leaves both flags at their defaults.
                  FilterOptions filterOptions = (FilterOptions) resource.openEntry(decryptEntryName(733205286 ^ 733190001, 0xfa220b34dcad7f09L ^ 0xa1e7fedff5cf70bdL ^ key));
                  if (filterOptions != null) {
                     if (assertionsDisabled) throw null;
                     // linear takes getInverted and clamp takes getEnabled.
                     linear = filterOptions.getInverted();
                     clamp = filterOptions.getEnabled();
                  }
               } catch (RuntimeException runtimeexception) {
                  // A RuntimeException while reading metadata is logged with the decrypted message
                  // prefix and the location, and loading continues with the default flags.
                  log.warn(decryptWarning(-816121897 ^ -816126805, 0x32a6d765db579eb8L ^ 0x5622f4e4509a4626L ^ key) + this.resourceLocation, runtimeexception);
                  break readMetadata;
               }
               if (assertionsDisabled) throw null;
            }
         }

         // The same variable is reused, now for the global Config setting that picks the upload
         // path.
         useConfig = Config.isEnabled();

         if (useConfig) {
            if (assertionsDisabled) throw null;
            // Unlike the other path, this one also receives the resource manager, the location and
            // the texture object.
            Camera.uploadImage(this.getTextureId(), bufferedImage, linear, clamp, resourceManager, this.resourceLocation, this.getTexture());
         } else {
            ImageLoader.uploadImageFiltered(this.getTextureId(), bufferedImage, linear, clamp);
            if (assertionsDisabled) throw null;
         }
      } finally {
         // inputstream is still null if openEntryFor or openStream threw, so the close is skipped
         // in that case.
         if (inputstream != null) {
            inputstream.close();
         }
      }
      if (assertionsDisabled && inputstream != null) throw null;
   }

   /**
    * T is inferred as RuntimeException at each call, so checked exceptions pass through without
    * being declared; the return type only lets callers write "throw sneakyThrow(e)", and the
    * method never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Four one-shot slots: 0 holds the bootstrapString handle, 1 the entry-name call site, 2 the
    * bootstrap handle and 3 the warning call site. Each slot holds either a value or the
    * LinkageError from the attempt to link it.
    */
   private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

      final Object value;

      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
         // compareAndSet keeps only the first result stored, so threads that race on the same slot
         // all read back the winner's cell.
         cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
         return cells.get(index);
      }

      /**
       * A stored error is thrown again on every access, so a failed link fails the same way on
       * each call.
       */
      Object get() {
         if (error != null) {
            throw error;
         } else {
            return value;
         }
      }

      /**
       * Calls the factory with (lookup, name, type) and accepts only a CallSite whose target type
       * equals args[2]. Errors pass through as they are, and any other throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle factory, Object... args) {
         try {
            Object result = factory.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error error) {
            throw error;
         } catch (Throwable exception) {
            throw new BootstrapMethodError(exception);
         }
      }

      /**
       * Requires at least two parameters with a Lookup first, then casts the factory's result to
       * the Class in args[2] through an identity handle.
       */
      static Object constant(MethodHandle factory, Object... args) {
         try {
            if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class) args[2]).invoke(factory.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable exception) {
            throw new BootstrapMethodError(exception);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError; the later checks overwrite the
       * default, so NoSuchMethodException becomes NoSuchMethodError. The cause is the original's
       * cause if it has one, otherwise the original.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError) exception.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
         if (exception instanceof IllegalAccessException) {
            error = new IllegalAccessError(exception.getMessage());
         }
         if (exception instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(exception.getMessage());
         }
         if (exception instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(exception.getMessage());
         }
         error.initCause(exception.getCause() == null ? exception : exception.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow, used on the results of invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
         throw (T) exception;
      }
   }

   /**
    * Builds the call site for a string lookup. bootstrapString collects the call's arguments into
    * an Object[] and gets (lookup, site, name) prepended. explicitCastArguments then adapts the
    * result to the site's (int,long)String type, so the first call runs bootstrapString.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType callSignature) {

      MutableCallSite callSite = new MutableCallSite(callSignature);
      try {

         MethodHandle fallback = bootstrapStringHandle().asCollector(Object[].class, callSignature.parameterCount());
         Object[] msgArgs = new Object[]{lookup, callSite, name};
         callSite.setTarget(MethodHandles.explicitCastArguments(
                 MethodHandles.insertArguments(fallback, 0, msgArgs), callSignature));
      } catch (Exception e) {
         // The message carries the name and signature so a linking failure can be traced to its
         // call site.
         throw new RuntimeException("" + " : " + name + " : " + callSignature.toString(), e);
      }
      if (assertionsDisabled) throw null;
      return callSite;
   }

   // Decrypts once, then pins the call site to the decrypted constant
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {

      // The collector boxed the int and long into Object[], and these casts unbox them.
      String value = decrypt((int) args[0], (long) args[1]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] paramTypes = {
              int.class,
              long.class
      };
      // Dropping the (int,long) parameters keeps the site's type unchanged, so later invocations
      // return the constant without decrypting again.
      callSite.setTarget(MethodHandles.dropArguments(constant, 0, paramTypes));
      return value;
   }

   /**
    * Looks up the handle once and caches it in slot 0; a lookup failure is cached as an error and
    * thrown on every later call.
    */
   private static MethodHandle bootstrapStringHandle() {

      CallSiteLinkage data = CallSiteLinkage.cells.get(0);
      if (data == null) {

         try {
            data = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(LoadingEntry.class,
                    "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException exception) {
            data = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(exception));
         } catch (LinkageError exception) {
            data = CallSiteLinkage.keep(0, null, exception);
         }
      }
      return (MethodHandle) data.get();
   }

   /**
    * Must match bootstrapString's parameter list exactly for findStatic to resolve it.
    */
   private static MethodType bootstrapStringType() {

      Class<?> returnType = Object.class;
      Class<?>[] paramTypes = {
              MethodHandles.Lookup.class,
              MutableCallSite.class,
              String.class,
              Object[].class
      };
      return MethodType.methodType(returnType, paramTypes);
   }

   /**
    * Links slot 1 once through bootstrap. Only LinkageError is caught, which is enough because
    * site wraps every other failure in BootstrapMethodError, a LinkageError subclass.
    */
   private static String decryptEntryName(int arg1, long arg2) {

      CallSiteLinkage data = CallSiteLinkage.cells.get(1);
      if (data == null) {

         try {
            data = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError exception) {
            data = CallSiteLinkage.keep(1, null, exception);
         }
      }
      try {

         // invokeExact needs the exact (int,long)String shape, which decryptType gives the site.
         return (String) ((CallSite) data.get()).getTarget().invokeExact(arg1, arg2);
      } catch (final Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Looks up the handle once and caches it in slot 2; failures are cached the same way as in
    * bootstrapStringHandle.
    */
   private static MethodHandle bootstrapHandle() {

      CallSiteLinkage data = CallSiteLinkage.cells.get(2);
      if (data == null) {

         try {
            data = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(LoadingEntry.class,
                    "", bootstrapType()), null);
         } catch (ReflectiveOperationException exception) {
            data = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(exception));
         } catch (LinkageError exception) {
            data = CallSiteLinkage.keep(2, null, exception);
         }
      }
      return (MethodHandle) data.get();
   }

   /**
    * The standard invokedynamic bootstrap shape, matching bootstrap's signature.
    */
   private static MethodType bootstrapType() {

      Class<?> returnType = CallSite.class;
      Class<?>[] paramTypes = {
              MethodHandles.Lookup.class,
              String.class,
              MethodType.class
      };
      return MethodType.methodType(returnType, paramTypes);
   }

   /**
    * Shared by both string call sites and matched by the (int,long) arguments that load passes.
    */
   private static MethodType decryptType() {

      Class<?> returnType = String.class;
      Class<?>[] paramTypes = {
              int.class,
              long.class
      };
      return MethodType.methodType(returnType, paramTypes);
   }

   /**
    * Works like decryptEntryName but uses slot 3, so each helper keeps its own call site and its
    * own pinned constant.
    */
   private static String decryptWarning(int arg1, long arg2) {

      CallSiteLinkage data = CallSiteLinkage.cells.get(3);
      if (data == null) {

         try {
            data = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError exception) {
            data = CallSiteLinkage.keep(3, null, exception);
         }
      }
      try {

         return (String) ((CallSite) data.get()).getTarget().invokeExact(arg1, arg2);
      } catch (final Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }
}
