/*
 * Places and draws one stronghold room. create rotates an 11 by 8 by 16 box to the given direction
 * and returns a piece only when the box is valid and meets no piece already in the list.
 * addChildren records the piece on the start piece, and generate draws the room inside the box it
 * is given.
 */
package app.strings;

import java.util.List;
import java.util.Random;

/**
 * The room at the heart of a stronghold, 11 by 8 by 16: a pool of lava under a raised platform
 * reached by steps. A stronghold has one; the start piece keeps it.
 */
public class ChildPiece extends AbstractStructurePiece {
   public ChildPiece() {
   }

   public ChildPiece(int depth, Random random, Box box, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.boundingBox = box;
   }

   public static ChildPiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      // The -4 and -1 offsets put local x 4, y 1, z 0, where generate calls decorate, at the given
      // point.
      Box box = Box.createRotated(x, y, z, -4, -1, 0, 11, 8, 16, direction);
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null ? new ChildPiece(depth, random, box, direction) : null;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      // The start piece is taken to be a CompositePiece, so this piece becomes the child it keeps.
      if (start != null) {
         ((CompositePiece) start).child = this;
      }
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 10, 7, 15, false, random, WeightedFactories.getRegistry());
      this.decorate(world, random, box, PieceKind.c, 4, 1, 0);
      this.fillWithBlocks(world, box, 1, 1, 1, 9, 1, 5, Blocks.STONE_BRICKS.getDefaultState(), Blocks.STONE_BRICKS.getDefaultState(), false);
      this.fillWithBlocks(world, box, 4, 1, 1, 6, 1, 2, Blocks.LAVA.getDefaultState(), Blocks.LAVA.getDefaultState(), false);
      // Each pass draws one step column at z+4, reaching up to y z-2. Pass 3 gives a one-block
      // step at z 7, and pass 6 gives a column at z 10 up to y 4, level with the platform drawn
      // next.
      for (int z = 3; z <= 6; ++z) {
         this.fillWithBlocks(world, box, 4, 1, z + 4, 6, z - 2, z + 4, Blocks.STONE_BRICKS.getDefaultState(), Blocks.STONE_BRICKS.getDefaultState(), false);
      }
      this.fillWithBlocks(world, box, 2, 4, 10, 8, 4, 14, Blocks.STONE_BRICKS.getDefaultState(), Blocks.STONE_BRICKS.getDefaultState(), false);
      return true;
   }
}
