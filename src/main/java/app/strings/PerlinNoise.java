/*
 * Generates gradient noise on a regular grid of sample points and adds it, multiplied by the
 * reciprocal of an amplitude, into a caller's buffer. The constructor draws three random offsets
 * in [0, 256) and a shuffled permutation that it mirrors into the upper half of perm. fillNoise
 * then hashes each sample's integer cell through perm, turns each hash into a gradient dot product
 * with grad3 or grad2, and blends the corner results with lerp, weighted by a quintic fade of the
 * fractional position. Samples are added with +=, so several calls can sum octaves into one
 * buffer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Improved Perlin noise over a shuffled permutation table.
 */
public class PerlinNoise extends Decorator2 {
   private static final long salt = Bootstrap3.create(0x86878f0d94d4de2eL ^ 0xd084ddda67173aa3L, 0x6e7a57a057f6046L ^ 0x8f78018c83f9a126L, MethodHandles.lookup().lookupClass()).scale(0xf793528c09898230L ^ 0xf793eceb1081b5d8L);
   public static boolean assertionsDisabled;
   /**
    * Random shift in [0, 256), set by the constructor and added to every y sample coordinate.
    */
   public double offsetY;
   public double offsetZ;
   // Permutation table; the second half repeats the first so lookups of index + 1 need no wrapping.
   private int[] perm = new int[512];
   /**
    * Random shift in [0, 256) added to every x sample; with offsetY and offsetZ it moves each
    * instance to a different region of the lattice.
    */
   public double offsetX;
   /**
    * X components of the gradient directions that grad3 picks by the low four bits of a hash;
    * every entry of the three GRAD3 tables is -1, 0 or 1.
    */
   private static final double[] GRAD3_X = new double[1555883964 ^ 1555883948];
   private static final double[] GRAD3_Y = new double[16];
   private static final double[] GRAD3_Z = new double[16];
   /**
    * Direction table read only by grad2, filled in the last static block.
    */
   private static final double[] GRAD2_X;
   private static final double[] GRAD2_Y;

   static {
      GRAD3_X[385965148 ^ 385965148] = 1.0D;
      GRAD3_X[-450822622 ^ -450822621] = -1.0D;
      GRAD3_X[-179081126 ^ -179081128] = 1.0D;
      GRAD3_X[2058123489 ^ 2058123490] = -1.0D;
      GRAD3_X[1326882899 ^ 1326882903] = 1.0D;
      GRAD3_X[1996392155 ^ 1996392158] = -1.0D;
      GRAD3_X[-839010849 ^ -839010855] = 1.0D;
      GRAD3_X[1792982979 ^ 1792982980] = -1.0D;
      GRAD3_X[487063501 ^ 487063493] = 0.0D;
      GRAD3_X[1008365407 ^ 1008365398] = 0.0D;
      GRAD3_X[-1000675987 ^ -1000675993] = 0.0D;
      GRAD3_X[2105001264 ^ 2105001275] = 0.0D;
      GRAD3_X[285824234 ^ 285824230] = 1.0D;
      GRAD3_X[207067722 ^ 207067719] = 0.0D;
      GRAD3_X[31735820 ^ 31735810] = -1.0D;
      GRAD3_X[-1833863995 ^ -1833863990] = 0.0D;
   }

   static {
      GRAD3_Y[1125564502 ^ 1125564502] = 1.0D;
      GRAD3_Y[1546346706 ^ 1546346707] = 1.0D;
      GRAD3_Y[-1913527671 ^ -1913527669] = -1.0D;
      GRAD3_Y[-1601098747 ^ -1601098746] = -1.0D;
      GRAD3_Y[971837513 ^ 971837517] = 0.0D;
      GRAD3_Y[-1793997488 ^ -1793997483] = 0.0D;
      GRAD3_Y[-793221802 ^ -793221808] = 0.0D;
      GRAD3_Y[-2007276952 ^ -2007276945] = 0.0D;
      GRAD3_Y[1068876136 ^ 1068876128] = 1.0D;
      GRAD3_Y[1393060302 ^ 1393060295] = -1.0D;
      GRAD3_Y[1114702352 ^ 1114702362] = 1.0D;
      GRAD3_Y[-227839895 ^ -227839902] = -1.0D;
      GRAD3_Y[1466441786 ^ 1466441782] = 1.0D;
      GRAD3_Y[177393419 ^ 177393414] = -1.0D;
      GRAD3_Y[-317682688 ^ -317682674] = 1.0D;
      GRAD3_Y[1893380170 ^ 1893380165] = -1.0D;
   }

