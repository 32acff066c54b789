package app.strings;

import java.util.Random;

/**
 * A temple in the jungle: a 12 by 10 by 15 hall of cobblestone, mossy in places, with a doorway at
 * the front, windows along the sides and a chest at the back. It settles on the ground the first
 * time it is built.
 */
public class Hall extends SplitNode {
   private static final FeatureGenerator2 STONES = new FeatureGenerator2();
   private boolean chestPlaced;

   public Hall() {
   }

   public Hall(Random random, int x, int z) {
      super(random, x, 64, z, 12, 10, 15);
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
      super.writeAdditional(tag);
      tag.putBoolean("placedChest", this.chestPlaced);
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
      super.readAdditional(tag);
      this.chestPlaced = tag.getBoolean("placedChest");
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      if (!this.trySplit(world, box, 0)) {
         return false;
      }
      this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 11, 9, 14, false, random, STONES);
      this.fillWithBlocks(world, box, 1, 1, 1, 10, 8, 13, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      // The doorway at the front and a window every third block along both sides.
      this.fillWithBlocks(world, box, 5, 1, 0, 6, 3, 0, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      for (int z = 2; z <= 12; z += 3) {
         this.placeBlock(world, Blocks.AIR.getDefaultState(), 0, 5, z, box);
         this.placeBlock(world, Blocks.AIR.getDefaultState(), 11, 5, z, box);
      }
      for (int x = 0; x <= 11; ++x) {
         for (int z = 0; z <= 14; ++z) {
            this.fillDownwards(world, Blocks.cobblestone.getDefaultState(), x, -1, z, box);
         }
      }
      if (!this.chestPlaced) {
         this.chestPlaced = this.placeLootChest(world, box, random, 6, 1, 12, StringPool.getEntries(), 2 + random.nextInt(5));
      }
      return true;
   }
}
