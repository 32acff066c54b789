package app.strings;

import java.util.List;
import java.util.Random;

/**
 * A stronghold stairwell, 5 by 11 by 5: the steps wind down round a pillar from the doorway at
 * the top to the one at the bottom, from which the next piece goes on. The first piece of a
 * stronghold (CompositePiece) is one of these.
 */
public class StairwellPiece extends AbstractStructurePiece {
   public StairwellPiece() {
   }

   protected StairwellPiece(int depth) {
      super(depth);
   }

   public StairwellPiece(int depth, Random random, Box box, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = this.randomKind(random);
      this.boundingBox = box;
   }

   public static StairwellPiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      Box box = Box.createRotated(x, y, z, -1, -7, 0, 5, 11, 5, direction);
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null ? new StairwellPiece(depth, random, box, direction) : null;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      this.generateForward((CompositePiece) start, pieces, random, 1, 1);
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      if (this.isInsideBounds(world, box)) {
         return false;
      }
      this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 4, 10, 4, false, random, WeightedFactories.getRegistry());
      this.decorate(world, random, box, this.state, 1, 7, 0);
      this.decorate(world, random, box, PieceKind.a, 1, 1, 4);
      // The steps go down one block on each of the eight places round the pillar in the middle.
      int[][] ring = {{1, 1}, {2, 1}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {1, 3}, {1, 2}};
      for (int y = 1; y <= 9; ++y) {
         this.placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), 2, y, 2, box);
      }
      for (int step = 0; step < 7; ++step) {
         int[] at = ring[step % ring.length];
         this.placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), at[0], 7 - step, at[1], box);
      }
      return true;
   }
}
