package app.strings;

import java.util.List;
import java.util.Random;

public class RoomPiece4 extends AbstractStructurePiece {

   public static RoomPiece4 create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      // Offsets -1,-1,0 put the entry point at local (1,1,0), the corner of the 3x3 doorway in a
      // 5x5x5 box.
      Box box = Box.createRotated(x, y, z, -1, -1, 0, 5, 5, 5, direction);
      // Null means no room fits here, either because isValidBox rejects the box or because it
      // overlaps an existing piece.
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null? new RoomPiece4(depth, random, box, direction):null;
   }

   public RoomPiece4() {
   }

   public RoomPiece4(int depth, Random random, Box boundingBox, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = randomKind(random);
      this.boundingBox = boundingBox;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      // North and west rooms branch left and all others branch right; place opens the same side
      // wall.
      if(this.orientation != Direction.NORTH && this.orientation != Direction.WEST) {
         this.generateRight((CompositePiece)start, pieces, random, 1, 1);
      } else {
         this.generateLeft((CompositePiece)start, pieces, random, 1, 1);
      }

   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      if(this.isInsideBounds(world, box)) {
         return false;
      } else {
         this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 4, 4, 4, true, random, WeightedFactories.getRegistry());
         this.decorate(world, random, box, this.state, 1, 1, 0);
         // the side opening faces away from the turn
         if(this.orientation != Direction.NORTH && this.orientation != Direction.WEST) {
            // Local x 4 and x 0 are the two side walls, and the opening spans y and z 1 to 3.
            this.fillWithBlocks(world, box, 4, 1, 1, 4, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         } else {
            this.fillWithBlocks(world, box, 0, 1, 1, 0, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         }

         return true;
      }
   }
}