   static {
      GRAD3_Z[1465503718 ^ 1465503718] = 0.0D;
      GRAD3_Z[-149952676 ^ -149952675] = 0.0D;
      GRAD3_Z[128987984 ^ 128987986] = 0.0D;
      GRAD3_Z[2084835548 ^ 2084835551] = 0.0D;
      GRAD3_Z[-1103986578 ^ -1103986582] = 1.0D;
      GRAD3_Z[1991838910 ^ 1991838907] = 1.0D;
      GRAD3_Z[2087813972 ^ 2087813970] = -1.0D;
      GRAD3_Z[-80041880 ^ -80041873] = -1.0D;
      GRAD3_Z[483055447 ^ 483055455] = 1.0D;
      GRAD3_Z[-1638135556 ^ -1638135563] = 1.0D;
      GRAD3_Z[-1821293322 ^ -1821293316] = -1.0D;
      GRAD3_Z[273148113 ^ 273148122] = -1.0D;
      GRAD3_Z[886365827 ^ 886365839] = 0.0D;
      GRAD3_Z[776816921 ^ 776816916] = 1.0D;
      GRAD3_Z[557850719 ^ 557850705] = 0.0D;
      GRAD3_Z[475254826 ^ 475254821] = -1.0D;
   }

   static {
      GRAD2_X = new double[16];
      GRAD2_X[-1033068938 ^ -1033068938] = 1.0D;
      GRAD2_X[1885799596 ^ 1885799597] = -1.0D;
      GRAD2_X[982237144 ^ 982237146] = 1.0D;
      GRAD2_X[2014977331 ^ 2014977328] = -1.0D;
      GRAD2_X[-1289009623 ^ -1289009619] = 1.0D;
      GRAD2_X[1102995465 ^ 1102995468] = -1.0D;
      GRAD2_X[-614880776 ^ -614880770] = 1.0D;
      GRAD2_X[-1614046575 ^ -1614046570] = -1.0D;
      GRAD2_X[1344009016 ^ 1344009008] = 0.0D;
      GRAD2_X[379624700 ^ 379624693] = 0.0D;
      GRAD2_X[-339716724 ^ -339716730] = 0.0D;
      GRAD2_X[1334269797 ^ 1334269806] = 0.0D;
      GRAD2_X[1327428103 ^ 1327428107] = 1.0D;
      GRAD2_X[866417493 ^ 866417496] = 0.0D;
      GRAD2_X[-999457849 ^ -999457847] = -1.0D;
      GRAD2_X[-1946578192 ^ -1946578177] = 0.0D;
      GRAD2_Y = new double[16];
      GRAD2_Y[969971999 ^ 969971999] = 0.0D;
      GRAD2_Y[-815247868 ^ -815247867] = 0.0D;
      GRAD2_Y[-2005264324 ^ -2005264322] = 0.0D;
      GRAD2_Y[-787094720 ^ -787094717] = 0.0D;
      GRAD2_Y[2709438 ^ 2709434] = 1.0D;
      GRAD2_Y[-170302577 ^ -170302582] = 1.0D;
      GRAD2_Y[1549024696 ^ 1549024702] = -1.0D;
      GRAD2_Y[910753288 ^ 910753295] = -1.0D;
      GRAD2_Y[2014126192 ^ 2014126200] = 1.0D;
      GRAD2_Y[-2055226998 ^ -2055227005] = 1.0D;
      GRAD2_Y[-1637565444 ^ -1637565450] = -1.0D;
      GRAD2_Y[575116526 ^ 575116517] = -1.0D;
      GRAD2_Y[859633362 ^ 859633374] = 0.0D;
      GRAD2_Y[1895817226 ^ 1895817223] = 1.0D;
      GRAD2_Y[1355152653 ^ 1355152643] = 0.0D;
      GRAD2_Y[-934885760 ^ -934885745] = -1.0D;
   }

   /**
    * Masking keeps only the low four bits, so any int, negative ones included, selects one of the
    * 16 rows; for example h = 17 selects row 1. The result is the dot product of that row with (x,
    * y).
    */
   public final double grad2(int h, double x, double y) {
      h &= 15;
      return GRAD2_X[h] * x + GRAD2_Y[h] * y;
   }

   /**
    * Uses an unseeded Random, so offsets and permutation differ between instances.
    */
   public PerlinNoise() {
      this(new Random());
   }

