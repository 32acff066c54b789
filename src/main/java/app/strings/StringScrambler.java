/*
 * Builds a stepped sandstone structure with corner towers, corridors, coloured clay patterns and
 * an underground chamber that holds a pressure plate over TNT and up to four loot chests, and
 * persists which chests were already placed. A static initializer decrypts two packed blobs with
 * DES into the `encrypted` table and builds the loot list `rules`. NBT tag names for the chest
 * flags come from `readKeyN`/`writeKeyN`, each of which links a lazily bootstrapped
 * `MutableCallSite`. On first use that call site routes through `resolveString` to
 * `decryptString`, which decrypts one table entry with a key derived from the caller's seed. The
 * call site then rebinds to a constant, so later calls skip decryption. `Linkage` holds the linked
 * handles and call sites in a fixed array of ten cells, so each is linked at most once.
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

/**
 * Structure piece whose only per-instance state is the four-entry `flags` array; everything else
 * is static and shared by all instances.
 */
public class StringScrambler extends SplitNode {
   /**
    * Class-wide base value, computed once at class load from `Bootstrap3`. Every key in this class
    * is `key` XORed with a per-use constant: the static DES key, and the local `derived` values in
    * `generate`, `readAdditional` and `writeAdditional`.
    */
   private static final long key = Bootstrap3.create(0xcea63437fba5f3baL ^ 0x619045abd8dbb95dL,
         0x84d7b83ee40160dL ^ 0x7d7b04fa5a806b6eL, MethodHandles.lookup().lookupClass())
         .derive(0xfe6249b84ed3b2b3L ^ 0xfe622a30e045b088L);
   /**
    * Lazily filled cache parallel to `encrypted`: slot i stays null until `decryptString` first
    * resolves index i, then holds the plaintext for later calls.
    */
   private static final String[] decrypted;
   /**
    * One entry per horizontal direction, indexed by `horizontalIndex()`; true once the chest for
    * that direction was placed, so repeated `generate` calls do not place it again.
    */
   private boolean[] flags;
   /**
    * Maps a thread id to a three-slot array {Cipher, SecretKeyFactory, IvParameterSpec}, so each
    * thread reuses its own cipher objects across `decryptString` calls.
    */
   private static final Map cipherCache = new HashMap<>(13);
   /**
    * When set, the checks spread through this class throw a NullPointerException through `throw
    * null`. Nothing shown here sets it, so it is false unless other code writes it.
    */
   public static boolean guardFlag;
   /**
    * Holds the eight first-layer results of the static initializer. Each entry is itself still
    * ciphertext, read back as ISO-8859-1 bytes by `decryptString`.
    */
   private static final String[] encrypted;
   /**
    * Base loot entries for the chests; `generate` appends one random enchanted-book entry to them
    * for every chest it fills.
    */
   private static final List rules;

