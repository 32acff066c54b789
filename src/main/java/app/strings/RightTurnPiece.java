/*
 * A 5-by-5-by-5 structure piece with one side opening. create rotates a box by direction with
 * offset (-1, -1, 0) and returns a piece only if isValidBox accepts the box and no piece in pieces
 * intersects it; otherwise it returns null. addChildren and generate use the same orientation
 * test, so the branch opened and the wall cleared depend on the same side.
 */
package app.strings;

import java.util.List;
import java.util.Random;

// The turn that opens on the side opposite to RoomPiece4's.
public class RightTurnPiece extends AbstractStructurePiece {

   public static RightTurnPiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      Box box = Box.createRotated(x, y, z, -1, -1, 0, 5, 5, 5, direction);
      // A null result means the turn does not fit here.
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null? new RightTurnPiece(depth, random, box, direction):null;
   }

   public RightTurnPiece() {
   }

   public RightTurnPiece(int depth, Random random, Box boundingBox, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = randomKind(random);
      this.boundingBox = boundingBox;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      if(this.orientation != Direction.NORTH && this.orientation != Direction.WEST) {
         this.generateLeft((CompositePiece)start, pieces, random, 1, 1);
      } else {
         this.generateRight((CompositePiece)start, pieces, random, 1, 1);
      }
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      if(this.isInsideBounds(world, box)) {
         return false;
      } else {
         // Shell from 0 to 4 on each axis.
         this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 4, 4, 4, true, random, WeightedFactories.getRegistry());
         this.decorate(world, random, box, this.state, 1, 1, 0);
         if(this.orientation != Direction.NORTH && this.orientation != Direction.WEST) {
            // Clears a 3-by-3 opening, y and z from 1 to 3, in the x = 0 wall using
            // Blocks.Config's default state. NORTH and WEST clear the x = 4 wall instead.
            this.fillWithBlocks(world, box, 0, 1, 1, 0, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         } else {
            this.fillWithBlocks(world, box, 4, 1, 1, 4, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         }
         return true;
      }
   }
}
