/*
 * Builds a 5 by 5 by 7 structure piece of stone bricks and slabs with at most one loot chest, and
 * saves whether that chest has been placed. The tag name for that saved flag comes from a
 * DES-encrypted string table. The static initialiser decrypts the packed table with a key derived
 * from classKey. Each lookup then goes through a MutableCallSite whose first call decrypts the
 * entry and rebinds the site to a constant. CallSiteLinkage keeps the call sites and method
 * handles in four atomic cells, so each is built once and reused.
 */
package app.strings;

import com.google.common.collect.Lists;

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

public class EncryptedStrings3 extends AbstractStructurePiece
{
    /**
     * Set as soon as the chest is placed and saved with the piece, so a later generate call,
     * including one after reloading, does not place a second chest.
     */
    private boolean applied;
    public EncryptedStrings3()
    {
    }

    /**
     * The entrance kind is drawn from rand once here, so every generate call decorates the near
     * end with the same kind.
     */
    public EncryptedStrings3(int depth, Random rand, Box bounds, Direction dir)
    {
        super(depth);
        orientation = dir;
        state = randomKind(rand);
        boundingBox = bounds;
    }

    public static EncryptedStrings3 create(List<StructurePiece> components, Random rand, int x, int y, int z, Direction dir, int depth)
    {
        // The box is offset by -1, -1, 0 from x, y, z and sized 5, 5, 7 along the piece's local
        // axes, rotated by dir. A null result tells the caller the space is invalid or already
        // taken by one of components.
        Box box = Box.createRotated(x, y, z, -1, -1, 0, 5, 5, 7, dir);
        return isValidBox(box) && StructurePiece.findIntersecting(components, box) == null ? new EncryptedStrings3(depth, rand, box, dir) : null;
    }


