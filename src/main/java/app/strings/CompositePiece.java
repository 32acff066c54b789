package app.strings;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

/**
 * The first piece of a stronghold: a 5 by 11 by 5 stairwell that winds down round a pillar to a
 * doorway, from which the rest of the stronghold branches. It keeps the pieces that still have to
 * branch, the kind of piece placed last and the portal room once one is placed.
 */
public class CompositePiece extends AbstractStructurePiece {
   public PieceLimit anchor;
   public StructurePiece child;
   public List children = Lists.newArrayList();

   public CompositePiece() {
   }

   public CompositePiece(int depth, Random random, int x, int z) {
      super(depth);
      this.orientation = Direction.fromHorizontalIndex(random.nextInt(4));
      this.state = PieceKind.a;
      this.boundingBox = new Box(x, 64, z, x + 4, 74, z + 4);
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
