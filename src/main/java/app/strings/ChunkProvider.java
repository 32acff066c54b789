/*
 * A chunk that holds no data: every add, remove, load and refresh hook is a no-op, and queries
 * return fixed answers (no sky, height 0, light and metadata 0, opacity 255, every position
 * Blocks.Config, no tile entity, empty for any range). Only isAt, getLightFor and
 * getRandomWithSeed use their inputs: isAt compares against the xPosition and zPosition given to
 * the Chunk constructor, getLightFor echoes the heightmap's defaultValue, and getRandomWithSeed
 * mixes the world seed with those coordinates. Because nothing is stored, its methods can be
 * called in any order.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class ChunkProvider extends Chunk {
   /**
    * Public static flag checked before each `throw null` in isAt; if it is set, those lines raise
    * a NullPointerException.
    */
   public static boolean assertionsDisabled;
   // Class-specific key computed once at load time.
   private static final long KEY = Bootstrap3.create(0x4c310f43c5ba8b99L ^ 0x1798ddd3c1927393L,
         0x328068160db86c96L ^ 0x34cac5a8f200e11bL, MethodHandles.lookup().lookupClass())
         .mix(0x9cca60da7548fd27L ^ 0x9cca4d385d7f4974L);

   @Override
   public boolean canSeeSky(BlockPos pos) {
      // A value XORed with itself is 0, so this is always false.
      return (int) ((long) -1103407974 ^ -1103407974) != 0;
   }

   @Override
   public void addEntity(Entity2 entity) {
   }

   @Override
   public void markModified() {
   }

   @Override
   public int getHeight(int x, int z) {
      return (int) ((long) -362877134 ^ -362877134);
   }

   public ChunkProvider(World flags, int x, int z) {
      super(flags, x, z);
   }

   @Override
   public void collectEntities(Class entityClass, BoundingBox box, List out, Predicate filter) {
   }

   @Override
   public Block getBlock(BlockPos pos) {
      // Every position reports the same block, Blocks.Config, whatever pos is.
      return Blocks.Config;
   }

   @Override
   public int getBlockMetadata(BlockPos pos) {
      return (int) ((long) 1922175729 ^ 1922175729);
   }

   @Override
   public int getLightLevel(BlockPos pos, int amount) {
      return (int) ((long) -131456831 ^ -131456831);
   }

   @Override
   public TileEntity getTileEntity(BlockPos pos) {
      return null;
   }

   @Override
   public boolean needsSaving(boolean force) {
      return (int) ((long) 1451889467 ^ 1451889467) != 0;
   }

   @Override
   public void onLoad() {
   }

   @Override
   public void removeEntity(Entity2 entity) {
   }

   @Override
   public void addTileEntity(BlockPos pos, TileEntity entity) {
   }

   @Override
   public int getLightFor(Heightmap heightmap, BlockPos pos) {
      // Nothing is stored per position, so the heightmap's own defaultValue is returned for every
      // pos.
      return heightmap.defaultValue;
   }

   /**
    * Returns its argument unchanged, so a catch block that throws its result rethrows the original
    * exception.
    */
   private static PayloadException passThrough(PayloadException e) {
      return e;
   }

   @Override
   public boolean isAt(int x, int z) {
      long key = KEY ^ (0x34e7457b6c985cdL ^ 0x34e682ff076883dL);
      // With controlState() at 0, x is compared to xPosition and a mismatch returns false at once;
      // z is then compared to zPosition, and only when both match does result become 1. Example:
      // for a chunk at (3, -2), isAt(3, -2) is true and isAt(3, 5) is false.
      int flag = Flags.controlState();
      int result;
      label1: {
         int expected;
         label2: {
            try {
               result = x;
               expected = this.xPosition;
               // A nonzero state breaks out while result and expected still hold x and xPosition,
               // so the comparison after the try repeats the x check and z is never examined.
               if (flag != 0) {
                  break label2;
               }

               if (result != expected) {
                  result = (int) ((long) -1370985149 ^ -1370985149);
                  return result != 0;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               result = z;
               if (flag != 0) {
                  break label1;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               expected = this.zPosition;
            } catch (PayloadException e) {
               throw passThrough(e);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         if (result != expected) {
            result = (int) ((long) -1370985149 ^ -1370985149);
            return result != 0;
         }

         result = (int) ((long) 237790741 ^ 237790740);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return result != 0;
   }

   @Override
   public void refresh() {
   }

   @Override
   public void removeEntityAtIndex(Entity2 entity, int index) {
   }

   @Override
   public void onUnload() {
   }

   @Override
   public void finish() {
   }

   @Override
   public void collectEntitiesIn(Entity2 entity, BoundingBox box, List out, Predicate filter) {
   }

   @Override
   public int getOpacity(BlockPos pos) {
      // The XOR evaluates to 255, so every position reports opacity 255.
      return (int) ((long) -2129220508 ^ -2129220453);
   }

   @Override
   public Random getRandomWithSeed(long seed) {
      // `^ seed` binds after all the additions, so the caller's seed is XORed into the whole sum.
      // The x terms are int products and wrap in 32 bits before being widened to long; in the
      // z-squared term, zPosition * zPosition is an int product that is then multiplied by a long
      // constant.
      return new Random(getWorld().getSeed() + xPosition * xPosition * (int) ((long) 922283421 ^ 917828763)
            + xPosition * (int) ((long) 74346090 ^ 70561457) + zPosition * zPosition * (0x53fa3289f91d43d8L ^ 0x53fa3289f95e447fL)
            + zPosition * (int) ((long) -2125894367 ^ -2125684882) ^ seed);
   }

   @Override
   public boolean isRangeEmpty(int startY, int endY) {
      // Evaluates to 1, so every vertical range is reported empty.
      return (int) ((long) 1054110362 ^ 1054110363) != 0;
   }

   @Override
   public void setLightFor(Heightmap heightmap, BlockPos pos, int value) {
   }

   @Override
   public boolean isEmpty() {
      // Evaluates to 1 != 0, so the chunk always reports itself empty.
      return (int) ((long) 642919333 ^ 642919332) != 0;
   }

   @Override
   public void addTileEntity(TileEntity entity) {
   }

   @Override
   public void removeTileEntity(BlockPos pos) {
   }
}