    @Override
    public boolean generate(World worldIn, Random rand, Box structureBoundingBoxIn)
    {
        // When isInsideBounds is true, generate places nothing and reports failure by returning
        // false.
        if (!isInsideBounds(worldIn, structureBoundingBoxIn))
        {
            // Local coordinates 0 to 4, 0 to 4 and 0 to 6 cover the whole 5 by 5 by 7 box.
            fillWithRandomizedBlocks(worldIn, structureBoundingBoxIn, 0, 0, 0, 4, 4, 6, true, rand, WeightedFactories.getRegistry());
            // Decorates both short ends: z = 0 uses the kind picked in the constructor, and z = 6
            // always uses PieceKind.a.
            decorate(worldIn, rand, structureBoundingBoxIn, state, 1, 1, 0);
            decorate(worldIn, rand, structureBoundingBoxIn, PieceKind.a, 1, 1, 6);
            // A stone brick column at x = 3, y = 1, z = 2 to 4 sits under the chest at (3, 2, 3).
            // Slabs go at z = 1 and z = 5 on the same level, and at z = 2 and z = 4 one level up
            // beside the chest.
            fillWithBlocks(worldIn, structureBoundingBoxIn, 3, 1, 2, 3, 1, 4, Blocks.STONE_BRICKS.getDefaultState(), Blocks.STONE_BRICKS.getDefaultState(), false);
            placeBlock(worldIn, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()), 3, 1, 1, structureBoundingBoxIn);
            placeBlock(worldIn, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()), 3, 1, 5, structureBoundingBoxIn);
            placeBlock(worldIn, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()), 3, 2, 2, structureBoundingBoxIn);
            placeBlock(worldIn, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()), 3, 2, 4, structureBoundingBoxIn);

            // Adds a row of slabs at x = 2, y = 1 for z = 2, 3 and 4, next to the brick column.
            for (int i = 2; i <= 4; ++i)
            {
                placeBlock(worldIn, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()), 2, 1, i, structureBoundingBoxIn);
            }

            // Only a call whose structureBoundingBoxIn contains the chest's world position may
            // place it, and the flag set first stops any later call from placing it again.
            if (!applied && structureBoundingBoxIn.contains(new BlockPos(getOffsetX(3, 3), getOffsetY(2), getOffsetZ(3, 3))))
            {
                applied = true;
                List<SpawnGroupEntry> weightedRandomChestContentsIn = EncryptedStrings3.cellRules;
                // The enchanted book entry is appended for this chest only; the reassigned local,
                // with cellRules as its base, is what reaches the chest.
                weightedRandomChestContentsIn = SpawnGroupEntry.appendAll(weightedRandomChestContentsIn, new SpawnGroupEntry[]{Items.ENCHANTED_BOOK.getRandomEntry(rand)});
                // Passes a count of 2 or 3, since rand.nextInt(2) returns 0 or 1.
                placeLootChest(worldIn, structureBoundingBoxIn, rand, 3, 2, 3, weightedRandomChestContentsIn, 2 + rand.nextInt(2));
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Per-class key from Bootstrap3. The static initialiser and both save methods derive their
     * keys from it by XOR with fixed constants. It must be assigned before the static block runs,
     * which its earlier position in the class ensures.
     */
    private static final long classKey = Bootstrap3.forClass(0xadc8107a5d471798L ^ 0x85012a0dcf71b015L, 0xf4590f4bbff20d28L ^ 0x2548afd49734aac5L, MethodHandles.lookup().lookupClass()).derive(0xf78f0b28006467baL ^ 0xf78ff0f1f661b523L);
        /**
         * Plaintext cache parallel to encrypted; a null slot has not been decrypted yet.
         */
        private static final String[] decoded;
        /**
         * Per-thread cipher objects for decrypt, keyed by thread id.
         */
        private static final Map cipherCache = new HashMap(13);
        /**
         * Ciphertext entries stored as ISO-8859-1 strings, one char per byte, filled by the static
         * initialiser.
         */
        private static final String[] encrypted;
        /**
         * Base weighted loot entries for the chest.
         */
        private static final List cellRules;
    // Decrypts the packed string table with a DES key derived from the class key, then builds the chest contents.
    static {
        try {
            long key = classKey ^ (0xdb365ea9460121e2L ^ 0xdb3632ccccd3960aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Spreads key big-endian into eight bytes: byte i takes bits 63-8i down to 56-8i. For
            // example, key 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String blob = "";
            int length = "".length();
            // The first chunk is 16 chars long, and each later chunk is preceded by one char
            // holding its length.
            int chunk = 16;
            // Starting at -1 lets the ++ at the top of the loop land on 0; on later passes that ++
            // steps over the length char. For example, a length char of 24 at position 16 makes
            // the next chunk chars 17 to 40 and moves offset to 41.
            int offset = -1;
            while (true) {
                ++offset;
                String part = blob.substring(offset, offset + chunk);
                // Each chunk is decrypted with its own doFinal, so entries are independent. The
                // number of chunks must fit the strings array. intern makes equal entries share
                // one instance.
                strings[count++] = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = blob.charAt(offset);
            }
            encrypted = strings;
            // Sized like encrypted, so one unmasked index addresses both arrays.
            decoded = new String[2];
            cellRules = Lists.newArrayList(new SpawnGroupEntry[]{
                    new SpawnGroupEntry(Items.ENDER_PEARL, 0, 1, 1, 10),
                    new SpawnGroupEntry(Items.DIAMOND, 0, 1, 3, 3),
                    new SpawnGroupEntry(Items.IRON_INGOT, 0, 1, 5, 10),
                    new SpawnGroupEntry(Items.GOLD_INGOT, 0, 1, 3, 5),
                    new SpawnGroupEntry(Items.REDSTONE, 0, 4, 9, 5),
                    new SpawnGroupEntry(Items.BREAD, 0, 1, 3, 15),
                    new SpawnGroupEntry(Items.APPLE, 0, 1, 3, 15),
                    new SpawnGroupEntry(Items.IRON_PICKAXE, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.IRON_SWORD, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.IRON_CHESTPLATE, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.IRON_HELMET, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.IRON_LEGGINGS, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.IRON_BOOTS, 0, 1, 1, 5),
                    new SpawnGroupEntry(Items.GOLDEN_APPLE, 0, 1, 1, 1),
                    new SpawnGroupEntry(Items.SADDLE, 0, 1, 1, 1),
                    new SpawnGroupEntry(Items.IRON_HORSE_ARMOR, 0, 1, 1, 1),
                    new SpawnGroupEntry(Items.GOLDEN_HORSE_ARMOR, 0, 1, 1, 1),
                    new SpawnGroupEntry(Items.DIAMOND_HORSE_ARMOR, 0, 1, 1, 1)});
        } catch (Throwable thrown) {
            // Lets any failure, checked or not, leave the initialiser unwrapped, so the class
            // fails to initialise.
            throw rethrow(thrown);
        }
    }
        private static final String decrypt(int index, long key) {
            try {
                // Unmasks the caller's index using the low 15 bits of key and a fixed constant. An
                // index only reaches its intended entry together with its matching key.
                index ^= (int)(key & 32767L) ^ 13946;
                // Decrypts each entry at most once per filled slot; later calls return the stored
                // plaintext.
                if (decoded[index] == null) {
                      Object[] cached;
                         try {
                                // Each thread keeps its own Cipher, factory and IV, because the
                                // Cipher is reinitialised and run on every decrypt.
                                Long threadId = Thread.currentThread().getId();
                            cached = (Object[])cipherCache.get(threadId);
                               if (cached == null) {
                                             cached = new Object[3];
                                           cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                             cached[1] = SecretKeyFactory.getInstance("DES");
                                          cached[2] = new IvParameterSpec(new byte[8]);
                                         cipherCache.put(threadId, cached);
                             }
                         } catch (Exception e) {
                              throw new RuntimeException("", e);
                         }

                    byte[] keyBytes = new byte[8];
                    // Here the DES key bytes come from the per-call key, not from classKey, in the
                    // same big-endian layout as the static initialiser.
                    keyBytes[0] = (byte)(key >>> 56);

                      for(int i = 1; i < 8; ++i) {
                             keyBytes[i] = (byte)(key << i * 8 >>> 56);
                      }

                         DESKeySpec spec = new DESKeySpec(keyBytes);
                     SecretKey secret = ((SecretKeyFactory)cached[1]).generateSecret(spec);
                      ((Cipher)cached[0]).init(2, secret, (IvParameterSpec)cached[2]);
                      byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
                     decoded[index] = decodeUtf(((Cipher)cached[0]).doFinal(bytes));
               }

             return decoded[index];
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
       }

        private static final String decryptApplied(int index, long key) {
             // Cell 0 holds this method's own call site. The first call builds it through the site
             // bootstrap. A LinkageError is stored too, so later calls rethrow it instead of
             // retrying.
             CallSiteLinkage linked = EncryptedStrings3.CallSiteLinkage.cells.get(0);
           if (linked == null) {
                 try {
                linked = EncryptedStrings3.CallSiteLinkage.keep(0, EncryptedStrings3.CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
               } catch (LinkageError error) {
                      linked = EncryptedStrings3.CallSiteLinkage.keep(0, (Object)null, error);
               }
           }

         try {
               // invokeExact needs the site's exact (int, long) String type. The first call
               // decrypts and rebinds the site; later calls return the constant and ignore both
               // arguments.
               return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
          } catch (Throwable thrown) {
              throw EncryptedStrings3.CallSiteLinkage.pass(thrown);
          }
       }

        private static final String decryptLoaded(int index, long key) {
             // Works like decryptApplied but uses cell 2, so the two methods cache separate
             // strings.
             CallSiteLinkage linked = EncryptedStrings3.CallSiteLinkage.cells.get(2);
            if (linked == null) {
                   try {
                       linked = EncryptedStrings3.CallSiteLinkage.keep(2, EncryptedStrings3.CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
                   } catch (LinkageError error) {
                          linked = EncryptedStrings3.CallSiteLinkage.keep(2, (Object)null, error);
                  }
            }

             try {
                   return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
            } catch (Throwable thrown) {
                  throw EncryptedStrings3.CallSiteLinkage.pass(thrown);
             }
         }

       // Decodes one-, two- and three-byte sequences into chars.
       private static final String decodeUtf(byte[] bytes) {
             int count = 0;
              int length = bytes.length;
             char[] chars = new char[length];

                  for(int i = 0; i < length; ++i) {
                  int b;
                  // Lead bytes below 192 become one char of that value, so ASCII passes through
                  // and stray continuation bytes 128 to 191 are kept as they are.
                  if ((b = bytes[i] & 255) < 192) {
                           chars[count++] = (char)b;
                  } else if (b < 224) {
                           // Two-byte form: C3 A9 gives (3 << 6) | 0x29 = 0xE9. The ++i consumes
                           // the second byte.
                           chars[count++] = (char)((char)(b & 31) << 6 | (char)(bytes[++i] & 63));
                       } else if (i < length - 2) {
                    // The three-byte form runs only when two more bytes remain: E2 82 AC gives (2
                    // << 12) | (2 << 6) | 0x2C = 0x20AC. A lead byte too close to the end is
                    // dropped.
                    chars[count++] = (char)((char)(b & 15) << 12 | (char)(bytes[++i] & 63) << 6 | (char)(bytes[++i] & 63));
            }
        }

                  // count can fall short of the input length, so only the filled prefix becomes
                  // the String.
                  return new String(chars, 0, count);
    }

    @Override
    protected void writeAdditional(CompoundTag tagCompound)
    {
        // XORing the call's constants with stringKey yields the masked index and key that
        // decryptApplied needs to reach the flag's tag name. readAdditional must resolve the same
        // name, or the flag will not round-trip.
        long stringKey = classKey ^ (0xda8e49e44f4f6bf0L ^ 0xda8e16303d2e5a1dL);
        super.writeAdditional(tagCompound);
             tagCompound.putBoolean(decryptApplied(28103, 0xc36e30539570f2dfL ^ 0xe5d4e0f008134cf5L ^ stringKey), applied);
       }

    @Override
    protected void readAdditional(CompoundTag tagCompound)
    {
        long stringKey = classKey ^ (0x618b2347de7e876cL ^ 0x618b72a1bbcffcceL);
             super.readAdditional(tagCompound);
         // Resolves the name through decryptLoaded's separate call site, which decrypts once and
         // then returns its own constant.
         applied = tagCompound.getBoolean(decryptLoaded(2772, 0x22f2cf59c5ac5c67L ^ 0x7432219b5354f10L ^ stringKey));
    }

        @Override
        public void addChildren(StructurePiece componentIn, List list, Random rand)
    {
            // Passes offsets 1 and 1, the same x and y used for the openings at both ends.
            generateForward((CompositePiece)componentIn, list, rand, 1, 1);
      }

        /**
         * The cast to T is erased, so thrown escapes unwrapped even when checked. The
         * RuntimeException return type only lets callers write throw rethrow(...).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Each cell holds one cached link result: either a value or the LinkageError raised while
         * making it. Cells 0 and 2 hold the call sites of decryptApplied and decryptLoaded, cell 1
         * the site bootstrap handle, and cell 3 the constant bootstrap handle.
         */
        private static final class CallSiteLinkage {
                final Object value;
            final LinkageError error;
              static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

                private CallSiteLinkage(Object value, LinkageError error) {
                      this.value = value;
                    this.error = error;
             }

                   static final CallSiteLinkage keep(int cell, Object value, LinkageError error) {
                      // compareAndSet keeps the first result stored. A thread that loses the race
                      // returns the winner's entry, so all callers share one call site or handle.
                      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
                      return (CallSiteLinkage)cells.get(cell);
                }

                final Object get() {
                      if (this.error != null) {
                          throw this.error;
                     } else {
                         return this.value;
                  }
             }

            /**
             * Invokes the bootstrap with lookup, name and type, then checks that it returned a
             * CallSite whose target type equals arguments[2]. Errors pass through unchanged; any
             * other throwable becomes a BootstrapMethodError.
             */
            static final Object site(MethodHandle bootstrap, Object... arguments) {
                 try {
                         Object made = bootstrap.invokeWithArguments(arguments);
                         if (!(made instanceof CallSite)) {
                             throw new ClassCastException();
                     } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

                static final Object constant(MethodHandle bootstrap, Object... arguments) {
                     try {
                          if ((bootstrap.type().parameterCount() >= 2) && (bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)) {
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

                    /**
                     * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is
                     * returned as it is. Otherwise the checks run in order and the last match
                     * wins, with IncompatibleClassChangeError as the default.
                     */
                    static final LinkageError failure(ReflectiveOperationException thrown) {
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

                       // The new error's cause is the original cause when there is one, otherwise
                       // the reflective exception itself.
                       error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                       return (LinkageError)error;
                  }
              }

                   static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
                       throw (T) thrown;
              }
        }
    private static final MethodType decryptType() {
                // This (int, long) String type is shared by every decrypting call site and by
                // decrypt itself.
                return MethodType.methodType(String.class, (Class[])(new Class[]{Integer.TYPE, Long.TYPE}));
         }

        private static final MethodHandle decryptBootstrap() {
                 CallSiteLinkage linked = EncryptedStrings3.CallSiteLinkage.cells.get(1);
              if (linked == null) {
                   try {
                         // Looks up a static method of this class typed as siteBootstrapType. A
                         // reflective failure is cached in cell 1 as the matching LinkageError.
                         linked = EncryptedStrings3.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings3.class, "", siteBootstrapType()), (LinkageError)null);
                   } catch (ReflectiveOperationException thrown) {
                        linked = EncryptedStrings3.CallSiteLinkage.keep(1, (Object)null, EncryptedStrings3.CallSiteLinkage.failure(thrown));
                  } catch (LinkageError error) {
                       linked = EncryptedStrings3.CallSiteLinkage.keep(1, (Object)null, error);
                   }
               }

             return (MethodHandle)linked.get();
      }

       /**
        * The target collects the call's two arguments into an Object[] and prepends lookup, site
        * and name, so the first call reaches the constant bootstrap with four arguments.
        * explicitCastArguments boxes the int and long to fit the Object[] elements.
        */
       private static final CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
              MutableCallSite site = new MutableCallSite(type);

            try {
                 MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
                 handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
                   handle = MethodHandles.explicitCastArguments(handle, type);
                 site.setTarget(handle);
               } catch (Exception e) {
                    throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
                }

                  return site;
        }

        private static final MethodType constantBootstrapType() {
              return MethodType.methodType(Object.class, (Class[])(new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}));
      }

        private static final MethodType siteBootstrapType() {
             return MethodType.methodType(CallSite.class, (Class[])(new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}));
    }

    /**
     * The first call through a site lands here. It decrypts the entry, rebinds site to a constant
     * that drops the (int, long) arguments, and returns the value for this call.
     */
    private static final Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
       String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
            MethodHandle handle = MethodHandles.constant(String.class, value);
           handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
              site.setTarget(handle);
           return value;
     }

    private static final MethodHandle constantBootstrapHandle() {
        // Cell 3 holds the handle to the static method typed as constantBootstrapType; it is
        // looked up once and shared by every site.
        CallSiteLinkage linked = EncryptedStrings3.CallSiteLinkage.cells.get(3);
          if (linked == null) {
             try {
                 linked = EncryptedStrings3.CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(EncryptedStrings3.class, "", constantBootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException thrown) {
                  linked = EncryptedStrings3.CallSiteLinkage.keep(3, (Object)null, EncryptedStrings3.CallSiteLinkage.failure(thrown));
              } catch (LinkageError error) {
               linked = EncryptedStrings3.CallSiteLinkage.keep(3, (Object)null, error);
             }
          }

         return (MethodHandle)linked.get();
      }
}
