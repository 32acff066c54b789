/*
 * Receives loaded profile textures for one PlayerInfoEntry and records them on it. A skin sets the
 * skin location plus a metadata value, with a fallback value when the metadata is null; a cape
 * sets the cape location. The metadata key and the fallback are produced at run time by
 * DES-decrypting stored text. The static initialiser fills encryptedStrings, and decryptString
 * decrypts a slot on first use and caches it. decryptLinked0 and decryptLinked1 obtain strings
 * through call sites that are linked lazily, with each link result kept in the CallSiteLinkage
 * cells.
 */
package app.strings;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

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

class TextureLoadCallback implements TextureCallback {

   /**
    * Decrypted text per slot, filled on demand by decryptString; a null entry means that slot has
    * not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Every key in this class is baseKey XORed with a constant, so all decryption here depends on
    * this derived value.
    */
   private static final long baseKey = Bootstrap3.forClass(0x8fbaef08b28f170dL ^ 0x429d122b961572cL,
         0xcb3aa12b5168052cL ^ 0x803803d582b63a4aL, MethodHandles.lookup().lookupClass())
         .derive(0x640db3a6e17a5137L ^ 0x640d1a464d2e791dL);
   /**
    * Ciphertext per slot, set once by the static initialiser and read by decryptString.
    */
   private static final String[] encryptedStrings;
   final PlayerInfoEntry owner;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so the cipher
    * objects are reused within a thread.
    */
   private static final Map cipherCache = new HashMap<>(13);

   static {
      try {
         long key = baseKey ^ (0xeba82a3f19543c2L ^ 0xebaea78260229e5L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The key is split big-endian: byte i is the key shifted left by 8*i with its top 8 bits
         // kept, so 0x0102030405060708 gives bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
         }
         // CBC mode with an all-zero IV, matching the parameters decryptString uses.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String packed = "";
         int length = packed.length();
         int chunkLength = 16;
         // Starting at -1 makes the first ++position read from 0, giving the first chunk 0..16.
         // position then becomes 16, the length is read from char 16, and the next chunk starts at
         // 17, past that length char.
         int position = -1;
         // Each chunk after the first is prefixed by a char holding its length.
         while (true) {
            String chunk = packed.substring(++position, position + chunkLength);
            strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // The loop stops once position reaches or passes the end of the packed text.
            if ((position += chunkLength) >= length) {
               break;
            }
            chunkLength = packed.charAt(position);
         }
         encryptedStrings = strings;
         // Starts all null; decryptString fills the slots lazily.
         decryptedStrings = new String[2];
      } catch (Throwable thrown) {
         // rethrow throws the original throwable unchanged, so class initialisation fails with
         // that error.
         throw rethrow(thrown);
      }
   }

   TextureLoadCallback(PlayerInfoEntry owner) {
      this.owner = owner;
   }

   @Override
   public void onTextureLoaded(MinecraftProfileTexture.Type type, ResourceIdentifier resourceLocation, MinecraftProfileTexture profileTexture) {
      long key = baseKey ^ (0x3fb865e5a41736fdL ^ 0x3fb81a959cd144d2L);
      int flow = Flags.current();
      // A non-zero flow state skips the type dispatch and stores the location as the cape.
      if (flow == 0) {
         // The switch only runs when the flow state is zero.
         switch(type) {
         case SKIN:
            PlayerInfoEntry.setSkin(this.owner, resourceLocation);
            // The metadata key is decrypted using an int index and a long key, each built from
            // XORed constants, and the long is also mixed with this method's key.
            PlayerInfoEntry.setSkinMetadata(this.owner, profileTexture.getMetadata(decryptLinked0((int) ((long) -1767682002 ^ -1767700328), 0xbc67dfa6259cfcc4L ^ 0xff30cbd640cd2eedL ^ key)));
            // A non-null metadata value is kept as is; only a null one is replaced by the
            // decrypted fallback below.
            if (PlayerInfoEntry.getSkinMetadata(this.owner) != null) {
               return;
            }

            PlayerInfoEntry.setSkinMetadata(this.owner, decryptLinked1((int) ((long) 1103515 ^ 1109660), 0xa1359823c133435eL ^ 0xd31c2fbbc47ff1c7L ^ key));
            return;
         case CAPE:
            PlayerInfoEntry.setCape(this.owner, resourceLocation);
            return;
         // Texture types other than skin and cape are ignored.
         default:
            return;
         }
      }

      // The metadata read here is discarded.
      PlayerInfoEntry.getSkinMetadata(this.owner);
      PlayerInfoEntry.setCape(this.owner, resourceLocation);
   }

