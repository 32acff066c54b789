/*
 * Builds a stronghold prison piece. create rotates a 9x5x11 box to the direction with offset -1,
 * -1, 0, and returns null when that box is invalid or meets another piece. The constructor picks a
 * kind at random, and generate passes it to decorate at 1, 1, 0. generate then clears the far wall
 * and builds the bars.
 */
package app.strings;

import java.util.List;
import java.util.Random;

/** A stronghold prison: a 9 by 5 by 11 hall with cells of iron bars on one side. */
public class TemplatePiece extends AbstractStructurePiece {
   /**
    * Leaves orientation, state and bounding box unset.
    */
   public TemplatePiece() {
   }

   public TemplatePiece(int depth, Random random, Box box, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = this.randomKind(random);
      this.boundingBox = box;
   }

   public static TemplatePiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      Box box = Box.createRotated(x, y, z, -1, -1, 0, 9, 5, 11, direction);
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null ? new TemplatePiece(depth, random, box, direction) : null;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      this.generateForward((CompositePiece) start, pieces, random, 1, 1);
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      // When this check is true, nothing is placed and false is returned.
      if (this.isInsideBounds(world, box)) {
         return false;
      }
      this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 8, 4, 10, true, random, WeightedFactories.getRegistry());
      this.decorate(world, random, box, this.state, 1, 1, 0);
      // Opens the far wall (z 10) 3 blocks wide and 3 high, at x 1-3.
      this.fillWithBlocks(world, box, 1, 1, 10, 3, 3, 10, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      // Two cells behind a wall of bars, each with a doorway of bars.
      this.fillWithBlocks(world, box, 4, 1, 1, 4, 3, 9, Blocks.IRON_BARS.getDefaultState(), Blocks.IRON_BARS.getDefaultState(), false);
      // The bar wall at x 4 runs z 1-9; this row at z 5 splits the space behind it into two cells.
      this.fillWithBlocks(world, box, 5, 1, 5, 7, 3, 5, Blocks.IRON_BARS.getDefaultState(), Blocks.IRON_BARS.getDefaultState(), false);
      // These air pairs at z 3 and z 7 cut a two-high doorway into each cell, one either side of
      // the divider at z 5.
      this.placeBlock(world, Blocks.AIR.getDefaultState(), 4, 1, 3, box);
      this.placeBlock(world, Blocks.AIR.getDefaultState(), 4, 2, 3, box);
      this.placeBlock(world, Blocks.AIR.getDefaultState(), 4, 1, 7, box);
      this.placeBlock(world, Blocks.AIR.getDefaultState(), 4, 2, 7, box);
      return true;
   }
}
