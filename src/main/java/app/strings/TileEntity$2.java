/*
 * Describes the block at a tile entity's position through Callable.call, formatting its numeric
 * id, unlocalized name and block class name with a format string, or returning a fallback string
 * followed by the id if any step fails. Both strings are fetched through MutableCallSites that
 * decryptSite and decryptSiteFallback each link once and cache in LinkedCell slots. bootstrapSite
 * points every new site at a handle typed like bootstrapConstant, which obtains the string from
 * decryptString and retargets the site to a constant, so later calls skip decryption. The static
 * initialiser derives a DES key from a Bootstrap3 seed and decrypts a packed table into
 * encryptedStrings; decryptString runs each entry through DES again with a per-call key and caches
 * the result in decodedStrings.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

class TileEntity$2 implements Callable {
   private static boolean $assertionsOff;
   final TileEntity tileEntity;
   private static final long seed;
   private static final String[] encryptedStrings;
   private static final String[] decodedStrings;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so threads do not share one
    * Cipher's state.
    */
   private static final Map threadCiphers;

   TileEntity$2(TileEntity tileEntity) {
      this.tileEntity = tileEntity;
   }

   @Override
   public String call() {
      long key = seed ^ (0x57fd624b034c74f5L ^ 0x57fd5d9602c8988bL);
      // The block is read live from the tile entity's world at its stored position, so the id
      // reflects the block there now.
      BlockState state = this.tileEntity.world.getBlockState(this.tileEntity.position);
      int blockId = Block.getIdFromBlock(state.getBlock());

      try {
         // The per-call key is folded into the second argument; decryptString later mixes it with
         // the index to pick a table slot.
         String format = decryptSite(600100829 ^ 600086187, 0xa5ae4d494fbb3efcL ^ 0xf36964eaefe91da0L ^ key);
         // The array fills three format arguments in order: id, unlocalized name and block class
         // name.
         Object[] args = new Object[-1662567224 ^ -1662567221];
         args[2113902216 ^ 2113902216] = blockId;
         args[631704029 ^ 631704028] = Block.getBlockById(blockId).getUnlocalizedName();
         args[1627204347 ^ 1627204345] = Block.getBlockById(blockId).getClass().getCanonicalName();
         return String.format(format, args);
      } catch (Throwable thrown) {
         // Any Throwable while building the formatted text is caught, and a second string plus the
         // bare numeric id is returned instead.
         return decryptSiteFallback(-233800023 ^ -233823119, 0xeed7348717e91bf5L ^ 0xf3cf206d0b0c3b06L ^ key) + blockId;
      }
   }

   static {
      // The seed depends on this class, because lookupClass() passes TileEntity$2 itself to
      // Bootstrap3.create.
      long seedValue = Bootstrap3.create(0xdf8ebd0b3154d1cfL ^ 0x8bfa6ca8016d8d7cL, 0x68789edff1b9ee98L ^ 0x632c7b46441445f6L, MethodHandles.lookup().lookupClass()).scale(0x7be0349b6f0a4962L ^ 0x7be0d6186f04bf4cL);
      seed = seedValue;

      try {
         threadCiphers = new HashMap<>(1719199138 ^ 1719199151);
         long key = seedValue ^ (0x3c52c4b0165b1f73L ^ 0x3c52de0f76abc4dfL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1928162487 ^ 1928162485;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1743035363 ^ -1743035371];
         // Key bytes are derived from the key the same way as in decryptString, but here from the
         // seed-based key.
         keyBytes[-470504571 ^ -470504571] = (byte)((int)(key >>> (-1808316646 ^ -1808316638)));

         for(int i = 705329682 ^ 705329683; i < (-1922752157 ^ -1922752149); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (217959870 ^ 217959862) >>> (-497012589 ^ -497012565)));
            if ($assertionsOff) {
               throw null;
            }
         }

         // The IV is a fresh byte array, so all of its bytes are zero.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1657250212 ^ -1657250220]));
         String[] decrypted = new String[1531660859 ^ 1531660857];
         int count = 531904897 ^ 531904897;
         String packed = "";
         int length = "".length();
         int chunkLength = 1605666532 ^ 1605666548;
         // The loop increments offset before each substring to step past the length char; the
         // first chunk length comes from chunkLength's starting value instead.
         int offset = -1655484351 ^ 1655484350;

         // each chunk is followed by a char holding the length of the next chunk
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            int marker = 2013567524 ^ -2013567525;
            if ($assertionsOff) {
               throw null;
            }
            // ISO-8859-1 maps each char below 256 to one byte, so the chunk's chars reach the
            // cipher byte for byte.
            String value = charsFromBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ($assertionsOff) {
               throw null;
            }
            decrypted[count++] = value;
            // Stops once offset reaches the end of packed; otherwise the char at offset gives the
            // next chunk's length.
            if ((offset += chunkLength) >= length) {
               break;
            }
            chunkLength = packed.charAt(offset);
            if ($assertionsOff) {
               throw null;
            }
         }

         // The first-pass results stay ciphertext for decryptString, which decrypts each one again
         // with a key supplied by its caller.
         encryptedStrings = decrypted;
         // Every slot starts null, which decryptString reads as not yet decoded.
         decodedStrings = new String[-1749111129 ^ -1749111131];
         if ($assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a MutableCallSite of the requested type whose first target receives the lookup, the
    * site and the name, followed by the call's own arguments.
    */
   private static CallSite bootstrapSite(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers every argument of the call into one Object[], matching the last
         // parameter of the bootstrapConstant-shaped type.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[-1223879195 ^ -1223879194];
         leading[122812470 ^ 122812470] = lookup;
         leading[-745109880 ^ -745109879] = site;
         leading[-1621794057 ^ -1621794059] = name;
         // The three leading values are bound at position zero, and explicitCastArguments adapts
         // the Object-returning handle to the site's exact type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 1228282745 ^ 1228282745, leading), type));
      } catch (Exception e) {
         // The message carries the site's name and type so a linking failure can be traced to its
         // site.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      if ($assertionsOff) {
         throw null;
      }
      return site;
   }

   /**
    * Handles a site's first call: it unboxes the collected int and long, decrypts the string, and
    * replaces the target with a constant handle that ignores both arguments, so every later call
    * through this site returns the same string without decrypting.
    */
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString((Integer)args[-1203245818 ^ -1203245818], (Long)args[-777997189 ^ -777997190]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, -1666700502 ^ -1666700502, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   private static String decryptString(int index, long key) {
      try {
         // XOR with low bits of the key and a constant turns the index into a slot; for a given
         // key each slot matches exactly one index.
         int slot = index ^ (int)(key & (0x813ee010f391386aL ^ 0x813ee010f3914795L)) ^ (-323194302 ^ -323197663);
         // A filled slot is returned directly, so the cipher work runs once per slot.
         if (decodedStrings[slot] == null) {
            Object[] cipherState;
            try {
               long threadId = Thread.currentThread().getId();
               cipherState = (Object[])threadCiphers.get(threadId);
               // Cipher objects keep state between init and doFinal, so each thread gets its own
               // cipher, key factory and zero IV on its first decryption.
               if (cipherState == null) {
                  cipherState = new Object[336391588 ^ 336391591];
                  cipherState[1805533051 ^ 1805533051] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[415335781 ^ 415335780] = SecretKeyFactory.getInstance("DES");
                  cipherState[-547664379 ^ -547664377] = new IvParameterSpec(new byte[140291329 ^ 140291337]);
                  threadCiphers.put(threadId, cipherState);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            if ($assertionsOff) {
               throw null;
            }

            byte[] keyBytes = new byte[351546566 ^ 351546574];
            keyBytes[-36728792 ^ -36728792] = (byte)((int)(key >>> (-859535084 ^ -859535060)));

            for(int i = -1549940928 ^ -1549940927; i < (2107329008 ^ 2107329016); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (-76652570 ^ -76652562) >>> (-1214367881 ^ -1214367921)));
               if ($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[375203893 ^ 375203892]).generateSecret(spec);
            ((Cipher)cipherState[1807791312 ^ 1807791312]).init(-752479042 ^ -752479044, secretKey, (IvParameterSpec)cipherState[-989400721 ^ -989400723]);
            // ISO-8859-1 maps each char below 256 to one byte, so the stored string becomes the
            // ciphertext byte for byte.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            byte[] decrypted = ((Cipher)cipherState[541321326 ^ 541321326]).doFinal(encrypted);
            decodedStrings[slot] = charsFromBytes(decrypted);
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // decodes one-, two- and three-byte UTF-8 style sequences into chars
   private static String charsFromBytes(byte[] bytes) {
      int count = 616658863 ^ 616658863;
      int length = bytes.length;
      // Each output char consumes at least one input byte, so an array as long as the input cannot
      // overflow.
      char[] chars = new char[length];

      for(int i = -1099294543 ^ -1099294543; i < length; ++i) {
         int value;
         // A byte is sign-extended when widened to int, so it is masked before its range selects
         // the one-, two- or three-byte form.
         if ((value = (1340489890 ^ 1340489821) & bytes[i]) < (1776906833 ^ 1776906897)) {
            chars[count++] = (char)value;
            if ($assertionsOff) {
               throw null;
            }
         } else if (value < (-231272178 ^ -231271954)) {
            chars[count++] = (char)((char)(value & (731549417 ^ 731549430)) << (-1647937215 ^ -1647937209) | (char)(bytes[++i] & (1230025499 ^ 1230025508)));
            if ($assertionsOff) {
               throw null;
            }
         } else if (i < length - (209893286 ^ 209893284)) {
            chars[count++] = (char)((char)(value & (974986566 ^ 974986569)) << (-1450852166 ^ -1450852170) | (char)(bytes[++i] & (-581390830 ^ -581390803)) << (-2015930000 ^ -2015929994) | (char)(bytes[++i] & (-91582067 ^ -91582030)));
         }
         if ($assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 678831454 ^ 678831454, count);
   }

   /**
    * Resolves the handle with bootstrapConstant's type once and keeps it in cell 0; a lookup
    * failure is stored too, so every later call rethrows the same LinkageError.
    */
   private static MethodHandle constantBootstrapHandle() {
      LinkedCell linked = (LinkedCell)LinkedCell.cells.get(0);
      if (linked == null) {
         try {
            // ReflectiveOperationException is converted to the matching LinkageError so the cell
            // always holds an Error type.
            MethodHandle handle = MethodHandles.lookup().findStatic(TileEntity$2.class, "", constantBootstrapType());
            linked = LinkedCell.keep(0, handle, (LinkageError)null);
         } catch (ReflectiveOperationException e) {
            linked = LinkedCell.keep(0, (Object)null, LinkedCell.toError(e));
         } catch (LinkageError e) {
            linked = LinkedCell.keep(0, (Object)null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same scheme as constantBootstrapHandle, keyed on cell 2 and using the type with
    * bootstrapSite's signature.
    */
   private static MethodHandle siteBootstrapHandle() {
      LinkedCell linked = (LinkedCell)LinkedCell.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(TileEntity$2.class, "", siteBootstrapType());
            linked = LinkedCell.keep(2, handle, (LinkageError)null);
         } catch (ReflectiveOperationException e) {
            linked = LinkedCell.keep(2, (Object)null, LinkedCell.toError(e));
         } catch (LinkageError e) {
            linked = LinkedCell.keep(2, (Object)null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Links its call site once through linkSite with the (int, long) to String type and keeps it in
    * cell 1; the site's target then serves every later call.
    */
   private static String decryptSite(int index, long key) {
      LinkedCell linked = (LinkedCell)LinkedCell.cells.get(1);
      if (linked == null) {
         try {
            MethodHandle bootstrap = siteBootstrapHandle();
            Lookup lookup = MethodHandles.lookup();
            Object site = LinkedCell.linkSite(bootstrap, lookup, "", decryptType());
            linked = LinkedCell.keep(1, site, (LinkageError)null);
         } catch (LinkageError e) {
            linked = LinkedCell.keep(1, (Object)null, e);
         }
      }

      try {
         // invokeExact needs the call's static type to equal the site's type exactly, which the
         // int and long arguments and the String cast provide.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkedCell.passThrough(thrown);
      }
   }

   /**
    * Same as decryptSite, but uses cell 3, so this path gets its own site and caches its own
    * constant string.
    */
   private static String decryptSiteFallback(int index, long key) {
      LinkedCell linked = (LinkedCell)LinkedCell.cells.get(3);
      if (linked == null) {
         try {
            MethodHandle bootstrap = siteBootstrapHandle();
            Lookup lookup = MethodHandles.lookup();
            Object site = LinkedCell.linkSite(bootstrap, lookup, "", decryptType());
            linked = LinkedCell.keep(3, site, (LinkageError)null);
         } catch (LinkageError e) {
            linked = LinkedCell.keep(3, (Object)null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkedCell.passThrough(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Holds one linking outcome, either a value or the LinkageError that linking raised, in one of
    * four shared slots.
    */
   private static final class LinkedCell {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray cells = new AtomicReferenceArray<>(4);

      LinkedCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null makes the first stored outcome win when threads race, and reading
       * the slot back gives every caller that same outcome.
       */
      static LinkedCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (LinkedCell)null, new LinkedCell(value, error));
         return (LinkedCell)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Returns a LinkageError cause as is; otherwise picks IllegalAccessError, NoSuchMethodError
       * or NoSuchFieldError to match the exception, defaulting to IncompatibleClassChangeError,
       * with the cause set to the root cause or the exception itself.
       */
      static LinkageError toError(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object value = MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
               return value;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * The bootstrap must return a CallSite whose target type equals the requested type; Errors
       * pass through and other throwables are wrapped in BootstrapMethodError.
       */
      static Object linkSite(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * The unchecked cast rethrows any Throwable as is, checked or not, and the return type lets
       * callers write throw passThrough(...).
       */
      static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