   /**
    * Receives the call's own (index, key) arguments in parameters, decrypts once, then retargets
    * the call site to a constant that drops those two arguments. Later calls through the site
    * return the string without decrypting, and the first call gets the value returned here.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] parameters) {
      String value = decryptString(((Integer) parameters[0]).intValue(), ((Long) parameters[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = int.class;
      parameterTypes[1] = long.class;
      mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, parameterTypes));
      return value;
   }

   // Decodes the one-, two- and three-byte character sequences of the decrypted data.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for (int index = 0; index < length; index++) {
         int value;
         // Bytes below 0xC0 map straight to a char.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            chars[count++] = (char) (high | (char) (bytes[++index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            char middle = (char) (high | (char) (bytes[++index] & 0x3F) << 6);
            chars[count++] = (char) (middle | (char) (bytes[++index] & 0x3F));
         }
      }

      // count can be below length, because a multi-byte sequence yields one char.
      return new String(chars, 0, count);
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   /**
    * Builds a mutable call site whose first target is a handle of bootstrapConstant's shape. The
    * lookup, the site and the name are inserted in front, the call's own arguments are collected
    * into the Object[], and explicitCastArguments adapts the result to methodType.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
      MutableCallSite mutableCallSite = new MutableCallSite(methodType);

      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
         Object[] parameters = new Object[3];
         parameters[0] = lookup;
         parameters[1] = mutableCallSite;
         parameters[2] = name;
         MethodHandle lookupHandle = MethodHandles.insertArguments(handle, 0, parameters);
         mutableCallSite.setTarget(MethodHandles.explicitCastArguments(lookupHandle, methodType));
      } catch (Exception exception) {
         throw new RuntimeException("" + "" + name + "" + methodType.toString(), exception);
      }

      return mutableCallSite;
   }

   private static String decryptString(int index, long key) {
      try {
         // The slot comes from index XOR the low 15 bits of key XOR 4838; index 4838 with low bits
         // 1 gives slot 1. With two entries per array, only slots 0 and 1 exist.
         int slot = index ^ (int) (key & 0x7FFFL) ^ 4838;
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            try {
               // Each thread gets its own cipher objects, because init changes a Cipher's state.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[]) cipherCache.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, ciphers);
               }
            } catch (Exception exception) {
               throw new RuntimeException("", exception);
            }

            // Same big-endian byte split as the static initialiser.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
               keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            // ISO-8859-1 maps each char to one byte, giving back the raw ciphertext bytes.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast lets any throwable, including a checked one, escape undeclared. It never
    * returns; the return type only allows callers to write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * The first call links a call site and stores it, or the LinkageError, in cell 0, so later
    * calls reuse the site or rethrow that error from get(). invokeExact needs exactly (int, long)
    * returning String, which is the shape decryptType gives. decryptLinked1 works the same way
    * with cell 2.
    */
   private static String decryptLinked0(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds a static handle of bootstrapType's shape; a reflective failure is stored as a
    * LinkageError made by failure.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TextureLoadCallback.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptLinked1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3 holds a static handle of constantBootstrapType's shape, stored the same way as in
    * bootstrapHandle.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(TextureLoadCallback.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking it; cells 0 to 3 each
    * store one per lazily linked value.
    */
   private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first stored result, so threads that race here all return
         // the same winner.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals arguments[2]. Errors pass through unchanged; any other
       * throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object value = bootstrap.invokeWithArguments(arguments);
            if (!(value instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return value;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle constant, Object... arguments) {
         try {
            // The handle must take at least two parameters with a Lookup first. Its result is
            // passed through identity for the class in arguments[2], which casts it to that type.
            if (constant.type().parameterCount() < 2
                  || constant.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(constant.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError, so a NoSuchMethodException
       * becomes a NoSuchMethodError. A LinkageError cause is returned as is; otherwise the cause
       * is set to the exception's own cause, or to the exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException roe) {
         if (roe.getCause() instanceof LinkageError) {
            return (LinkageError) roe.getCause();
         }
         LinkageError linkage = new IncompatibleClassChangeError(roe.getMessage());
         if (roe instanceof IllegalAccessException) {
            linkage = new IllegalAccessError(roe.getMessage());
         }
         if (roe instanceof NoSuchMethodException) {
            linkage = new NoSuchMethodError(roe.getMessage());
         }
         if (roe instanceof NoSuchFieldException) {
            linkage = new NoSuchFieldError(roe.getMessage());
         }
         linkage.initCause(roe.getCause() == null ? roe : roe.getCause());
         return linkage;
      }

      static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
         throw (T) failure;
      }
   }
}
