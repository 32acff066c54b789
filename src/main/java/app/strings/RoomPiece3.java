/*
 * Builds an 11 by 7 by 11 stronghold crossing. create fits the rotated box among the placed
 * pieces, and addChildren asks for further pieces through the far opening and the two side
 * openings. generate lays the randomized shell, the entry doorway, three openings, a central
 * pillar and two torches.
 */
package app.strings;

import java.util.List;
import java.util.Random;

/** A stronghold crossing: an 11 by 7 by 11 hall with doorways on all four sides round a pillar. */
public class RoomPiece3 extends AbstractStructurePiece {
   public RoomPiece3() {
   }

   public RoomPiece3(int depth, Random random, Box box, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = this.randomKind(random);
      this.boundingBox = box;
   }

   /** The piece that fits at x, y, z facing the direction, or null where it would not fit. */
   public static RoomPiece3 create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      // Offsets -4,-1,0 put the given point at local (4,1,0), the doorway corner that generate
      // passes to decorate.
      Box box = Box.createRotated(x, y, z, -4, -1, 0, 11, 7, 11, direction);
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null ? new RoomPiece3(depth, random, box, direction) : null;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      // Offset 4,1 matches the far opening at x 4 to 6, and offset 1,4 matches the side openings
      // at z 4 to 6.
      this.generateForward((CompositePiece) start, pieces, random, 4, 1);
      this.generateLeft((CompositePiece) start, pieces, random, 1, 4);
      this.generateRight((CompositePiece) start, pieces, random, 1, 4);
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      if (this.isInsideBounds(world, box)) {
         return false;
      }
      this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 10, 6, 10, true, random, WeightedFactories.getRegistry());
      this.decorate(world, random, box, this.state, 4, 1, 0);
      // The openings are carved after the shell so the air stays; each is three wide and spans y 1
      // to 3.
      this.fillWithBlocks(world, box, 4, 1, 10, 6, 3, 10, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      this.fillWithBlocks(world, box, 0, 1, 4, 0, 3, 6, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      this.fillWithBlocks(world, box, 10, 1, 4, 10, 3, 6, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      // The pillar fills the centre column x 5, z 5, from y 1 to 5, and the torches sit on its
      // faces at z 4 and 6.
      this.fillWithBlocks(world, box, 5, 1, 5, 5, 5, 5, Blocks.STONE_BRICKS.getDefaultState(), Blocks.STONE_BRICKS.getDefaultState(), false);
      this.placeBlock(world, Blocks.TORCH.getDefaultState(), 5, 3, 4, box);
      this.placeBlock(world, Blocks.TORCH.getDefaultState(), 5, 3, 6, box);
      return true;
   }
}
