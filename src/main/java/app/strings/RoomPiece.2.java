package app.strings;

import java.util.List;
import java.util.Random;

public class RoomPiece extends AbstractStructurePiece {

   public static RoomPiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      // Offsets -1,-1,0 put the entry point at local (1,1,0), the corner of the 3x3 doorway in a
      // 5x5x5 box.
      BlockBox box = BlockBox.rotated(x, y, z, -1, -1, 0, 5, 5, 5, direction);
      // Null means no room fits here, either because isValidBox rejects the box or because it
      // overlaps an existing piece.
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null? new RoomPiece(depth, random, box, direction):null;
   }

   public RoomPiece() {
   }

   public RoomPiece(int depth, Random random, BlockBox boundingBox, Direction direction) {
      super(depth);
      this.structurePieceType = direction;
      this.cavePieceType = randomKind(random);
      this.boundingBox = boundingBox;
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      // North and west rooms branch left and all others branch right; place opens the same side
      // wall.
      if(this.structurePieceType != Direction.NORTH && this.structurePieceType != Direction.WEST) {
         this.addChildRight((StartPiece)start, pieces, random, 1, 1);
      } else {
         this.addChildLeft((StartPiece)start, pieces, random, 1, 1);
      }

   }

   @Override
   public boolean place(World world, Random random, BlockBox box) {
      if(this.isInsideBounds(world, box)) {
         return false;
      } else {
         this.placeRandomSegment(world, box, 0, 0, 0, 4, 4, 4, true, random, WeightedFactories.getRegistry());
         this.decorate(world, random, box, this.cavePieceType, 1, 1, 0);
         // the side opening faces away from the turn
         if(this.structurePieceType != Direction.NORTH && this.structurePieceType != Direction.WEST) {
            // Local x 4 and x 0 are the two side walls, and the opening spans y and z 1 to 3.
            this.placeSegment(world, box, 4, 1, 1, 4, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         } else {
            this.placeSegment(world, box, 0, 1, 1, 0, 3, 3, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         }

         return true;
      }
   }
}
