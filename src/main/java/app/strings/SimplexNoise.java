/*
 * Two-dimensional simplex noise built on a shuffled 256-entry permutation table and a fixed set of
 * gradient vectors. The constructor draws random offsets and shuffles the table from the given
 * Random, so instances built from equally seeded Random objects produce the same noise. getValue
 * samples a single point, while addNoise walks a width by height grid and adds scaled samples into
 * a caller's buffer. Both share the same skew, gradient-hash and falloff steps.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SimplexNoise {
   public static final double SQRT_3;
   /**
    * (sqrt3 - 1) / 2, about 0.366; it maps input coordinates onto the skewed grid of triangular
    * cells.
    */
   private static final double SKEW;
   /**
    * (3 - sqrt3) / 6, about 0.211; it maps a skewed cell corner back into input space.
    */
   private static final double UNSKEW;
   private static final long KEY = Bootstrap3.of(0x9de899d6d5ae7b09L ^ 0x9d64b496b5bf322L,
         0x3a6686edb4fc73a0L ^ 0x80a26d7400324f0cL, MethodHandles.lookup().lookupClass())
         .get(0xdc41d42575963ba3L ^ 0xdc41ab7e1f36e3a7L);
   private static boolean abortFlag;
   /**
    * Holds 512 entries: a shuffle of 0..255 followed by an exact copy. The largest lookup is 255 +
    * 1 + 255 = 511, so no index needs wrapping.
    */
   private int[] permutation;
   /**
    * Holds twelve 3-component vectors; a permutation value taken modulo 12 selects one row.
    */
   private static int[][] gradients;
   /**
    * The offsets are drawn in [0, 256); addNoise adds offsetX and offsetY to every sample, but
    * getValue does not.
    */
   public double offsetX;
   public double offsetY;
   public double offsetZ;

   /**
    * Uses an unseeded Random, so the table and offsets differ on every construction.
    */
   public SimplexNoise() {
      this(new Random());
   }

   public SimplexNoise(Random random) {
      long key = KEY ^ 0x000001e57a410cb4L;
      this.permutation = new int[512];
      this.offsetX = random.nextDouble() * 256.0D;
      this.offsetY = random.nextDouble() * 256.0D;
      this.offsetZ = random.nextDouble() * 256.0D;

      for (int index = 0; index < 256; ++index) {
         this.permutation[index] = index;
         if (abortFlag) {
            throw null;
         }
      }

      // Shuffle the first half and mirror it into the second half
      for (int index = 0; index < 256; ++index) {
         // Fisher-Yates step: the entry at index is swapped with a random slot in [index, 255], so
         // each ordering of the first half is equally likely.
         int swap = random.nextInt(256 - index) + index;
         int value = this.permutation[index];
         this.permutation[index] = this.permutation[swap];
         this.permutation[swap] = value;
         this.permutation[index + 256] = this.permutation[index];
         if (abortFlag) {
            throw null;
         }
      }

   }

   /**
    * Adds amplitude times the noise at ((x + column) * scaleX + offsetX, (y + row) * scaleY +
    * offsetY) into buffer. Cells are visited row by row with the column varying fastest, starting
    * at buffer[0], so the buffer needs width * height entries. Existing contents are summed into
    * rather than overwritten.
    */
   public void addNoise(double[] buffer, double x, double y, int width, int height, double scaleX, double scaleY, double amplitude) {
      long key = KEY ^ 0x000048615bd4fd17L;
      int mode = Flags.mode();
      int index = 0;
      int row = 0;
      // Normally tracks the row; a non-zero mode leaves the cell comparison in it
      int cursor = row;

      while (cursor < height) {
         double sampleY = (y + (double)row) * scaleY + this.offsetY;
         int column = 0;

         for (; column < width; ++column) {
            double sampleX = (x + (double)column) * scaleX + this.offsetX;
            // Skew into simplex space to find the containing cell
            double skew = (sampleX + sampleY) * SKEW;
            int cellX = floor(sampleX + skew);
            int cellY = floor(sampleY + skew);
            double unskew = (double)(cellX + cellY) * UNSKEW;
            double originX = (double)cellX - unskew;
            double originY = (double)cellY - unskew;
            double x0 = sampleX - originX;
            double y0 = sampleY - originY;
            // cursor is 1 when the point lies below the cell diagonal (x0 > y0); ties and points
            // above the diagonal take the else branch.
            cursor = x0 > y0 ? 1 : (x0 == y0 ? 0 : -1);
            if (mode != 0) {
               break;
            }

            int stepX;
            int stepY;
            // Picks the middle corner of the triangle: (1, 0) for the lower half and (0, 1) for
            // the upper half.
            if (cursor > 0) {
               if (abortFlag) {
                  throw null;
               }
               stepX = 1;
               stepY = 0;
            } else {
               if (abortFlag) {
                  throw null;
               }
               stepX = 0;
               stepY = 1;
            }

            // Each unit step in skewed space shifts back by UNSKEW in input space, so the middle
            // corner adds UNSKEW once and the far corner (1, 1) adds 2 * UNSKEW.
            double x1 = x0 - (double)stepX + UNSKEW;
            double y1 = y0 - (double)stepY + UNSKEW;
            double x2 = x0 - 1.0D + 2.0D * UNSKEW;
            double y2 = y0 - 1.0D + 2.0D * UNSKEW;
            int maskedX = cellX & 255;
            int maskedY = cellY & 255;
            // Each corner is hashed through the doubled table; table values 0..255 taken modulo 12
            // give a gradient row from 0 to 11.
            int gradient0 = this.permutation[maskedX + this.permutation[maskedY]] % 12;
            int gradient1 = this.permutation[maskedX + stepX + this.permutation[maskedY + stepY]] % 12;
            int gradient2 = this.permutation[maskedX + 1 + this.permutation[maskedY + 1]] % 12;
            // Each corner contributes (0.5 - d^2)^4 times the dot product of its gradient with the
            // offset, and contributes zero once the squared distance exceeds 0.5.
            double t0 = 0.5D - x0 * x0 - y0 * y0;
            double n0;
            if (t0 < 0.0D) {
               if (abortFlag) {
                  throw null;
               }
               n0 = 0.0D;
            } else {
               double t0Squared = t0 * t0;
               n0 = t0Squared * t0Squared * dot(gradients[gradient0], x0, y0);
            }

            double t1 = 0.5D - x1 * x1 - y1 * y1;
            double n1;
            if (t1 < 0.0D) {
               if (abortFlag) {
                  throw null;
               }
               n1 = 0.0D;
            } else {
               double t1Squared = t1 * t1;
               n1 = t1Squared * t1Squared * dot(gradients[gradient1], x1, y1);
            }

            double t2 = 0.5D - x2 * x2 - y2 * y2;
            double n2;
            if (t2 < 0.0D) {
               if (abortFlag) {
                  throw null;
               }
               n2 = 0.0D;
            } else {
               double t2Squared = t2 * t2;
               n2 = t2Squared * t2Squared * dot(gradients[gradient2], x2, y2);
            }

            // The sum of the three corner terms is multiplied by 70 and by amplitude, then added
            // to the current cell.
            buffer[index++] += 70.0D * (n0 + n1 + n2) * amplitude;
         }

         // column reaches width only when the inner loop ran to completion. In that case row
         // advances and cursor returns to tracking it.
         if (column >= width) {
            ++row;
            if (mode != 0) {
               return;
            }
            cursor = row;
         }
      }

   }

   /**
    * Returns the noise at exactly (x, y) using the same steps as one addNoise cell. For example,
    * (0.3, 0.1) skews by 0.4 * 0.366 = 0.146 into cell (0, 0), which gives x0 = 0.3 and y0 = 0.1.
    * Because x0 > y0, the middle corner is (1, 0), and t0 = 0.5 - 0.09 - 0.01 = 0.4.
    */
   public double getValue(double x, double y) {
      long key = KEY ^ 0x00004a5b19e4c10fL;
      double skew = (x + y) * SKEW;
      int cellX = floor(x + skew);
      int cellY = floor(y + skew);
      double unskew = (double)(cellX + cellY) * UNSKEW;
      double originX = (double)cellX - unskew;
      double originY = (double)cellY - unskew;
      double x0 = x - originX;
      double y0 = y - originY;
      int stepX;
      int stepY;
      if (x0 > y0) {
         stepX = 1;
         stepY = 0;
         if (abortFlag) {
            throw null;
         }
      } else {
         stepX = 0;
         stepY = 1;
      }

      double x1 = x0 - (double)stepX + UNSKEW;
      double y1 = y0 - (double)stepY + UNSKEW;
      double x2 = x0 - 1.0D + 2.0D * UNSKEW;
      double y2 = y0 - 1.0D + 2.0D * UNSKEW;
      int maskedX = cellX & 255;
      int maskedY = cellY & 255;
      int gradient0 = this.permutation[maskedX + this.permutation[maskedY]] % 12;
      int gradient1 = this.permutation[maskedX + stepX + this.permutation[maskedY + stepY]] % 12;
      int gradient2 = this.permutation[maskedX + 1 + this.permutation[maskedY + 1]] % 12;
      double t0 = 0.5D - x0 * x0 - y0 * y0;
      double n0;
      if (t0 < 0.0D) {
         n0 = 0.0D;
         if (abortFlag) {
            throw null;
         }
      } else {
         double t0Squared = t0 * t0;
         n0 = t0Squared * t0Squared * dot(gradients[gradient0], x0, y0);
      }

      double t1 = 0.5D - x1 * x1 - y1 * y1;
      double n1;
      if (t1 < 0.0D) {
         n1 = 0.0D;
         if (abortFlag) {
            throw null;
         }
      } else {
         double t1Squared = t1 * t1;
         n1 = t1Squared * t1Squared * dot(gradients[gradient1], x1, y1);
      }

      double t2 = 0.5D - x2 * x2 - y2 * y2;
      double n2;
      if (t2 < 0.0D) {
         n2 = 0.0D;
         if (abortFlag) {
            throw null;
         }
      } else {
         double t2Squared = t2 * t2;
         n2 = t2Squared * t2Squared * dot(gradients[gradient2], x2, y2);
      }

      return 70.0D * (n0 + n1 + n2);
   }

   /**
    * Reads only the first two components, so gradients that differ only in the third component
    * behave the same here; {1,0,1} and {1,0,-1} both yield x.
    */
   private static double dot(int[] gradient, double x, double y) {
      return (double)gradient[0] * x + (double)gradient[1] * y;
   }

   /**
    * Positive values are truncated. All other values are truncated and then lowered by one, so
    * -0.5 gives -1.
    */
   private static int floor(double value) {
      long key = KEY ^ 0x00001e52807a28e4L;
      if (value > 0.0D) {
         int result = (int)value;
         if (abortFlag) {
            throw null;
         }
         return result;
      }
      return (int)value - 1;
   }

   static {
      gradients = new int[][]{
         {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0},
         {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
         {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}
      };
      SQRT_3 = Math.sqrt(3.0D);
      SKEW = 0.5D * (SQRT_3 - 1.0D);
      UNSKEW = (3.0D - SQRT_3) / 6.0D;
   }
}
