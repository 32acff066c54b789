/*
 * Builds a straight row of 5 by 5 block slices along a piece's depth, stone brick on the rim and
 * the Blocks.Config state inside, and saves the row length in the piece's tag. The tag key strings
 * are not written as literals. decryptSite0 and decryptSite1 each link a mutable call site on
 * first use. The site's first call routes through bootstrapCallSite and bootstrapConstant14 into
 * decrypt, which DES-decrypts a pooled string with a key built from key26. The site is then
 * retargeted to return that string as a constant, so later calls skip decryption.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RowPlacer extends AbstractStructurePiece {

   /**
    * Number of slices generate lays down, one per step along local z; it is saved and restored
    * under the same tag key.
    */
   private int cellCount;

   public RowPlacer() {
   }

   public RowPlacer(final int type, final Random random, final Box box, final Direction direction) {
      super(type);
      this.orientation = direction;
      this.boundingBox = box;
      // Row length follows the box's horizontal extent across the facing: Z size for FIRST or
      // SECOND, X size for any other direction, including null.
      cellCount = direction != Direction.FIRST && direction != Direction.SECOND ? box.getSizeX() :
            box.getSizeZ();
   }

   @Override
   protected void writeAdditional(final CompoundTag tag) {
      // siteKey mixes key26 into the long passed to the string site; decrypt later derives both
      // the pool index and the DES key from the int and long given here.
      long siteKey = key26 ^ (0x3868e151911cdb42L ^ 0x3868813e097ee192L);
      super.writeAdditional(tag);
      tag.putInt(decryptSite0(423830063 ^ 423836723, 0x4e50a668548bfbbcL ^ 0x148130af367650a4L ^ siteKey), cellCount);
   }

   @Override
   protected void readAdditional(final CompoundTag tag) {
      // The constants differ from writeAdditional's, but both calls are meant to yield the same
      // tag key so a saved count can be read back.
      long siteKey = key26 ^ (0xe73b0358226c2198L ^ 0xe73b6d05adde5107L);
      super.readAdditional(tag);
      cellCount = tag.getInt(
            decryptSite1(-2077387173 ^ -2077361047, 0xe8de172c96c04c8L ^ 0x7c3f041696f211b0L ^ siteKey));
   }

   @Override
   public boolean generate(final World world, final Random rand, final Box mask) {
      // When isInsideBounds reports true, nothing is placed and false is returned.
      if (isInsideBounds(world, mask)) {
         return false;
      }
      // Each iteration places one 5 by 5 cross-section at local z = i: full stone brick rows at y
      // 0 and y 4, and for y 1 to 3 stone brick at x 0 and x 4 with Blocks.Config at x 1 to 3.
      for (int i = 0; i < cellCount; i++) {
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 0, 0, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 1, 0, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 2, 0, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 3, 0, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 4, 0, i, mask);
         for (int j = 1; j <= 3; ++j) {
            placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 0, j, i, mask);
            placeBlock(world, Blocks.Config.getDefaultState(), 1, j, i, mask);
            placeBlock(world, Blocks.Config.getDefaultState(), 2, j, i, mask);
            placeBlock(world, Blocks.Config.getDefaultState(), 3, j, i, mask);
            placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 4, j, i, mask);
         }
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 0, 4, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 1, 4, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 2, 4, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 3, 4, i, mask);
         placeBlock(world, Blocks.STONEBRICK.getDefaultState(), 4, 4, i, mask);
      }
      return true;
   }

   public static Box create(final List components, final Random rand, final int x,
         final int y, final int z, final Direction direction) {
      // Starts with the deepest candidate, 5 wide, 5 high and 4 deep, offset by -1 on x and y from
      // the given origin and rotated to the direction.
      Box box = Box.createRotated(x, y, z, -1, -1, 0, 5, 5, 4, direction);
      final StructurePiece intersecting = StructurePiece.findIntersecting(components, box);
      // A null result from findIntersecting means no existing piece overlaps, and no box is
      // returned.
      if (intersecting == null) {
         return null;
      } else {
         // Shorter boxes are tried only when the overlapping piece starts at the same minY as the
         // candidate.
         if (intersecting.getBoundingBox().minY == box.minY) {
            // For i = 3 the probe is 2 deep; if that probe clears the overlapping piece, a 3-deep
            // box is returned. Then i = 2 probes 1 deep and i = 1 probes 0 deep. If every probe
            // still intersects, null is returned.
            for (int i = 3; i >= 1; --i) {
               box = Box
                     .createRotated(x, y, z, -1, -1, 0, 5, 5, i - 1, direction);
               if (!intersecting.getBoundingBox().intersects(box)) {
                  return Box.createRotated(x, y, z, -1, -1, 0, 5, 5, i,
                        direction);
               }
            }
         }
         return null;
      }
   }


   /**
    * Base value for every key in this class; each site mixes it with its own constants.
    */
   private static final long key26;

   /**
    * Cipher-text strings indexed by pool slot; decrypt reads them as ISO-8859-1 bytes.
    */
   private static final String[] encodedStrings;

   /**
    * Lazily filled plain-text cache parallel to encodedStrings; a non-null slot is never decrypted
    * again.
    */
   private static final String[] decodedStrings;

   /**
    * Maps a thread id to an Object[] holding a Cipher, a SecretKeyFactory and an IvParameterSpec,
    * so a thread reuses its own Cipher instance.
    */
   private static final Map cipherCache = new HashMap(13);

   static {
      // Bootstrap3 computes key26 from this class; any Throwable below is rethrown unchanged and
      // fails class initialisation.
      key26 = Bootstrap3
            .forClass(0xf055cb7b9b266ca9L ^ 0x8519d4abe43d0af3L, 0x2d35e40116cdbc6cL ^ 0x1e8788bab80904c3L,
                  MethodHandles.lookup().lookupClass()).lookupKey(0x369adc9730e4759fL ^ 0x369afac9840f35dbL);
      try {
         long key = 0xbe73db94d6a5142cL ^ 0xbe739f12cecc52ddL ^ RowPlacer.key26;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] password = new byte[8];
         // Key bytes are taken big-endian from the long. For 0x0102030405060708 the bytes are 1,
         // 2, 3, 4, 5, 6, 7, 8, since shifting left by i*8 then right by 56 isolates byte i from
         // the top.
         password[0x4384ab3d ^ 0x4384ab3d] = (byte) ((key) >>> 56);
         for (int i = 0x56932f07 ^ 0x56932f06; i < 8; i++) {
            password[i] = (byte) ((key << (i * (0xf86828a0 ^ 0xf86828a8))) >>> 56);
         }
         DESKeySpec desKeySpec = new DESKeySpec(password);
         SecretKey secretKey = factory.generateSecret(desKeySpec);
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, ivSpec);
         String base = "";
         String[] strings = new String[2];
         int i = base.length();
         int j = 16;
         int k = -1;
         int index = 0x4f90d35c ^ 0x4f90d35c;
         // Each chunk is preceded by its length, except the first one
         while (true) {
            // k starts at -1, so the first pass reads chars 0 to 15. Then k becomes 16, and if
            // text remains, charAt(16) gives the next length j. The next pass increments k past
            // that length char and reads 17 to 17+j.
            k++;
            String aString = base.substring(k, k + j);
            byte[] dec = cipher.doFinal(aString.getBytes("ISO-8859-1"));
            String decoded = decodeUtf(dec).intern();
            strings[index++] = decoded;
            if ((k += j) >= i) {
               break;
            }
            j = base.charAt(k);
         }
         encodedStrings = strings;
         decodedStrings = new String[0x200362c1 ^ 0x200362c3];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decrypts a pooled string on first use; one cipher set is cached per thread.
   private static String decrypt(int index, long key) {
      try {
         // The pool index is recovered by XORing the caller's int with masked low bits of the key
         // and a fixed constant, so callers never pass the raw index.
         index ^= (int) (key & (0x630e7aafd076431bL ^ 0x630e7aafd0763ce4L)) ^ (-382639867 ^ -382633000);
         if (decodedStrings[index] == null) {
            Object[] data;
            // The cache entry is built once per thread; later calls on that thread reuse the same
            // Cipher and factory.
            if ((data = (Object[]) cipherCache.get((Thread.currentThread().getId()))) == null) {
               try {
                  data = new Object[0xc7f7717f ^ 0xc7f7717c];
                  data[0x1849c343 ^ 0x1849c343] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  data[1] = SecretKeyFactory.getInstance("DES");
                  data[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(Thread.currentThread().getId(), data);
               } catch (Exception x) {
                  throw new RuntimeException("", x);
               }
            }
            long key2 = key;
            byte[] password = new byte[8];
            password[-1622538111 ^ -1622538111] = (byte) (key2 >>> 56);
            for (int i = 1; i < 8; i++) {
               password[i] = (byte) ((key2 << (i * 8)) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(password);
            // The cipher is re-initialised on every miss because each call can carry a different
            // key.
            SecretKey secretKey = ((SecretKeyFactory) data[(0xf37649f3 ^ 0xf37649f2)])
                  .generateSecret(desKeySpec);
            ((Cipher) data[0x2db9c38c ^ 0x2db9c38c]).init(
                  Cipher.DECRYPT_MODE,
                  secretKey, (IvParameterSpec) data[2]);
            byte[] dec = ((Cipher) data[0]).doFinal(
                  (encodedStrings[index]).getBytes("ISO-8859-1"));
            // Storing the plain text means later calls with the same index skip decryption, even
            // if a different key is passed.
            decodedStrings[index] = decodeUtf(dec);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
      return decodedStrings[index];
   }

   /**
    * Decodes UTF-8 style bytes into chars. Bytes below 0xC0 map straight to a char. 0xC0 to 0xDF
    * start a two-byte char: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. 0xE0 and above start a
    * three-byte char only when two more bytes remain; otherwise the lead byte is skipped. Only the
    * first off chars are kept.
    */
   private static String decodeUtf(final byte[] bytes) {
      char[] chars;
      int off, len, icc;
      char cc, cc2;
      len = bytes.length;
      chars = new char[len];
      off = 0x6577e01b ^ 0x6577e01b;
      icc = 0x8101f523 ^ 0x8101f523;
      while (icc < len) {
         cc = (char) ((bytes[icc]) & 0xff);
         if (cc < 0xc0) {
            chars[off++] = cc;
         } else if (cc < 0xe0) {
            cc2 = (char) ((char) (cc & 0x1f) << 6);
            cc2 |= (char) ((bytes[++icc]) & 0x3f);
            chars[off++] = cc2;
         } else if (icc < len - 2) {
            cc2 = (char) ((char) (cc & 0xf) << 12);
            cc2 |= (char) (((bytes[++icc]) & 0x3f) << 6);
            cc2 |= (char) ((bytes[++icc]) & 0x3f);
            chars[off++] = cc2;
         }
         icc++;
      }
      return new String(chars, 0xa8173fdf ^ 0xa8173fdf, off);
   }

   /**
    * Throws any Throwable unchecked by casting it to the inferred type parameter. The
    * RuntimeException return type lets callers write throw rethrow(x) so the compiler sees the
    * path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }


   /**
    * Once-only outcome of a linkage step, value or error, stored per slot. Slot 0 holds
    * decryptSite0's site, 1 the bootstrapCallSite handle, 2 decryptSite1's site and 3 the
    * bootstrapConstant14 handle.
    */
   private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells;

      final Object value;

      final LinkageError error;

      static {
         cells = new AtomicReferenceArray<CallSiteLinkage>(4);
      }

      CallSiteLinkage(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
         // compareAndSet keeps whichever outcome is stored first, so racing threads all read back
         // one shared outcome.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored failure is rethrown on every later use of the slot instead of retrying the
         // lookup.
         if (error != null) {
            throw error;
         }
         return value;
      }

      static <T extends Throwable> RuntimeException passThrough(final Throwable thrown) throws T {
         throw (T) thrown;
      }

      static LinkageError failure(final ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as-is. Otherwise the exception type picks the error,
         // with later checks overriding the IncompatibleClassChangeError default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError linkage = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            linkage = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            linkage = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            linkage = new NoSuchFieldError(thrown.getMessage());
         }
         linkage.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return linkage;
      }

      static Object linkSite(final MethodHandle installer, final Object... args) {
         try {
            final Object found = installer.invokeWithArguments(args);
            if (!(found instanceof CallSite)) {
               throw new ClassCastException();
            }
            // args[2] is the MethodType the caller expects; a site whose target type differs is
            // rejected.
            if (!((CallSite) found).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return found;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object linkConstant(final MethodHandle loader, final Object... args) {
         try {
            // The loader must take at least two parameters with a Lookup first. The identity
            // handle on args[2] then casts the loaded value to that class.
            if (loader.type().parameterCount() < 2
                  || (loader.type().parameterType(0x4582c31c ^ 0x4582c31c)) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            final Object cell =
                  MethodHandles.identity((Class<?>) args[2]).invoke(loader.invokeWithArguments(args));
            return cell;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

   }

   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            // Looks up a static method with bootstrapType1's signature, the same shape as
            // bootstrapConstant14. A lookup failure is converted by failure and kept in slot 3.
            linkage = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(RowPlacer.class, "",
                  bootstrapType1()), null);
         } catch (ReflectiveOperationException thrown) {
            linkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, null, error);
         }
      }
      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapType1() {
      final Class<?>[] params =
            new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
      // (Lookup, MutableCallSite, String, Object[]) returning Object, matching
      // bootstrapConstant14's parameters.
      return MethodType.methodType(Object.class, (((Class<?>[]) params)));
   }

   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            // The handle or failure is kept in slot 1, the same slot the catch branches use.
            linkage = CallSiteLinkage.keep((0xbc2f7407 ^ 0xbc2f7407) ^ 0x96ccc820 ^ 0x96ccc821, MethodHandles
                  .lookup().findStatic(RowPlacer.class, "", bootstrapType0()), null);
         } catch (ReflectiveOperationException thrown) {
            linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapType0() {
      final Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
      // (Lookup, String, MethodType) returning CallSite, the signature of bootstrapCallSite.
      return MethodType.methodType(CallSite.class, (((Class<?>[]) params)));
   }

   /**
    * Call type of both string sites: an int and a long in, a String out.
    */
   private static MethodType decryptType() {
      final Class<?>[] params = new Class[] { int.class, long.class };
      return MethodType.methodType(String.class, (((Class<?>[]) params)));
   }

   private static final String decryptSite0(final int arg0,
         final long arg1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0 ^ 0);
      if (linkage == null) {
         try {
            // Links slot 0 on first use. Later calls go straight to the site's current target,
            // which becomes a constant after the first call.
            linkage = CallSiteLinkage.keep(0 ^ 0, CallSiteLinkage.linkSite(bootstrapHandle0(),
                  MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int, long) argument types and the String cast to match the
         // site type. Throwables from the target leave unchecked.
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.passThrough(thrown);
      }
   }

   private static final String decryptSite1(final int arg0, final long arg1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            // Same linkage as decryptSite0 but kept in slot 2, so each site has its own call site
            // and constant.
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.linkSite(bootstrapHandle0(),
                  MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.passThrough(thrown);
      }
   }

   private static Object bootstrapConstant14(final MethodHandles.Lookup lookup, final MutableCallSite site,
         final String name, final Object[] extras) {
      // extras holds the site's call arguments: the int in the first element and the long in the
      // second, forwarded to decrypt.
      final String value = decrypt(((Integer) extras[0]).intValue(),
            ((Long) extras[0x3edbf7ac ^ 0x3edbf7ad]).longValue());
      final MethodHandle constant = MethodHandles.constant(String.class, value);
      // Retargets the site to a constant that ignores its int and long arguments, so only the
      // first call reaches decrypt.
      site.setTarget((MethodHandles.dropArguments(constant, 0xabf2e24f ^ 0xabf2e24f,
            (((Class<?>[]) new Class[] { int.class, long.class})))));
      return value;
   }

   private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name,
         final MethodType type) {
      final MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs every call argument into the Object[] parameter; insertArguments then
         // binds lookup, site and name ahead of it.
         MethodHandle target = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         target = MethodHandles.insertArguments(
               target,
               0xeb0ac1e3 ^ 0xeb0ac1e3,
               new Object[] { lookup, site, name }
               );
         // explicitCastArguments adapts the Object-returning handle to the site's own type, so the
         // first invocation runs the bootstrapHandle1 handle with the call's arguments.
         site.setTarget(MethodHandles.explicitCastArguments(target, type));
      } catch (Exception x) {
         throw new RuntimeException("" + " : " + name + " : " + type
               .toString(), x);
      }
      return site;
   }

}
