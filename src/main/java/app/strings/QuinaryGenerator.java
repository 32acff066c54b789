/*
 * Builds one structure piece inside an orientation-rotated box and persists whether its single
 * feature block has been placed. create tests the box against isEligible and the existing pieces,
 * then generate fills floors, stepped walls and railings. generate places the feature block at
 * most once and gives its tile entity an id string. Each string is fetched through a per-method
 * key and a lazily linked call site. The site runs bootstrap, then bootstrapString, which
 * DES-decrypts one entry of the table that the static initializer fills and caches the plain text.
 * CallSiteLinkage keeps each linked handle or linkage error in a shared array of cells, so later
 * calls reuse it.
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

public class QuinaryGenerator extends BasePieceGenerator {
   private boolean flag;
   /**
    * Computed once during class initialization. Every method XORs it with its own constant to get
    * the siteKey that selects and decrypts its strings.
    */
   private static final long key = Bootstrap3.of(0x4ce87eb9af5a82b4L ^ 0x84bbf5204e6b9b5cL, 0x4458952f75008418L ^ 0xf2f0a88bc5bfaf97L, MethodHandles.lookup().lookupClass()).derive(0x5d95611d07cf4aceL ^ 0x5d956157d28451f0L);
   /**
    * Whenever this is true, each guarded step runs `throw null` and so raises a
    * NullPointerException.
    */
   public static boolean assertionsDisabled;
   /**
    * Filled by the static initializer; decryptString picks an entry by slot.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazily filled cache, one entry per slot of encryptedStrings, so each string is decrypted at
    * most once.
    */
   private static final String[] decryptedStrings;
   // Per-thread cipher, key factory and IV, keyed by thread id.
   private static final Map threadCiphers;

   public QuinaryGenerator() {
   }

   /**
    * The Random argument is accepted but not stored; only the type, box and orientation are kept.
    */
   public QuinaryGenerator(int type, Random random, Box boundingBox, Direction orientation) {
      super(type);
      this.orientation = orientation;
      this.boundingBox = boundingBox;
   }

   public static QuinaryGenerator create(List pieces, Random random, int x, int y, int z, int type, Direction orientation) {
      long siteKey = key ^ (0x5c3617482504d19cL ^ 0x5c363ec56f7a7f03L);

      Box box;
      try {
         // The box starts at offsets -2, 0, 0 from (x, y, z) with extents 7, 8, 9, rotated by
         // orientation.
         box = Box.createRotated(x, y, z, -2, 0, 0, 7, 8, 9, orientation);
         // A null result tells the caller that no piece fits here, either because the box is
         // rejected or because it overlaps a piece already in the list.
         if (!isEligible(box)) {
            return null;
         }

         if (StructurePiece.findIntersecting(pieces, box) != null) {
            return null;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }

      try {
         if (assertionsDisabled) {
            throw null;
         }

         QuinaryGenerator piece = new QuinaryGenerator(type, random, box, orientation);
         if (assertionsDisabled) {
            throw null;
         }

         return piece;
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Links a call site whose target, on every call, packs the site's arguments into an Object[]
    * and calls the handle from bootstrapHandle0 with lookup, site and name prepended.
    * explicitCastArguments adapts that Object-returning handle back to the requested type. The
    * handle can then retarget the same site.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle0().asCollector(Object[].class, type.parameterCount()), 0, lookup, site, name), type));
      } catch (Exception e) {
         // Any linking failure is rethrown unchecked, with the name and type in the message.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   private static PayloadException wrapException(PayloadException exception) {
      return exception;
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
      // This siteKey feeds callSite0, whose returned string is the tag key.
      long siteKey = key ^ (0x6bf06bd9c53d3e3dL ^ 0x6bf03df547d36087L);
      super.readAdditional(tag);
      // Stores flag under the decrypted key, so a loaded piece still knows whether its feature
      // block was placed.
      tag.putBoolean(callSite0(3581, 0xe9c7f8944d07c96eL ^ 0xa852725fd610531eL ^ siteKey), this.flag);
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      long siteKey = key ^ (0x7eccfc2174218bf8L ^ 0x7eccd4710c6f79f4L);
      // Fills the whole block 0..6, 2..7, 0..7 with the interior state before any walls are laid
      // over it.
      fillWithBlocks(world, box, 0, 2, 0, 6, 7, 7, Blocks.INTERIOR.defaultState(), Blocks.INTERIOR.defaultState(), false);
      fillWithBlocks(world, box, 1, 0, 0, 5, 1, 7, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      fillWithBlocks(world, box, 1, 2, 1, 5, 2, 7, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      fillWithBlocks(world, box, 1, 3, 2, 5, 3, 7, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      fillWithBlocks(world, box, 1, 4, 3, 5, 4, 7, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      fillWithBlocks(world, box, 1, 2, 0, 1, 4, 2, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      // A nonzero value from Flags.branchFlag sends control past the feature block and the
      // foundation loop, and generate then returns false.
      int flowFlag = Flags.branchFlag();
      fillWithBlocks(world, box, 5, 2, 0, 5, 4, 2, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      fillWithBlocks(world, box, 1, 5, 2, 1, 5, 3, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
      int flow = flowFlag;
      int state;
      done: {
         skip: {
            try {
               fillWithBlocks(world, box, 5, 5, 2, 5, 5, 3, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
               fillWithBlocks(world, box, 0, 5, 3, 0, 5, 8, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
               fillWithBlocks(world, box, 6, 5, 3, 6, 5, 8, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
               fillWithBlocks(world, box, 1, 5, 8, 5, 5, 8, Blocks.WALL.defaultState(), Blocks.WALL.defaultState(), false);
               placeBlock(world, Blocks.RAILING.defaultState(), 1, 6, 3, box);
               placeBlock(world, Blocks.RAILING.defaultState(), 5, 6, 3, box);
               fillWithBlocks(world, box, 0, 6, 3, 0, 6, 8, Blocks.RAILING.defaultState(), Blocks.RAILING.defaultState(), false);
               fillWithBlocks(world, box, 6, 6, 3, 6, 6, 8, Blocks.RAILING.defaultState(), Blocks.RAILING.defaultState(), false);
               fillWithBlocks(world, box, 1, 6, 8, 5, 7, 8, Blocks.RAILING.defaultState(), Blocks.RAILING.defaultState(), false);
               fillWithBlocks(world, box, 2, 8, 8, 4, 8, 8, Blocks.RAILING.defaultState(), Blocks.RAILING.defaultState(), false);
               // A set flag skips the feature block, because a piece is generated once per box and
               // the block must appear only once.
               state = this.flag ? 1 : 0;
               if (flow != 0) {
                  break done;
               }

               if (state != 0) {
                  break skip;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }

            if (assertionsDisabled) {
               throw null;
            }

            // Local coordinates 3, 5, 5 are mapped through the piece's orientation to a world
            // position.
            BlockPos pos = new BlockPos(getOffsetX(3, 5), getOffsetY(5), getOffsetZ(3, 5));
            try {
               // The block is placed only when that position lies inside the box being generated,
               // so the attempt repeats for later boxes until one contains it.
               state = box.containsPoint(pos) ? 1 : 0;
               if (flow != 0) {
                  break done;
               }

               if (state == 0) {
                  break skip;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }

            if (assertionsDisabled) {
               throw null;
            }

            // Set before the tile-entity check, so a tile of an unexpected type still counts as
            // placed.
            this.flag = true;
            // The last argument, 2, is passed to setBlockState as its update flags.
            world.setBlockState(pos, Blocks.FEATURE.defaultState(), 2);
            TileEntity tile = world.getTileEntity(pos);
            try {
               // Only a SecureSettings tile receives the id; any other tile, or none, skips the
               // step.
               state = tile instanceof SecureSettings ? 1 : 0;
               if (flow != 0) {
                  break done;
               }

               if (state == 0) {
                  break skip;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }

            // The id comes from callSite1, which decrypts its string on the first call and
            // afterwards returns the cached constant.
            try {
               if (assertionsDisabled) {
                  throw null;
               }

               ((SecureSettings)tile).getCallbacks().setId(callSite1(14735, 0x7b1de6549abe7b34L ^ 0x2347eb61c770f982L ^ siteKey));
            } catch (PayloadException e) {
               throw wrapException(e);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         // Every path that reaches here through skip, or by falling through, resets state to 0, so
         // the foundation loop starts at column 0.
         state = 0;
      }

      int x = state;
      // Runs fillDownwards for each x and z from 0 to 6 at local y -1, 49 columns in all. The
      // inner loop moves z forward, then advances x and leaves once z passes 6.
      while (x <= 6) {
         if (flow != 0) {
            return false;
         }

         int z = 0;
         while (true) {
            if (z <= 6) {
               try {
                  fillDownwards(world, Blocks.WALL.defaultState(), x, -1, z, box);
                  ++z;
                  if (flow != 0) {
                     break;
                  }

                  if (flow == 0) {
                     continue;
                  }
               } catch (PayloadException e) {
                  throw wrapException(e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            ++x;
            break;
         }

         if (flow != 0) {
            break;
         }
      }

      return true;
   }

   // Decodes one-, two- and three-byte sequences into chars.
   private static String bytesToString(byte[] bytes) {
      // Reads a lead byte below 192 as a single char. A lead below 224 combines 5 bits with 6 bits
      // of the next byte. Higher leads combine 4 + 6 + 6 bits, but only when two more bytes
      // remain; otherwise the lead byte is dropped. Example: bytes 0xC3 0xA9 give (3 << 6) | 0x29
      // = 233.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int lead;
         if ((lead = 255 & bytes[index]) < 192) {
            chars[count++] = (char)lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char)((char)(lead & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(lead & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         // Moves past the last byte consumed; the two- and three-byte branches already advanced
         // over their continuation bytes.
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // count may be smaller than the array length, because multi-byte sequences yield one char
      // each.
      return new String(chars, 0, count);
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the (int, long) pair that the caller passed to invokeExact.
      String value = decryptString((Integer)args[0], (Long)args[1]);
      // Retargets the site to a constant that ignores both arguments, so later calls skip
      // decryption and return the same String.
      site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
      long siteKey = key ^ (0x558d79f4728b214dL ^ 0x558d21eae7b535b8L);
      super.writeAdditional(tag);
      // Reads flag back from the tag under the key that callSite2 decrypts.
      this.flag = tag.getBoolean(callSite2(25939, 0x91799ea22d408b1L ^ 0xa5ab1cea95a3023L ^ siteKey));
   }

   // Decrypts and caches the string at the slot derived from the index and key.
   private static String decryptString(int index, long siteKey) {
      try {
         // The low 15 bits of siteKey and a fixed constant are XORed into the index, so only the
         // matching key and index pair reaches the intended slot.
         int slot = index ^ (int)(siteKey & 0x7FFF) ^ 29208;
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // The Cipher, the key factory and the IV are cached per thread id, so each
                  // thread reuses its own Cipher.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  // An 8-byte IV of zero bytes, matching the one used in the static initializer.
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(siteKey >>> 56));
            int position = 1;

            while (position < 8) {
               keyBytes[position] = (byte)((int)(siteKey << position * 8 >>> 56));
               ++position;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 maps each char to one byte, so the stored chars become the ciphertext
            // bytes unchanged.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = bytesToString(((Cipher)ciphers[0]).doFinal(encrypted));
         }

         return decryptedStrings[slot];
      } catch (Throwable e) {
         // Every failure, checked or not, propagates as is through rethrow.
         throw rethrow(e);
      }
   }

   /**
    * The unchecked cast to T lets any Throwable escape without a throws clause. The
    * RuntimeException return type lets callers write `throw rethrow(e)` so the compiler sees the
    * path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         threadCiphers = new HashMap<>(13);
         // Derives the key that decrypts the packed table itself, using the same byte layout as
         // decryptString.
         long stringKey = key ^ (0xdc209cb31c265382L ^ 0xdc20da585e7daf65L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int cipherMode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(stringKey >>> 56));
         int position = 1;

         while (position < 8) {
            keyBytes[position] = (byte)((int)(stringKey << position * 8 >>> 56));
            ++position;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table has 3 entries, matching decryptedStrings.
         String[] strings = new String[3];
         int count = 0;
         String packed = "";
         int length = "".length();
         // The first chunk is 16 chars long. Each later length is read from the char just before
         // that chunk.
         int chunkLength = 16;
         int offset = -1;

         // Each chunk after the first is preceded by a char giving its length.
         while (true) {
            // Steps past the length char; the starting value of -1 makes the first chunk begin at
            // 0.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }

            // Each decrypted entry is interned, so equal strings share one instance.
            String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }

            strings[count++] = decoded;
            // The loop stops once the next offset reaches the packed length; otherwise the char at
            // offset gives the next chunk's size.
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }

         encryptedStrings = strings;
         decryptedStrings = new String[3];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable e) {
         // Any failure here aborts class initialization.
         throw rethrow(e);
      }
   }

   /**
    * Resolves, once, the static method of type bootstrapType0 that bootstrap calls, and keeps it
    * in cell 0. A reflective failure is turned into a LinkageError and kept too, so every later
    * call rethrows the same error.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(QuinaryGenerator.class, "", bootstrapType0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, MutableCallSite, String and Object[] returning Object; this is bootstrapString's
    * signature.
    */
   private static MethodType bootstrapType0() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links a call site in cell 1 on first use, through the bootstrap method from cell 2, with type
    * (int, long) to String. It then calls the site's current target, which decrypts on the first
    * call and afterwards returns the cached constant.
    */
   private static String callSite0(int index, long siteKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String types; the cast and primitive
         // arguments provide them.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 2 holds the handle for bootstrap itself: Lookup, String and MethodType returning
    * CallSite, as bootstrapType1 describes.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(QuinaryGenerator.class, "", bootstrapType1()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType1() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType bootstrapType2() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as callSite0, but uses cell 3; it supplies the tile id in generate.
    */
   private static String callSite1(int index, long siteKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as callSite0, but uses cell 4; it supplies the tag key read in writeAdditional.
    */
   private static String callSite2(int index, long siteKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Each cell holds either a linked value or the LinkageError from linking it, set once and then
    * reused.
    */
   private static final class CallSiteLinkage {
      /**
       * Cells 0 and 2 hold bootstrap handles; cells 1, 3 and 4 hold the call sites used by
       * callSite0, callSite1 and callSite2.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first result stored. A thread that loses a race returns the
         // winner's entry, so all callers share one linkage.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is thrown again on every access instead of retrying the link.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap handle, then checks that it returned a CallSite whose target type
       * equals arguments[2], the requested MethodType.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap handle with at least two parameters, the first a Lookup, before
            // invoking it. The result is cast to the Class given in arguments[2].
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((Throwable)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            // The cause set above is the original cause, or the exception itself when it has none.
            return (LinkageError)error;
         }
      }

      /**
       * Works like rethrow: lets a checked Throwable from invokeExact leave without a throws
       * clause.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
