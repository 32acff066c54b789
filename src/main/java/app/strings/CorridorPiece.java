/*
 * Builds one fixed-shape corridor piece of a structure. create sizes a 9x5x11 box turned toward
 * the given direction and returns a piece only if isValidBox accepts the box and no existing piece
 * overlaps it; otherwise it returns null. addChildren asks the start piece to extend onward from
 * this one, and generate fills the box with randomized blocks, iron bars and stairs.
 */
package app.strings;

import java.util.List;
import java.util.Random;

public class CorridorPiece extends AbstractStructurePiece {

   public static CorridorPiece create(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
      // The box is 9 wide, 5 high and 11 long in local terms, offset by -1,-1,0 from x,y,z before
      // being turned by direction.
      Box box = Box.createRotated(x, y, z, -1, -1, 0, 9, 5, 11, direction);
      return isValidBox(box) && StructurePiece.findIntersecting(pieces, box) == null? new CorridorPiece(depth, random, box, direction):null;
   }

   public CorridorPiece() {
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      // The start piece is cast to CompositePiece, so a start of any other type throws
      // ClassCastException here.
      this.generateForward((CompositePiece)start, pieces, random, 1, 1);
   }

   public CorridorPiece(int depth, Random random, Box boundingBox, Direction direction) {
      super(depth);
      this.orientation = direction;
      this.state = randomKind(random);
      this.boundingBox = boundingBox;
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      // When isInsideBounds reports true, nothing is placed.
      if(this.isInsideBounds(world, box)) {
         return false;
      } else {
         // Local 0..8, 0..4, 0..10 spans the whole box, so this shell must come first and the
         // later calls overwrite parts of it.
         this.fillWithRandomizedBlocks(world, box, 0, 0, 0, 8, 4, 10, true, random, WeightedFactories.getRegistry());
         this.decorate(world, random, box, this.state, 1, 1, 0);
         this.fillWithBlocks(world, box, 1, 1, 10, 3, 3, 10, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
         // On x 4 these columns at z 1, 3, 7 and 9, together with the bars at z 4..6 and the
         // stairs below, form one dividing wall.
         this.fillWithRandomizedBlocks(world, box, 4, 1, 1, 4, 3, 1, false, random, WeightedFactories.getRegistry());
         this.fillWithRandomizedBlocks(world, box, 4, 1, 3, 4, 3, 3, false, random, WeightedFactories.getRegistry());
         this.fillWithRandomizedBlocks(world, box, 4, 1, 7, 4, 3, 7, false, random, WeightedFactories.getRegistry());
         this.fillWithRandomizedBlocks(world, box, 4, 1, 9, 4, 3, 9, false, random, WeightedFactories.getRegistry());
         this.fillWithBlocks(world, box, 4, 1, 4, 4, 3, 6, Blocks.IRON_BARS.getDefaultState(), Blocks.IRON_BARS.getDefaultState(), false);
         this.fillWithBlocks(world, box, 5, 1, 5, 7, 3, 5, Blocks.IRON_BARS.getDefaultState(), Blocks.IRON_BARS.getDefaultState(), false);
         this.placeBlock(world, Blocks.IRON_BARS.getDefaultState(), 4, 3, 2, box);
         this.placeBlock(world, Blocks.IRON_BARS.getDefaultState(), 4, 3, 8, box);
         // getMetadataWithOffset turns stair metadata 3 to match the orientation; the +8 variant
         // is stacked at y 2 above it.
         this.placeBlock(world, Blocks.Stairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.Stairs, 3)), 4, 1, 2, box);
         this.placeBlock(world, Blocks.Stairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.Stairs, 3) + 8), 4, 2, 2, box);
         this.placeBlock(world, Blocks.Stairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.Stairs, 3)), 4, 1, 8, box);
         this.placeBlock(world, Blocks.Stairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.Stairs, 3) + 8), 4, 2, 8, box);
         return true;
      }
   }
}
