/*
 * Builds each cell of a w-by-h region from a parent region one cell larger on every side, using
 * the cell's centre and four diagonal neighbours. Each cell draws from a random state seeded by
 * its absolute position, so non-zero cells beside a zero sometimes clear, and zero cells beside
 * non-zero ones sometimes copy one.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ImageFilter2 extends ImageFilter {
  private static final long seed =
      Bootstrap3.create(
              0x8baee79dfad4f55cL ^ 0xf8d0353511a1003fL,
              0x7927430ea5b6ef84L ^ 0x7b5e2d6941e7f9e7L,
              MethodHandles.lookup().lookupClass())
          .scale(0xea5d551d9ac4fadbL ^ 0xea5d87b233bd655fL);

  public static boolean disabled;

  /**
   * The given filter becomes the parent that supplies the input grid for filterRegion.
   */
  public ImageFilter2(long key, ImageFilter game) {
    super(key);
    this.parent = game;
  }

  @Override
  public int[] filterRegion(final int x1, final int y1, final int w, final int h) {
    final var mixedSeed = seed ^ (0x805d5dd5d8349499L ^ 0x805d138930ee7af8L);
    // The parent region has a one-cell border so every cell sees its diagonal neighbours.
    final var parentWidth = w + 2;
    final var data = this.parent.filterRegion(x1 - 1, y1 - 1, parentWidth, h + 2);
    final var out = ArrayFactory.borrow(w * h);
    int r = 0;
    int check = r;
    // The inner loop has no bound of its own; once c reaches w it moves to the next row and
    // rechecks r against h.
    rows:
    while (check < h) {
      for (int c = 0; ; c++) {
        if (c >= w) {
          r++;
          check = r;
          continue rows;
        }
        // Parent coordinates are shifted by one, so cell (c, r) has its centre at (c+1, r+1) and
        // its diagonals at offsets 0 and 2.
        final int topLeft = data[c + r * parentWidth],
            topRight = data[c + 2 + r * parentWidth],
            bottomLeft = data[c + (r + 2) * parentWidth],
            bottomRight = data[c + 2 + (r + 2) * parentWidth],
            center = data[c + 1 + (r + 1) * parentWidth];
        // The seed uses absolute coordinates, for example x1 = 10 and c = 3 give 13.
        initPositionSeed((long) (c + x1), (long) (r + y1));
        if (disabled) throw null;

        if (center != 0
            || (topLeft == 0 && topRight == 0 && bottomLeft == 0 && bottomRight == 0)) {
          // A value of 4 never clears here, since the 1-in-5 branch writes 4 back.
          if (center > 0
              && (topLeft == 0 || topRight == 0 || bottomLeft == 0 || bottomRight == 0)) {
            if (nextInt(5) == 0) {
              out[c + r * w] = center == 4 ? 4 : 0;
            } else {
              out[c + r * w] = center;
            }
          } else {
            out[c + r * w] = center;
          }
        } else {
          // Picks one of the non-zero diagonal neighbours, each with equal chance.
          int count = 1;
          int picked = 1;
          // The first non-zero neighbour calls nextInt(1), the second nextInt(2), and so on.
          if (topLeft != 0 && nextInt(count++) == 0) picked = topLeft;
          if (topRight != 0 && nextInt(count++) == 0) picked = topRight;
          if (bottomLeft != 0 && nextInt(count++) == 0) picked = bottomLeft;
          if (bottomRight != 0 && nextInt(count++) == 0) picked = bottomRight;
          // Otherwise the cell stays zero unless the picked value is 4.
          if (nextInt(3) == 0) {
            out[c + r * w] = picked;
          } else if (picked == 4) {
            out[c + r * w] = 4;
          } else {
            out[c + r * w] = 0;
          }
        }
      }
    }
    return out;
  }
}