   static {
      // Any failure here, including a checked crypto exception, is rethrown unchanged through
      // `rethrow`, so class initialization fails with the original throwable.
      try {
         // Eight-byte DES key material for the first layer, taken from the class-wide `key` and a
         // fixed mask.
         long derived = key ^ (0xee2fbc394fbd4aa5L ^ 0xee2f862777ddb193L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Expands the long into big-endian bytes. Byte i is `(derived << 8*i) >>> 56`, so
         // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (derived >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte) (derived << keyIndex * 8 >>> 56);
            keyIndex++;
            if (guardFlag) {
               throw null;
            }
         }
         // CBC with an all-zero IV, the same IV that `decryptString` uses for the second layer.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // Eight slots in total across both blobs; `count` advances once per decrypted chunk.
         String[] table = new String[8];
         int count = 0;
         // Two packed blobs, each a run of encrypted chunks whose lengths are stored inline.
         String packed = "";
         int packedLength = "".length();
         // Layout of a blob: the first chunk's length is given here (32, or 24 for the second
         // blob), and every later chunk is preceded by one char holding its length. With a first
         // chunk at offsets 0..31, the char at 32 gives the next length L and that chunk spans
         // 33..32+L.
         int chunkLength = 32;
         int offset = -1;
         boolean secondBlob = false;
         while (true) {
            offset++;
            // `offset` starts at -1, so the pre-increment puts the first chunk at 0 and, on later
            // passes, steps past the length char read on the previous pass.
            String chunk = packed.substring(offset, offset + chunkLength);
            if (guardFlag) {
               throw null;
            }
            // Each char is mapped to one byte via ISO-8859-1 before DES decryption, and the
            // decoded string is interned.
            table[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // Jumps to the end of the chunk just read; if the blob continues, the char there is
            // the next chunk's length.
            if ((offset += chunkLength) < packedLength) {
               chunkLength = packed.charAt(offset);
               if (guardFlag) {
                  throw null;
               }
               continue;
            }
            // After the first blob ends, the state is reset for the second blob; the end of the
            // second blob leaves the loop.
            if (secondBlob) {
               break;
            }
            secondBlob = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 24;
            offset = -1;
         }
         // `decrypted` gets the same length as `encrypted`, so any index valid in one is valid in
         // the other.
         encrypted = table;
         decrypted = new String[8];
         if (guardFlag) {
            throw null;
         }
         // Ten fixed entries, each an item and four ints, wrapped in a mutable list by Guava's
         // `Lists.newArrayList`.
         SpawnGroupEntry[] entries = new SpawnGroupEntry[10];
         entries[0] = new SpawnGroupEntry(Items.DIAMOND, 0, 1, 3, 3);
         entries[1] = new SpawnGroupEntry(Items.IRON_INGOT, 0, 1, 5, 10);
         entries[2] = new SpawnGroupEntry(Items.GOLD_INGOT, 0, 2, 7, 15);
         entries[3] = new SpawnGroupEntry(Items.EMERALD, 0, 1, 3, 2);
         entries[4] = new SpawnGroupEntry(Items.BONE, 0, 4, 6, 20);
         entries[5] = new SpawnGroupEntry(Items.ROTTEN_FLESH, 0, 3, 7, 16);
         entries[6] = new SpawnGroupEntry(Items.SADDLE, 0, 1, 1, 3);
         entries[7] = new SpawnGroupEntry(Items.IRON_HORSE_ARMOR, 0, 1, 1, 1);
         entries[8] = new SpawnGroupEntry(Items.GOLDEN_HORSE_ARMOR, 0, 1, 1, 1);
         entries[9] = new SpawnGroupEntry(Items.DIAMOND_HORSE_ARMOR, 0, 1, 1, 1);
         rules = Lists.newArrayList(entries);
      } catch (Throwable thrown) {
         // `rethrow` never returns; the `throw` only tells the compiler this branch ends.
         throw rethrow(thrown);
      }
   }

   /**
    * Passes the horizontal position with a fixed base height of 64 and size arguments 21, 15, 21
    * to the parent; `flags` starts all false, so every chest is still pending.
    */
   public StringScrambler(Random random, int x, int z) {
      super(random, x, 64, z, 21, 15, 21);
      this.flags = new boolean[4];
   }

   /**
    * The parent's no-argument constructor leaves placement to other code; `flags` must still exist
    * before `readAdditional` writes its four slots.
    */
   public StringScrambler() {
      this.flags = new boolean[4];
   }

   /**
    * Identity helper: `generate` catches `PayloadException` and rethrows it through here
    * unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * Runs on the first call through a string call site. `arguments[0]` is the boxed int id and
    * `arguments[1]` the boxed long seed, in the order `keyType` declares them.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = int.class;
      parameterTypes[1] = long.class;
      // Rebinds the site to a constant that ignores its (int, long) arguments, so every later call
      // returns the same string without decrypting; this first call returns the value directly.
      site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
      return value;
   }

   /**
    * Builds a `MutableCallSite` of the requested type whose first target forwards into the
    * resolver with (lookup, site, name) bound in front of the caller's arguments.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // Packs however many arguments the site type declares into one Object[], matching the
         // last parameter of `resolverType`.
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // After the three leading values are bound, `explicitCastArguments` adapts the
         // Object-typed handle to the exact site type. For (int, long)String this boxes the
         // primitives and casts the Object result to String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // Wraps any lookup or adaptation failure with the site name and type in the message.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }
      if (guardFlag) {
         throw null;
      }
      return site;
   }

   /**
    * Builds the whole structure clipped to `box`, in coordinates relative to this piece. Layout
    * comes first, then the chest loop fills any direction whose flag is still false. Returns true
    * after a full pass.
    */
   @Override
   public boolean generate(World world, Random random, Box box) {
      long derived = key ^ (0xdcd96336fd30963aL ^ 0xdcd93528239ba35dL);
      // When this value is nonzero, several loops below stop after their first pass and the chest
      // loop returns the first direction's flag without placing anything.
      int flag = Flags.controlFlag();
      try {
         // Solid base from y = -4 to y = 0 under the full footprint.
         this.fillWithBlocks(world, box, 0, -4, 0, this.width - 1, 0, this.depth - 1, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);

         // Stepped layers: at height x the ring inset by x is sandstone and the area inset by x +
         // 1 is cleared. With a width of 21, layer 1 spans 1..19 and is hollow over 2..18, and
         // layer 9 spans 9..11 with only column 10 cleared.
         int x = 1;
         while (true) {
            if (x <= 9) {
               this.fillWithBlocks(world, box, x, x, x, this.width - 1 - x, x, this.depth - 1 - x, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
               this.fillWithBlocks(world, box, x + 1, x, x + 1, this.width - 2 - x, x, this.depth - 2 - x, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
               x++;
               if (flag != 0) {
                  break;
               }
               continue;
            }
            // On normal exit `x` is reset to 0, which the next block relies on to start its column
            // sweep at 0.
            x = 0;
            break;
         }

         int stairs2;
         // When the control value is nonzero the deep layer is skipped and the north-facing stair
         // value is 0. Otherwise `x` runs from 0 across the width, laying sandstone at y = -5.
         if (x < this.width && flag != 0) {
            stairs2 = 0;
         } else {
            while (x < this.width) {
               if (guardFlag) {
                  throw null;
               }
               for (int z = 0; z < this.depth; z++) {
                  this.placeBlock(world, Blocks.SANDSTONE.defaultState(), x, -5, z, box);
               }
               x++;
            }
            // `x` is reused to hold the stair metadata for facing 3 and is copied into `stairs3`
            // below; every stairs value comes from the parent's rotation-aware
            // `getMetadataWithOffset`.
            x = this.getMetadataWithOffset(Blocks.SANDSTONE_STAIRS, 3);
            stairs2 = this.getMetadataWithOffset(Blocks.SANDSTONE_STAIRS, 2);
         }

         int stairs3 = x;
         int stairs0 = this.getMetadataWithOffset(Blocks.SANDSTONE_STAIRS, 0);
         int stairs1 = this.getMetadataWithOffset(Blocks.SANDSTONE_STAIRS, 1);
         // Clay metadata is the bitwise complement of the dye damage, kept to four bits: a damage
         // of 1 would give ~1 & 15 = 14.
         int orange = ~BitMasks.ORANGE.getDyeDamage() & 15;
         int blue = ~BitMasks.BLUE.getDyeDamage() & 15;
         // First corner tower, spanning 0..4 in x and z and 0..9 in height, with a 3×3 cap at y =
         // 10 and a stair on each of its four sides.
         this.fillWithBlocks(world, box, 0, 0, 0, 4, 9, 4, Blocks.SANDSTONE.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, 1, 10, 1, 3, 10, 3, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), 2, 10, 0, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs2), 2, 10, 4, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs0), 0, 10, 2, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs1), 4, 10, 2, box);
         // Mirror tower at the far x edge, offset from `width` so it tracks the piece size.
         this.fillWithBlocks(world, box, this.width - 5, 0, 0, this.width - 1, 9, 4, Blocks.SANDSTONE.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 4, 10, 1, this.width - 2, 10, 3, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), this.width - 3, 10, 0, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs2), this.width - 3, 10, 4, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs0), this.width - 5, 10, 2, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs1), this.width - 1, 10, 2, box);
         // Entrance block at x 8..12 on the z = 0 side, with a 3×3×5 passage cleared through it
         // and a smooth sandstone arch around the opening.
         this.fillWithBlocks(world, box, 8, 0, 0, 12, 4, 4, Blocks.SANDSTONE.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, 9, 1, 0, 11, 3, 4, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 9, 1, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 9, 2, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 9, 3, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 10, 3, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 11, 3, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 11, 2, 1, box);
         this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 11, 1, 1, box);
         // Corridors on each side of the entrance block link it to the two towers; the inner air
         // fill leaves a 1-wide, 2-high passage along z = 2.
         this.fillWithBlocks(world, box, 4, 1, 1, 8, 3, 3, Blocks.SANDSTONE.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, 4, 1, 2, 8, 2, 2, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, 12, 1, 1, 16, 3, 3, Blocks.SANDSTONE.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, 12, 1, 2, 16, 2, 2, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         // Solid floor at y = 4 over the interior, with a 3×3 opening at 9..11 cut in its centre.
         this.fillWithBlocks(world, box, 5, 4, 5, this.width - 6, 4, this.depth - 6, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, 9, 4, 9, 11, 4, 11, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         // Four smooth sandstone pillars, each 3 high, at the corners of the 8..12 square around
         // the centre opening.
         this.fillWithBlocks(world, box, 8, 1, 8, 8, 3, 8, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         this.fillWithBlocks(world, box, 12, 1, 8, 12, 3, 8, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         this.fillWithBlocks(world, box, 8, 1, 12, 8, 3, 12, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         this.fillWithBlocks(world, box, 12, 1, 12, 12, 3, 12, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         // Solid blocks beside each tower; the three air blocks placed next at x = 5/6 and their
         // mirrors cut small openings through the side walls near z = 10.
         this.fillWithBlocks(world, box, 1, 1, 5, 4, 4, 11, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 5, 1, 5, this.width - 2, 4, 11, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, 6, 7, 9, 6, 7, 11, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 7, 7, 9, this.width - 7, 7, 11, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, 5, 5, 9, 5, 7, 11, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         this.fillWithBlocks(world, box, this.width - 6, 5, 9, this.width - 6, 7, 11, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
         this.placeBlock(world, Blocks.AIR.defaultState(), 5, 5, 10, box);
         this.placeBlock(world, Blocks.AIR.defaultState(), 5, 6, 10, box);
         this.placeBlock(world, Blocks.AIR.defaultState(), 6, 6, 10, box);
         this.placeBlock(world, Blocks.AIR.defaultState(), this.width - 6, 5, 10, box);
         this.placeBlock(world, Blocks.AIR.defaultState(), this.width - 6, 6, 10, box);
         this.placeBlock(world, Blocks.AIR.defaultState(), this.width - 7, 6, 10, box);
         // Stair openings from the towers, cleared 3 high, with two north-facing stairs each so
         // the levels can be climbed.
         this.fillWithBlocks(world, box, 2, 4, 4, 2, 6, 4, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 3, 4, 4, this.width - 3, 6, 4, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), 2, 4, 5, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), 2, 3, 4, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), this.width - 3, 4, 5, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs3), this.width - 3, 3, 4, box);
         this.fillWithBlocks(world, box, 1, 1, 3, 2, 2, 3, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 3, 1, 3, this.width - 2, 2, 3, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.defaultState(), 1, 1, 2, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.defaultState(), this.width - 2, 1, 2, box);
         this.placeBlock(world, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SAND.getMeta()), 1, 2, 2, box);
         this.placeBlock(world, Blocks.STONE_SLAB.getStateFromMeta(StoneSlabBlock.Kind.SAND.getMeta()), this.width - 2, 2, 2, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs1), 2, 1, 2, box);
         this.placeBlock(world, Blocks.SANDSTONE_STAIRS.stateFromMeta(stairs0), this.width - 3, 1, 2, box);
         // Ledges along each side at y = 3; the left one runs to z = 18 and the right one only to
         // z = 17, and the air fills below stop at z = 16.
         this.fillWithBlocks(world, box, 4, 3, 5, 4, 3, 18, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 5, 3, 5, this.width - 5, 3, 17, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
         this.fillWithBlocks(world, box, 3, 1, 5, 4, 2, 16, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
         this.fillWithBlocks(world, box, this.width - 6, 1, 5, this.width - 5, 2, 16, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);

         // Side-wall pattern every second block, z = 5, 7, …, 17, which is seven columns per side
         // unless the control value stops it after the first.
         int z = 5;
         while (true) {
            if (z <= 17) {
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 4, 1, z, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 4, 2, z, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), this.width - 5, 1, z, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), this.width - 5, 2, z, box);
               z += 2;
               if (flag != 0) {
                  break;
               }
               continue;
            }
            // Floor pattern at y = 0 around the centre (10, 0, 10): twelve orange blocks, with a
            // single blue block at the middle.
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 10, 0, 7, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 10, 0, 8, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 9, 0, 9, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 11, 0, 9, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 8, 0, 10, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 12, 0, 10, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 7, 0, 10, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 13, 0, 10, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 9, 0, 11, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 11, 0, 11, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 10, 0, 12, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 10, 0, 13, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(blue), 10, 0, 10, box);
            break;
         }

         // `column` visits only 0 and `width - 1`, since the step is `width - 1`. With a width of
         // 21 it takes 0, then 20, then 40, which ends the loop. Each pass draws the striped
         // facade on the tower's z = 1..3 face.
         int column = 0;
         while (true) {
            if (column <= this.width - 1) {
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 2, 1, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 2, 2, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 2, 3, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 3, 1, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 3, 2, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 3, 3, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 4, 1, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), column, 4, 2, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 4, 3, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 5, 1, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 5, 2, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 5, 3, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 6, 1, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), column, 6, 2, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 6, 3, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 7, 1, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 7, 2, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 7, 3, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 8, 1, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 8, 2, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 8, 3, box);
               column += this.width - 1;
               if (flag != 0) {
                  break;
               }
               continue;
            }
            // The next loop starts at column 2 to centre its 3-wide pattern on the tower fronts.
            column = 2;
            break;
         }

         // Visits 2 and `width - 3`, because 2 + (width - 5) = width - 3. With a width of 21 that
         // is 2 then 18, and the pattern spans column ± 1 on the z = 0 face.
         while (true) {
            if (column <= this.width - 3) {
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column - 1, 2, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 2, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column + 1, 2, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column - 1, 3, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 3, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column + 1, 3, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column - 1, 4, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), column, 4, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column + 1, 4, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column - 1, 5, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 5, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column + 1, 5, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column - 1, 6, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), column, 6, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column + 1, 6, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column - 1, 7, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column, 7, 0, box);
               this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), column + 1, 7, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column - 1, 8, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column, 8, 0, box);
               this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), column + 1, 8, 0, box);
               column += this.width - 3 - 2;
               if (flag != 0) {
                  break;
               }
               continue;
            }
            // After the facades, the entrance front is decorated, and then the underground chamber
            // is built straight below the centre opening.
            this.fillWithBlocks(world, box, 8, 4, 0, 12, 6, 0, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
            this.placeBlock(world, Blocks.AIR.defaultState(), 8, 6, 0, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 12, 6, 0, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 9, 5, 0, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 10, 5, 0, box);
            this.placeBlock(world, Blocks.STAINED_CLAY.stateFromMeta(orange), 11, 5, 0, box);
            // Shaft 8..12 square from y = -14 up to -1, in layers: smooth, a chiseled band at -10,
            // smooth, then plain sandstone. The air fill hollows 9..11 from -11 upward, which
            // leaves the chamber floor at -12.
            this.fillWithBlocks(world, box, 8, -14, 8, 12, -11, 12, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
            this.fillWithBlocks(world, box, 8, -10, 8, 12, -10, 12, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), false);
            this.fillWithBlocks(world, box, 8, -9, 8, 12, -9, 12, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), false);
            this.fillWithBlocks(world, box, 8, -8, 8, 12, -1, 12, Blocks.SANDSTONE.defaultState(), Blocks.SANDSTONE.defaultState(), false);
            this.fillWithBlocks(world, box, 9, -11, 9, 11, -1, 11, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
            // The pressure plate sits at the chamber centre, two layers above the TNT slice at y =
            // -13.
            this.placeBlock(world, Blocks.PRESSURE_PLATE.defaultState(), 10, -11, 10, box);
            this.fillWithBlocks(world, box, 9, -13, 9, 11, -13, 11, Blocks.TNT.defaultState(), Blocks.AIR.defaultState(), false);
            // One 2-high air pocket on each of the four sides at y -11..-10, each backed by a
            // chiseled block over a smooth one; each pocket sits where the chest for that
            // direction goes.
            this.placeBlock(world, Blocks.AIR.defaultState(), 8, -11, 10, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 8, -10, 10, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 7, -10, 10, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 7, -11, 10, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 12, -11, 10, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 12, -10, 10, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 13, -10, 10, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 13, -11, 10, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 10, -11, 8, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 10, -10, 8, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 10, -10, 7, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 10, -11, 7, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 10, -11, 12, box);
            this.placeBlock(world, Blocks.AIR.defaultState(), 10, -10, 12, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.CHISELED.meta()), 10, -10, 13, box);
            this.placeBlock(world, Blocks.SANDSTONE.stateFromMeta(FlowerVariant.SMOOTH.meta()), 10, -11, 13, box);
            break;
         }

         // Chests go two blocks from the centre along each horizontal direction, at (10 +
         // 2·offsetX, -11, 10 + 2·offsetZ). A direction with offsetX = 1 and offsetZ = 0 gives
         // (12, -11, 10), the pocket cleared above.
         for (Direction direction : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
            boolean placed = this.flags[direction.horizontalIndex()];
            if (flag != 0) {
               return placed;
            }
            if (guardFlag) {
               throw null;
            }
            // Only directions without a placed chest are filled, so calling `generate` again for a
            // neighbouring box does not add a second chest.
            if (!placed) {
               if (guardFlag) {
                  throw null;
               }
               int dx = direction.offsetX() * 2;
               if (guardFlag) {
                  throw null;
               }
               int dz = direction.offsetZ() * 2;
               // The flag stores whatever `placeLootChest` reports, so a failed placement is tried
               // again on a later call. Each chest gets 2 + nextInt(5), which is 2 to 6 draws from
               // the base list plus one fresh enchanted-book entry.
               this.flags[direction.horizontalIndex()] = this.placeLootChest(world, box, random, 10 + dx, -11, 10 + dz,
                     SpawnGroupEntry.appendAll(rules, new SpawnGroupEntry[] {Items.ENCHANTED_BOOK.getRandomEntry(random)}),
                     2 + random.nextInt(5));
            }
         }
         // Reached only after every direction was checked; chest placement results do not change
         // the return value.
         return true;
      } catch (PayloadException e) {
         throw passThrough(e);
      }
   }

   /**
    * Restores the four chest flags after the parent's own fields. The tag names come from
    * `readKey0`..`readKey3`, each called with an id and a seed mixed with `derived`.
    */
   @Override
   protected void readAdditional(CompoundTag tag) {
      long derived = key ^ (0x3da29815a0a3d6acL ^ 0x3da2be4593780532L);
      super.readAdditional(tag);
      // The id and seed pair selects and unlocks one stored name. These must produce the same
      // strings as the matching `writeKeyN` calls, or saved flags read back as false.
      this.flags[0] = tag.getBoolean(readKey0(-426210655 ^ -426212961, 0x50ecbeb190b9b224L ^ 0x45df77bc521223f2L ^ derived));
      this.flags[1] = tag.getBoolean(readKey1(418733943 ^ 418736102, 0x9c996b8a5e0e5f83L ^ 0x88d74b3f61d3fdfbL ^ derived));
      this.flags[2] = tag.getBoolean(readKey2(-1740219417 ^ -1740226080, 0x6778619cb046ff19L ^ 0x5ecc1879dc037ff2L ^ derived));
      this.flags[3] = tag.getBoolean(readKey3(-2124593913 ^ -2124611458, 0x4e8a4840216b5678L ^ 0x3e9448e7573f09ecL ^ derived));
   }

   /**
    * Hand-written UTF-8 style decoder: each lead byte below 0xC0 is copied as one char, 0xC0..0xDF
    * starts a 2-byte sequence, and higher values start a 3-byte one. C3 A9 gives (3 << 6) | 0x29 =
    * 0xE9, and E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length;
      // Every char consumes at least one byte, so a char array of the byte length always has room
      // and `count` never exceeds it.
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // The lead byte is masked to 0..255 first, because Java bytes are signed.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (guardFlag) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
            if (guardFlag) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }
         // The shared step past the last byte consumed by whichever branch ran.
         index++;
         if (guardFlag) {
            throw null;
         }
      }
      // Only the first `count` chars are used, because multi-byte sequences leave the tail of the
      // array unused.
      return new String(chars, 0, count);
   }

   /**
    * Mirror of `readAdditional`: it writes the four chest flags under names from
    * `writeKey0`..`writeKey3` after the parent's own fields.
    */
   @Override
   protected void writeAdditional(CompoundTag tag) {
      long derived = key ^ (0xb95592dce818248cL ^ 0xb955babecc13bd5dL);
      super.writeAdditional(tag);
      tag.setBoolean(writeKey0(406182089 ^ 406171796, 0xfd929387bdb4716bL ^ 0xd148ad76f8bf4993L ^ derived), this.flags[0]);
      tag.setBoolean(writeKey1(1602635861 ^ 1602630563, 0xa812517ac47b4ba1L ^ 0xd1627b43fde760f6L ^ derived), this.flags[1]);
      tag.setBoolean(writeKey2(1882101238 ^ 1882111148, 0xe89542f6a07e7dfbL ^ 0xd39066205a080405L ^ derived), this.flags[2]);
      tag.setBoolean(writeKey3(-1225750622 ^ -1225746069, 0xd10e87f1f56d95caL ^ 0xf1757bf97d60dba3L ^ derived), this.flags[3]);
   }

   /**
    * Second-layer decryption of one `encrypted` entry, with the result memoized in `decrypted`, so
    * each index is decrypted once per class load.
    */
   private static String decryptString(int id, long seed) {
      try {
         // The table index mixes `id` with the low bits of `seed` and a fixed mask; an index
         // outside 0..7 ends in `ArrayIndexOutOfBoundsException`, passed on by `rethrow`.
         int index = id ^ (int) (seed & (0x5525787551493ce2L ^ 0x552578755149431dL)) ^ (-1375816163 ^ -1375829205);
         if (decrypted[index] == null) {
            Object[] cached;
            lookup: {
               try {
                  // Cipher objects are looked up per thread id, so each thread initializes its own
                  // Cipher rather than sharing one instance.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[]) cipherCache.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  // Created on the first call from a thread and reused afterwards; the IV is all
                  // zeros, the same as in the static initializer.
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (guardFlag) {
                  throw null;
               }
            }

            // Same big-endian expansion as the static initializer, but the key comes from the
            // caller's `seed`, so each entry can use its own key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte) (seed << keyIndex * 8 >>> 56);
               keyIndex++;
               if (guardFlag) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
            // Round-trips the stored chars back to bytes through ISO-8859-1, matching how the
            // initializer produced them.
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            decrypted[index] = decodeUtf8(((Cipher) cached[0]).doFinal(bytes));
         }

         return decrypted[index];
      } catch (Throwable thrown) {
         // Checked crypto and encoding exceptions leave unchanged through `rethrow` rather than
         // being wrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Unchecked cast on a generic throwable, so `throw (T)` passes on any Throwable, checked ones
    * included, without declaring it. Callers write `throw rethrow(x)` so the compiler treats the
    * branch as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 caches the handle bound into every call site by `bootstrap`. A failed lookup is cached
    * as a `LinkageError`, so later calls throw the same error instead of looking up again.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The lookup takes a static method of this class with `resolverType()`, the same
            // parameter list as `resolveString`.
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(StringScrambler.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      // `get()` returns the handle or throws the stored error.
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object: the three values `bootstrap`
    * binds up front, plus the collected call arguments.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links cell 1 on first use by running the bootstrap method with this class's lookup and an
    * (int, long)String type, then calls the site's current target. That target decrypts on the
    * first call and returns the constant from then on.
    */
   private static String readKey0(int id, long seed) {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      try {
         // `invokeExact` needs the exact (int, long)String signature, which `Linkage.site` already
         // checked against the target type.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 2 caches the handle to the bootstrap method, which has `bootstrapType()`, the same
    * parameter list as `bootstrap`. Errors are cached like in `resolverHandle`.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(StringScrambler.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Standard bootstrap shape: (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type shared by all eight name accessors: an int id and a long seed in, the string out.
    */
   private static MethodType keyType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as `readKey0`, but with its own call site in cell 3.
    */
   private static String readKey1(int id, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same as `readKey0`, with its own call site in cell 4.
    */
   private static String readKey2(int id, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same as `readKey0`, with its own call site in cell 5.
    */
   private static String readKey3(int id, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern as `readKey0`, for the writing side, with its own call site in cell 6; cells 7
    * to 9 follow for `writeKey1`..`writeKey3`.
    */
   private static String writeKey0(int id, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Own call site in cell 7.
    */
   private static String writeKey1(int id, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Own call site in cell 8.
    */
   private static String writeKey2(int id, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Own call site in cell 9.
    */
   private static String writeKey3(int id, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the error from linking it. Instances live in the shared
    * `cells` array.
    */
   private static final class Linkage {
      /**
       * Ten slots: 0 is the resolver handle, 2 the bootstrap handle, 1 and 3..5 the read sites,
       * and 6..9 the write sites.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * `compareAndSet` stores only if the cell is still empty, so when threads race the first
       * result wins. Every caller then gets that same stored entry, whatever it built itself.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A failed entry throws its stored `LinkageError` on every access, so a broken link fails
       * the same way each time.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs a bootstrap method with (lookup, name, type) and checks the result. It must be a
       * `CallSite` whose target type equals `arguments[2]`, the requested `MethodType`.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Variant for constant bootstraps. It requires at least two parameters with `Lookup` first,
       * then passes the result through an identity handle of the class in `arguments[2]`, which
       * converts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective exception into the matching `LinkageError`, or returns its cause
       * directly when the cause already is one.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         // The checks run in order and the last match wins. Anything that is not an access, method
         // or field exception stays an `IncompatibleClassChangeError`.
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the original exception's cause when it has one, otherwise the exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer `rethrow`, used where a linked call site's invocation
       * throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
