package app.strings;

import java.util.List;
import java.util.Random;

/**
 * A piece of a nether fortress: a corridor 5 wide and 10 long whose floor steps down one block
 * every length, from 7 below its entrance to the bottom, roofed and walled with railings.
 */
public class UndenaryGenerator extends BasePieceGenerator {
   public UndenaryGenerator() {
   }

   public UndenaryGenerator(int depth, Random random, Box box, Direction orientation) {
      super(depth);
      this.orientation = orientation;
      this.boundingBox = box;
   }

   /** The corridor that fits going down from x, y, z, or null where it would not fit. */
   public static UndenaryGenerator create(List pieces, Random random, int x, int y, int z, Direction orientation, int depth) {
      Box box = Box.createRotated(x, y, z, -1, -7, 0, 5, 14, 10, orientation);
      if (!isEligible(box) || StructurePiece.findIntersecting(pieces, box) != null) {
         return null;
      }
      return new UndenaryGenerator(depth, random, box, orientation);
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      this.placeNextPiece((SlotGroup) start, pieces, random, 1, 0, true);
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      for (int step = 0; step <= 9; ++step) {
         int floor = Math.max(1, 7 - step);
         int roof = Math.min(Math.max(floor + 5, 14 - step), 13);
         // floor, air above it, the walls either side and the roof
         this.fillWithBlocks(world, box, 0, 0, step, 4, floor, step, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
         this.fillWithBlocks(world, box, 1, floor + 1, step, 3, roof - 1, step, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
         if (step <= 6) {
            // the stairs going down, rising toward the entrance
            Table stairs = Blocks.NETHER_BRICK_STAIRS.getStateFromMeta(this.getMetadataWithOffset(Blocks.NETHER_BRICK_STAIRS, 2));
            this.placeBlock(world, stairs, 1, floor + 1, step, box);
            this.placeBlock(world, stairs, 2, floor + 1, step, box);
            this.placeBlock(world, stairs, 3, floor + 1, step, box);
         }
         this.fillWithBlocks(world, box, 0, roof, step, 4, roof, step, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
         this.fillWithBlocks(world, box, 0, floor + 1, step, 0, roof - 1, step, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
         this.fillWithBlocks(world, box, 4, floor + 1, step, 4, roof - 1, step, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
         if ((step & 1) == 0) {
            this.fillWithBlocks(world, box, 0, floor + 2, step, 0, floor + 3, step, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
            this.fillWithBlocks(world, box, 4, floor + 2, step, 4, floor + 3, step, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
         }
         for (int x = 0; x <= 4; ++x) {
            this.fillDownwards(world, Blocks.primaryBlock.getDefaultState(), x, -1, step, box);
         }
      }
      return true;
   }
}
