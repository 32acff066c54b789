/*
 * Smooths a grid of values by fetching the parent's region grown by one cell on every side, then
 * deciding each cell from its four orthogonal neighbours. A matching left/right pair or top/bottom
 * pair overrides the centre value. When both pairs match, a position-seeded random draw picks
 * between them. The random choice is seeded from the cell's absolute coordinates, not its index
 * within the requested region.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class NeighborFilter extends ImageFilter {

   public static boolean assertionsDisabled;
   private static final long KEY = Bootstrap3.create(0xaff75a3b418332fcL ^ 0xbc69ae55cc94e0bbL,
                                                     0x9349646772cc5933L ^ 0xca666d70f0a781f6L,
                                                     MethodHandles.lookup().lookupClass())
                                             .decode(0x63c887125b1c791bL ^ 0x63c867ea6d36784fL);

   @Override
   public int[] filter(int regionX, int regionY, int regionWidth, int regionHeight) {
      long localKey = KEY ^ (0xde75d0950e100780L ^ 0xde75e4ff73d72054L);
      int flag = Flags.get();
      // the source region has a one-cell border on every side
      int sourceX = regionX - 1;
      int sourceY = regionY - 1;
      int sourceWidth = regionWidth + 2;
      // The source grid has regionHeight + 2 rows of sourceWidth cells. With regionWidth 4,
      // sourceWidth is 6, so output cell (0,0) reads its centre at source[1 + 1 * 6] = source[7].
      int[] source = this.parent.filter(sourceX, sourceY, sourceWidth, regionHeight + 2);
      int[] result = ArrayFactory.borrow(regionWidth * regionHeight);

      for(int y = 0; y < regionHeight; ++y) {
         for(int x = 0; x < regionWidth; ++x) {
            int left = source[x + 0 + (y + 1) * sourceWidth];
            int right = source[x + 2 + (y + 1) * sourceWidth];
            int top = source[x + 1 + (y + 0) * sourceWidth];
            int bottom = source[x + 1 + (y + 2) * sourceWidth];
            int center = source[x + 1 + (y + 1) * sourceWidth];

            if(flag != 0) {
               return result;
            }

            if(assertionsDisabled) {
               throw null;
            }

            if(left == right && top == bottom) {
               // both axes agree: pick one of them at random for this position
               this.initPositionSeed((long)(x + regionX), (long)(y + regionY));
               if(this.nextInt(2) == 0) {
                  center = left;
               } else {
                  center = top;
               }
            } else {
               // If only one axis matches, that axis wins. If neither matches, the centre keeps
               // the parent's value.
               if(left == right) {
                  center = left;
               }

               if(top == bottom) {
                  center = top;
               }
            }

            // The output is row-major with stride regionWidth, without the border that the source
            // carries.
            result[x + y * regionWidth] = center;
         }
      }

      return result;
   }

   public NeighborFilter(long seed, ImageFilter regionSource) {
      super(seed);
      // Sets the inherited parent field that filter reads its bordered source region from.
      this.parent = regionSource;
   }
}
