/*
 * Builds a fixed structure about 16 blocks on each side by calling inherited MazeBuilder fill and
 * place methods with hard-coded coordinates. It lays a roof layer, an outer ring at height 7,
 * gapped walls in heights 1 to 6, a central block with surrounding pillars, cross walls at height
 * 7 and corner pieces at height 1. Nothing branches on the world, box or random argument, so each
 * call issues the same coordinates.
 */
package app.strings;

import java.util.Random;

public class RandomFeature extends MazeBuilder {

   /**
    * Each fillWithBlocks call passes two corner triples (x, y, z) followed by the block states.
    * The result is true with no condition.
    */
   @Override
   public boolean generate(World flags, Random rando, Box box) {
      // Covers x 1..14 and z 1..14 at y 8, one inside the 0..15 ring below.
      this.fillLayer(flags, box, 1, 8, 0, 14, 8, 14, this.stoneBlock);
      int wallY = 7;
      BlockState blockState = this.wallBlock;
      // The four ring calls split the edges so that x=0 and x=15 take z 0..15 and the z=0 and z=15
      // edges start at x 1.
      this.fillWithBlocks(flags, box, 0, wallY, 0, 0, wallY, 15, blockState, blockState, false);
      this.fillWithBlocks(flags, box, 15, wallY, 0, 15, wallY, 15, blockState, blockState, false);
      this.fillWithBlocks(flags, box, 1, wallY, 0, 15, wallY, 0, blockState, blockState, false);
      this.fillWithBlocks(flags, box, 1, wallY, 15, 14, wallY, 15, blockState, blockState, false);
      // Heights 1 to 6 are filled one at a time, so that the block choice can change per height.
      for(int i = 1; i <= 6; ++i) {
         // rows 2 and 6 of the walls use the other block
         blockState = this.wallBlock;
         if(i == 2 || i == 6) {
            blockState = this.stoneBlock;
         }
         // Steps by 15, so only x=0 and x=15 are visited; z runs 2..5 and 10..13 are left out on
         // both.
         for(int j = 0; j <= 15; j += 15) {
            this.fillWithBlocks(flags, box, j, i, 0, j, i, 1, blockState, blockState, false);
            this.fillWithBlocks(flags, box, j, i, 6, j, i, 9, blockState, blockState, false);
            this.fillWithBlocks(flags, box, j, i, 14, j, i, 15, blockState, blockState, false);
         }
         // On the z=0 face, x 2..5 and 10..13 are skipped, while the z=15 face is filled across x
         // 1..14.
         this.fillWithBlocks(flags, box, 1, i, 0, 1, i, 0, blockState, blockState, false);
         this.fillWithBlocks(flags, box, 6, i, 0, 9, i, 0, blockState, blockState, false);
         this.fillWithBlocks(flags, box, 14, i, 0, 14, i, 0, blockState, blockState, false);
         this.fillWithBlocks(flags, box, 1, i, 15, 14, i, 15, blockState, blockState, false);
      }
      this.fillWithBlocks(flags, box, 6, 3, 6, 9, 6, 9, this.pathBlock, this.pathBlock, false);
      // This call comes after the path-block call, whose range of x 6..9, y 3..6, z 6..9 contains
      // this x 7..8, y 4..5, z 7..8 range.
      this.fillWithBlocks(flags, box, 7, 4, 7, 8, 5, 8, Blocks.centerBlock.getDefaultState(), Blocks.centerBlock.getDefaultState(), false);
      // k takes 3 and 6 and m takes 6 and 9, giving four (m, k) pairs, each placed at z 6 and z 9,
      // which makes eight placements.
      for(int k = 3; k <= 6; k += 3) {
         for(int m = 6; m <= 9; m += 3) {
            this.placeBlock(flags, this.spaceBlock, m, k, 6, box);
            this.placeBlock(flags, this.spaceBlock, m, k, 9, box);
         }
      }
      // Pairs of short columns at y 1..2 sit one step outside the central square on each side.
      this.fillWithBlocks(flags, box, 5, 1, 6, 5, 2, 6, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 5, 1, 9, 5, 2, 9, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 1, 6, 10, 2, 6, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 1, 9, 10, 2, 9, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 6, 1, 5, 6, 2, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 9, 1, 5, 9, 2, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 6, 1, 10, 6, 2, 10, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 9, 1, 10, 9, 2, 10, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 5, 2, 5, 5, 6, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 5, 2, 10, 5, 6, 10, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 2, 5, 10, 6, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 2, 10, 10, 6, 10, this.wallBlock, this.wallBlock, false);
      // Height 7 cross walls run from x 5 and x 10, and from z 5 and z 10, out toward the ring.
      this.fillWithBlocks(flags, box, 5, 7, 1, 5, 7, 6, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 7, 1, 10, 7, 6, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 5, 7, 9, 5, 7, 14, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 10, 7, 9, 10, 7, 14, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 1, 7, 5, 6, 7, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 1, 7, 10, 6, 7, 10, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 9, 7, 5, 14, 7, 5, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 9, 7, 10, 14, 7, 10, this.wallBlock, this.wallBlock, false);
      // Each corner gets a three-block L shape at y 1, for example (2,1,2), (2,1,3) and (3,1,2).
      this.fillWithBlocks(flags, box, 2, 1, 2, 2, 1, 3, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 3, 1, 2, 3, 1, 2, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 13, 1, 2, 13, 1, 3, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 12, 1, 2, 12, 1, 2, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 2, 1, 12, 2, 1, 13, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 3, 1, 13, 3, 1, 13, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 13, 1, 12, 13, 1, 13, this.wallBlock, this.wallBlock, false);
      this.fillWithBlocks(flags, box, 12, 1, 13, 12, 1, 13, this.wallBlock, this.wallBlock, false);
      return true;
   }

   /**
    * Passes the direction and cell on to the super constructor along with the fixed values 1, 2, 2
    * and 2.
    */
   public RandomFeature(Direction direction, MazeCell mazeCell, Random rando) {
      super(1, direction, mazeCell, 2, 2, 2);
   }
   
   public RandomFeature() {
   }
}
