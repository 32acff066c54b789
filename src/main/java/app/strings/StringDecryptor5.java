/*
 * Marks water columns near the viewer for re-rendering and logs how many it found, with each log
 * fragment fetched as an encrypted string and decrypted on first use. scanRegions first stores
 * metadata on the two water blocks from the settings, then walks loaded chunks within 512 chunks
 * of the render view entity. The log text comes from stringSite0 to stringSite4, each of which
 * links its own call site through LinkageCell slots and calls it with an (int, long) pair.
 * constantBootstrap decrypts a table entry and then pins its site to that constant. The static
 * initializer must run first: it derives key, fills the encrypted table and sizes the cache.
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

public class StringDecryptor5 {
   /**
    * Maps a thread id (Long) to an Object[3] of Cipher, SecretKeyFactory and IV, so decrypt builds
    * these once per thread instead of once per call.
    */
   private static final Map threadCipherState;
   /**
    * Holds the strings the static initializer decrypted from its blocks; decrypt treats each entry
    * as a second layer of DES ciphertext.
    */
   private static final String[] encryptedStrings;
   private static final long key;
   /**
    * Plaintext cache parallel to encryptedStrings; a null entry means that slot has not been
    * decrypted yet.
    */
   private static final String[] decryptedStrings;


   /**
    * Binds lookup, the site itself and name in front of the bootstrapHandle target, and
    * asCollector packs the caller's arguments into one Object[]. explicitCastArguments then adapts
    * the Object result to the site's type, such as (int,long)String. Passing the site lets the
    * target replace itself later; any failure is rethrown with name and type in the message.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   /**
    * Returns the exception unchanged; scanRegions throws whatever it returns.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   public static void scanRegions(GameSettings settings, World flags) {
      // Each string call XORs its salt with siteKey, so those salts depend on the key the static
      // initializer computed.
      long siteKey = key ^ (0xc50a59d365bf6e9fL ^ 0xc50a3d193aafeae3L);
      int state = Flags.currentState();

      try {
         if(settings != null) {
            // Value starts at 3 and becomes 1 only when state is zero and settings.enabled is set.
            // With state zero, enabled gives 1 to both blocks and disabled gives 3; WATER is
            // updated only when state is zero.
            int value = 3;
            if(state == 0) {
               if(settings.enabled) {
                  value = 1;
               }

               ConnectingBlock3.setSavedMeta(Blocks.WATER, value);
            }

            ConnectingBlock3.setSavedMeta(Blocks.FLOWING_WATER, value);
         }

         // The early return on a null world applies only when state is zero.
         if(state == 0 && flags == null) {
            return;
         }
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }

      WorldAccess2 world = flags.getChunkProvider();
      if(world == null) {
         return;
      } else {
         Entity2 player = Config.getInstance().getRenderViewEntity();
         if(state == 0 && player == null) {
            return;
         } else {
            // Truncates the position to int and divides by 16 to get the chunk; for example posX
            // 100.7 becomes 100, which gives chunk 6.
            int centerChunkX = (int)player.posX / 16;
            int centerChunkZ = (int)player.posZ / 16;
            // Upper bounds are exclusive, so 1024 by 1024 chunk coordinates are probed, and only
            // loaded ones are read.
            int minChunkX = centerChunkX - 512;
            int maxChunkX = centerChunkX + 512;
            int minChunkZ = centerChunkZ - 512;
            int maxChunkZ = centerChunkZ + 512;
            int found = 0;
            int threshold;

            if(state != 0) {
               // a non-zero state skips the scan and tests the lower chunk Z bound instead
               threshold = minChunkX < maxChunkX ? minChunkZ : found;
            } else {
               for(int chunkX = minChunkX; chunkX < maxChunkX; ++chunkX) {
                  for(int chunkZ = minChunkZ; chunkZ < maxChunkZ; ++chunkZ) {
                     if(world.isLoaded(chunkX, chunkZ)) {
                        Chunk chunk = world.getChunk(chunkX, chunkZ);
                        // Skips missing chunks and any chunk that is also a ChunkProvider.
                        if(chunk == null || chunk instanceof ChunkProvider) {
                           continue;
                        }

                        // Shifting by 4 turns chunk coordinates into block coordinates; chunk 6
                        // covers blocks 96 to 111.
                        int startX = chunkX << 4;
                        int startZ = chunkZ << 4;
                        int endX = startX + 16;
                        int endZ = startZ + 16;
                        // Both positions are reused for every column and cell, and setOrigin
                        // overwrites them each time instead of allocating per block.
                        OctreeNode columnOrigin = new OctreeNode(0, 0, 0);
                        OctreeNode cellOrigin = new OctreeNode(0, 0, 0);

                        for(int x = startX; x < endX; ++x) {
                           for(int z = startZ; z < endZ; ++z) {
                              columnOrigin.setOrigin(x, 0, z);
                              BlockPos column = flags.getTopPosition(columnOrigin);

                              // Scans upward from y 0 to the column height. At the first water
                              // block it marks the range from that y to the height dirty, counts
                              // one, and leaves the column. found therefore counts columns
                              // containing water, at most 256 per chunk.
                              for(int y = 0; y < column.getHeight(); ++y) {
                                 cellOrigin.setOrigin(x, y, z);
                                 BlockState blockState = flags.getBlockState(cellOrigin);
                                 if(blockState.getMaterial() == Material.WATER) {
                                    flags.markRangeDirty(x, cellOrigin.getY(), z, x, column.getHeight(), z);
                                    ++found;
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               threshold = found;
            }

            // Logs only when threshold is positive. The message is built from three fragments
            // around detail and found, and debug mode swaps in a different detail fragment.
            if(threshold > 0) {
               String detail = stringSite0(1009298573 ^ 1009291944, 0xda477c571f6ba265L ^ 0xde81f4574f2b303fL ^ siteKey);
               if(Config.isDebug()) {
                  detail = stringSite1(1276570549 ^ 1276550378, 0xfb6ff99a92021dc9L ^ 0xddf7459c6322c6efL ^ siteKey);
               }

               Config.log(stringSite2(742565364 ^ 742565148, 0x2b8f36917adfab92L ^ 0x2db20f39a7278702L ^ siteKey) + detail + stringSite3(53916379 ^ 53912421, 0xa8aa19cde48d0134L ^ 0xd83bc8059ab6bcf1L ^ siteKey) + found + stringSite4(1777538894 ^ 1777561880, 0x84f20f33fd4993e7L ^ 0xd7193a6e0b6fd9cbL ^ siteKey));
            }

         }
      }
   }

   /**
    * Rebuilds chars from a UTF-8-style byte layout. A byte below 192 is one char. A byte from 192
    * to 223 combines 5 bits with 6 bits of the next byte. A higher byte combines 4+6+6 bits, but
    * only when two more bytes remain; otherwise it is dropped. For example, 0xC3 0xA9 gives
    * (3<<6)|41 = 233. index counts the chars written, so the result is trimmed to them.
    */
   private static String decodeBytes(byte[] bytes) {
      int index = 0;
      int length = bytes.length;
      char[] result = new char[length];

      int c;
      for(int i = 0; i < length; ++i) {
         c = 255 & bytes[i];
         if(c < 192) {
            result[index++] = (char)c;
         } else if(c < 224) {
            result[index++] = (char)(((char)(c & 31) << 6) | ((char)(255 & bytes[++i]) & 63));
         } else if(i < length - 2) {
            result[index++] = (char)(((((char)(c & 15) << 6) | ((char)(255 & bytes[++i]) & 63)) << 6) | ((char)(255 & bytes[++i]) & 63));
         }
      }

      return new String(result, 0, index);
   }

   /**
    * Returns the plaintext for an (index, salt) pair, decrypting only on the first request for a
    * slot and caching the result.
    */
   private static String decrypt(int index, long salt) {
      try {
         // The slot mixes index with the low 15 bits of salt and a constant; for example, if index
         // ^ (salt & 0x7fff) equals 16456, the slot is 0.
         int idx = index ^ (int)(salt & 0x7fffL) ^ 16456;
         if(decryptedStrings[idx] == null) {
            Object[] state;
            try {
               // Cipher objects hold state between init and doFinal, so each thread gets its own
               // set, keyed by thread id.
               Long threadId = Thread.currentThread().getId();
               state = (Object[])threadCipherState.get(threadId);
               if(state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadCipherState.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Splits salt into 8 big-endian bytes; byte i is taken as (salt << 8i) >>> 56, so
            // 0x0102030405060708 gives 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(salt >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(salt << i * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(keySpec);
            ((Cipher)state[0]).init(2, secretKey, (IvParameterSpec)state[2]);
            // ISO-8859-1 maps each char from 0 to 255 to a single byte, which recovers the raw
            // ciphertext bytes from the stored string.
            byte[] encryptedBytes = encryptedStrings[idx].getBytes("ISO-8859-1");
            decryptedStrings[idx] = decodeBytes(((Cipher)state[0]).doFinal(encryptedBytes));
         }

         return decryptedStrings[idx];
      } catch (Throwable thrown) {
         // rethrow throws the original Throwable unchanged, including checked exceptions.
         throw rethrow(thrown);
      }
   }

   /**
    * Decrypts using the first call's int and long, then gives the site a constant handle that
    * drops its (int, long) arguments. Later calls through that site return the same string without
    * decrypting, and this first call returns the value directly.
    */
   private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * The cast to T is erased, so any Throwable escapes without being declared; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Caches in slot 0 the static handle of type bootstrapType. A reflective failure is turned into
    * a LinkageError and stored, so every later call rethrows that same error instead of looking it
    * up again.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(0);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(StringDecryptor5.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The shape (Lookup, MutableCallSite, String, Object[])Object, which matches constantBootstrap
    * and is what bootstrap binds its leading arguments onto.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * On first use, stores in slot 1 the CallSite produced by the callSiteHandle method from this
    * class's lookup, an empty name and stringType. invokeExact needs the exact (int,long)String
    * type, which is why the call is cast to String. Link errors are stored and thrown on every
    * call, and other throwables pass through unchanged.
    */
   private static String stringSite0(int index, long salt) {
      LinkageCell linked = LinkageCell.cells.get(1);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(1, LinkageCell.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Caches in slot 2 the call-site factory handle, whose callSiteType matches the signature of
    * bootstrap; failures are stored the same way as in slot 0.
    */
   private static MethodHandle callSiteHandle() {
      LinkageCell linked = LinkageCell.cells.get(2);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(StringDecryptor5.class, "", callSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType)CallSite, the standard parameter shape of an invokedynamic
    * bootstrap method.
    */
   private static MethodType callSiteType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int,long)String, the exact type each stringSite method invokes and that LinkageCell.site
    * checks against.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as stringSite0 but in slot 3, so this call keeps its own site and its own pinned
    * constant.
    */
   private static String stringSite1(int index, long salt) {
      LinkageCell linked = LinkageCell.cells.get(3);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern in slot 4.
    */
   private static String stringSite2(int index, long salt) {
      LinkageCell linked = LinkageCell.cells.get(4);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern in slot 5.
    */
   private static String stringSite3(int index, long salt) {
      LinkageCell linked = LinkageCell.cells.get(5);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern in slot 6.
    */
   private static String stringSite4(int index, long salt) {
      LinkageCell linked = LinkageCell.cells.get(6);
      if(linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   static {
      try {
         threadCipherState = new HashMap(13);
         key = Bootstrap3.create(0xc64b1ead3beb2f8dL ^ 0xcecc71241aaada60L, 0x7f0289763d410811L ^ 0xf5d7e662603b3894L, MethodHandles.lookup().lookupClass()).scale(0x5a9312a177bc993dL ^ 0x5a9324f4241d46e6L);
         // The table key differs from key by a fixed mask, and its bytes are split out in the same
         // big-endian way as in decrypt.
         long derivedKey = key ^ (0xb2c6d581f7e6531dL ^ 0xb2c689cd3639a1d8L);
         Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipherInstance.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[5];
         int index = 0;
         String encrypted = "";
         int encryptedLength = encrypted.length();
         // The first chunk length is 32. offset starts at -1, so ++offset reads from 0 to 32. The
         // char at 32 then gives the next length L, and the next read covers 33 to 33+L.
         int chunkLength = 32;
         int offset = -1;
         boolean lastBlock = false;

         // each chunk's length is stored in the character just before it
         while(true) {
            ++offset;
            String chunk = encrypted.substring(offset, offset + chunkLength);
            // Interning makes equal decrypted strings share one instance.
            decoded[index++] = decodeBytes(cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) < encryptedLength) {
               chunkLength = encrypted.charAt(offset);
               continue;
            }

            // The first time a block runs out, the loop resets to the second block; the second
            // time, it ends.
            if(lastBlock) {
               break;
            }

            // move on to the second block of strings
            lastBlock = true;
            encrypted = "";
            encryptedLength = encrypted.length();
            chunkLength = 32;
            offset = -1;
         }

         // The finals are assigned only after every chunk decrypts; any failure goes through
         // rethrow and fails class initialisation.
         encryptedStrings = decoded;
         decryptedStrings = new String[5];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * A write-once result for one linkage slot: either a value or a LinkageError, never replaced
    * once stored.
    */
   private static final class LinkageCell {
      final Object value;
      final LinkageError error;
      /**
       * Seven slots: 0 holds the bootstrap handle, 2 the call-site factory handle, and 1 and 3 to
       * 6 the five call sites.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(7);


      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot. If another thread got there first, its cell
       * is returned and the new one is discarded, so every thread sees one result.
       */
      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is rethrown on every access rather than retried.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         }

         return this.value;
      }

      /**
       * Runs the bootstrap with the given arguments and accepts only a CallSite whose target type
       * equals arguments[2], the requested MethodType. Errors propagate as they are, and other
       * throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Keeps the cause if it is already a LinkageError. Otherwise it maps access, method and
       * field lookup failures to their matching Error types, defaulting to
       * IncompatibleClassChangeError, and sets the cause to the original's cause or the original
       * itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Sneaky throw like rethrow: erasure lets any Throwable pass without being declared.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