   /**
    * Returns its argument so that the caller can write throw rethrow(failure).
    */
   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   /**
    * The offsets take the first three doubles from random before the shuffle draws its ints, so a
    * Random with a given seed reproduces the same offsets and table.
    */
   public PerlinNoise(Random random) {
      super();
      long key = salt ^ (0x460a1079fe085d61L ^ 0x460a5e68c113167fL);
      this.offsetX = random.nextDouble() * 256.0D;
      this.offsetY = random.nextDouble() * 256.0D;
      this.offsetZ = random.nextDouble() * 256.0D;

      try {
         // Identity fill; the shuffle below needs each value 0..255 present exactly once.
         for(int i = 0; i < 256; ++i) {
            this.perm[i] = i;
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }

      // Fisher–Yates shuffle: step i swaps with a uniform index in [i, 255]. Copying perm[i] into
      // perm[i + 256] straight away is correct because later steps touch only positions above i.
      // Example: at i = 0, if nextInt returns 10, slots 0 and 10 swap and perm[256] becomes 10.
      for(int i = 0; i < 256; ++i) {
         int swap = random.nextInt(256 - i) + i;
         int tmp = this.perm[i];
         this.perm[i] = this.perm[swap];
         this.perm[swap] = tmp;
         this.perm[i + 256] = this.perm[i];
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   /**
    * Adds noise samples, divided by {@code amplitude}, to {@code buffer}. A height of one samples
    * the x/z plane only.
    */
   public void fillNoise(double[] buffer, double x, double y, double z, int sizeX, int sizeY, int sizeZ, double scaleX, double scaleY, double scaleZ, double amplitude) {
      long key = salt ^ (0xe3276ed0a4ce7ca6L ^ 0xe3275e7b956fa08dL);
      int flag = Flags.state();
      if (flag != 0) {
         // With the flag set the buffer stays untouched; once entered, this loop never ends.
         if (sizeX > 0 && sizeZ > 0) {
            double pz = z + 0 * scaleZ + this.offsetZ;
            int fz = (int) pz;
            int sign = pz < fz ? -1 : (pz == fz ? 0 : 1);
            while (sign < sizeX) {
            }
         }
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }

      // Planar path: y is not read and relY is fixed at zero, so the buffer needs sizeX * sizeZ
      // entries, stored x-major.
      if (sizeY == 1) {
         int index = 0;
         // The division is done once per call; amplitude 0 yields an infinite factor rather than
         // an exception.
         double invAmplitude = 1.0D / amplitude;
         for(int ix = 0; ix < sizeX; ++ix) {
            double px = x + ix * scaleX + this.offsetX;
            // The cast truncates toward zero, so for negative px it lands one cell too high and
            // the decrement turns it into floor. Example: px = -1.25 casts to -1, is decremented
            // to -2, and relX becomes 0.75.
            int fx = (int) px;
            if (assertionsDisabled) {
               throw null;
            }
            if (px < fx) {
               --fx;
            }

            // Masking wraps any cell, negatives too, into 0..255; -2 & 255 is 254. cellX + 1 can
            // reach 256, which the doubled table covers.
            int cellX = fx & 255;
            double relX = px - fx;
            // Quintic fade 6t^5 - 15t^4 + 10t^3, which is 0 at t = 0, 1 at t = 1 and 0.5 at t =
            // 0.5.
            double fadeX = relX * relX * relX * (relX * (relX * 6.0D - 15.0D) + 10.0D);

            for(int iz = 0; iz < sizeZ; ++iz) {
               double pz = z + iz * scaleZ + this.offsetZ;
               int fz = (int) pz;
               if (pz < fz) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  --fz;
               }

               int cellZ = fz & 255;
               double relZ = pz - fz;
               double fadeZ = relZ * relZ * relZ * (relZ * (relZ * 6.0D - 15.0D) + 10.0D);
               // Each index stays below 512: perm values are at most 255, so aa is at most 510 and
               // aa + 1 is at most 511.
               int a = this.perm[cellX];
               int aa = this.perm[a] + cellZ;
               int b = this.perm[cellX + 1];
               int ba = this.perm[b] + cellZ;
               // Blends along x first on the near and far z edges, then along z between those two
               // results.
               double value = this.lerp(fadeZ,
                     this.lerp(fadeX, this.grad2(this.perm[aa], relX, relZ), this.grad3(this.perm[ba], relX - 1.0D, 0.0D, relZ)),
                     this.lerp(fadeX, this.grad3(this.perm[aa + 1], relX, 0.0D, relZ - 1.0D), this.grad3(this.perm[ba + 1], relX - 1.0D, 0.0D, relZ - 1.0D)));
               buffer[index++] += value * invAmplitude;
            }
         }
         return;
      }

      // Volume path: the sample at (ix, iz, iy) lands at buffer index (ix * sizeZ + iz) * sizeY +
      // iy, so y varies fastest.
      int index = 0;
      double invAmplitude = 1.0D / amplitude;
      // Corner blends are reused while consecutive samples stay in the same y cell.
      int lastCellY = -1;
      // x-blended cube edges; the first digit selects the low or high y corner and the second the
      // low or high z corner.
      double lerp00 = 0.0D;
      double lerp10 = 0.0D;
      double lerp01 = 0.0D;
      double lerp11 = 0.0D;

      for(int ix = 0; ix < sizeX; ++ix) {
         double px = x + ix * scaleX + this.offsetX;
         int fx = (int) px;
         if (px < fx) {
            if (assertionsDisabled) {
               throw null;
            }
            --fx;
         }

         int cellX = fx & 255;
         double relX = px - fx;
         double fadeX = relX * relX * relX * (relX * (relX * 6.0D - 15.0D) + 10.0D);

         for(int iz = 0; iz < sizeZ; ++iz) {
            double pz = z + iz * scaleZ + this.offsetZ;
            int fz = (int) pz;
            if (pz < fz) {
               if (assertionsDisabled) {
                  throw null;
               }
               --fz;
            }

            int cellZ = fz & 255;
            double relZ = pz - fz;
            double fadeZ = relZ * relZ * relZ * (relZ * (relZ * 6.0D - 15.0D) + 10.0D);

            for(int iy = 0; iy < sizeY; ++iy) {
               double py = y + iy * scaleY + this.offsetY;
               int fy = (int) py;
               if (py < fy) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  --fy;
               }

               int cellY = fy & 255;
               double relY = py - fy;
               double fadeY = relY * relY * relY * (relY * (relY * 6.0D - 15.0D) + 10.0D);

               if (iy != 0 && assertionsDisabled) {
                  throw null;
               }
               // iy == 0 forces a refresh because the x or z cell may have changed since the
               // previous column. Otherwise the cache is keyed only by cellY, so later samples in
               // the same y cell reuse dot products computed with the relY of the first sample in
               // that cell.
               if (iy == 0 || cellY != lastCellY) {
                  lastCellY = cellY;
                  // a, b and the derived hashes stay at or below 510, so each + 1 lookup still
                  // fits in the 512-entry table.
                  int a = this.perm[cellX] + cellY;
                  int aa = this.perm[a] + cellZ;
                  int ab = this.perm[a + 1] + cellZ;
                  int b = this.perm[cellX + 1] + cellY;
                  int ba = this.perm[b] + cellZ;
                  int bb = this.perm[b + 1] + cellZ;
                  lerp00 = this.lerp(fadeX, this.grad3(this.perm[aa], relX, relY, relZ), this.grad3(this.perm[ba], relX - 1.0D, relY, relZ));
                  lerp10 = this.lerp(fadeX, this.grad3(this.perm[ab], relX, relY - 1.0D, relZ), this.grad3(this.perm[bb], relX - 1.0D, relY - 1.0D, relZ));
                  lerp01 = this.lerp(fadeX, this.grad3(this.perm[aa + 1], relX, relY, relZ - 1.0D), this.grad3(this.perm[ba + 1], relX - 1.0D, relY, relZ - 1.0D));
                  lerp11 = this.lerp(fadeX, this.grad3(this.perm[ab + 1], relX, relY - 1.0D, relZ - 1.0D), this.grad3(this.perm[bb + 1], relX - 1.0D, relY - 1.0D, relZ - 1.0D));
               }

               // Finishes the trilinear blend: along y on each z edge pair, then along z.
               double value = this.lerp(fadeZ, this.lerp(fadeY, lerp00, lerp10), this.lerp(fadeY, lerp01, lerp11));
               buffer[index++] += value * invAmplitude;
            }
         }
      }
   }

   /**
    * Only the low four bits matter, so hashes up to 511 from perm map onto the 16 gradient rows.
    * The result is that row's dot product with (x, y, z).
    */
   public final double grad3(int hash, double x, double y, double z) {
      hash &= 15;
      return GRAD3_X[hash] * x + GRAD3_Y[hash] * y + GRAD3_Z[hash] * z;
   }

   /**
    * Linear interpolation: t = 0 gives a, t = 1 gives b; with t = 0.25, a = 2 and b = 6 the result
    * is 3.
    */
   public final double lerp(double t, double a, double b) {
      return a + t * (b - a);
   }
}
