/*
 * Builds a segmented worm from per-segment size and texture-offset tables and chains the segments
 * along Z. The static block fills both tables and partCount before any constructor runs. The
 * constructor makes one part per table row, centres each box on its pivot, aligns the segment
 * bottoms and advances zOffset so neighbouring segments touch. setRotationAngles makes each
 * segment yaw and sway sideways with a cosine/sine wave in par3 whose phase steps along the body;
 * render calls it and then draws every segment in order.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class WormModel extends ModelBase {
   private static final long cipherKey;
   /**
    * One row per segment; the number of rows sets partCount, so adding a segment means adding a
    * row here and in partOffsets.
    */
   private static final int[][] partSizes;
   /**
    * One texture (u, v) pair per segment, read by row index in the constructor; it needs at least
    * as many rows as partSizes or construction fails with an index error.
    */
   private static final int[][] partOffsets;
   private static final int partCount;
   private final ModelPart[] parts;
   public static boolean assertionsDisabled;

   static {
      cipherKey = Bootstrap3.create(0xceca243682d9914fL ^ 0x8292cce658f28fa6L, 0x3f69f1f9d61e7e2dL ^ 0xfed4bab16603f88fL, MethodHandles.lookup().lookupClass()).scale(0x79c9550a4d145c5fL ^ 0x79c9d599f88fbec5L);
      // width, height and depth of each segment
      partSizes = new int[][]{{-1730137095 ^ -1730137091, -1045820535 ^ -1045820534, -1109198537 ^ -1109198539}, {-976614502 ^ -976614500, -29477290 ^ -29477294, 1990314723 ^ 1990314726}, {-1819508500 ^ -1819508497, 392046852 ^ 392046855, 1137228826 ^ 1137228827}, {-1045538123 ^ -1045538124, 1947540423 ^ 1947540421, -647328466 ^ -647328465}};
      // texture offsets of each segment
      partOffsets = new int[][]{{1696649241 ^ 1696649241, 1538519327 ^ 1538519327}, {1095091192 ^ 1095091192, 318251373 ^ 318251368}, {1742889687 ^ 1742889687, -968402334 ^ -968402324}, {-239984782 ^ -239984782, 148653636 ^ 148653654}};
      partCount = partSizes.length;
   }

   @Override
   public void render(final Entity2 entity, final float limbSwing, final float limbSwingAmount, final float par4, final float par5, final float par6, final float par7) {
      final long key = WormModel.cipherKey ^ (0xb577dd38dd74bceL ^ 0xb57776af0ec199cL);
      // The pose is applied first, so the parts are drawn with this frame's angles.
      this.setRotationAngles(limbSwing, limbSwingAmount, par4, par5, par6, par7, entity);
      int partIdx = -779335009 ^ -779335009;
      try {
         while (partIdx < this.parts.length) {
            this.parts[partIdx].renderPart(par7);
            ++partIdx;
            if (WormModel.assertionsDisabled) {
               throw null;
            }
         }
      } catch (final PayloadException failure) {
         throw rethrow(failure);
      }
   }

   public WormModel() {
      final long key = WormModel.cipherKey ^ (0xdf09c8d6fe09b8b1L ^ 0xdf099ef793de37c6L);
      this.parts = new ModelPart[WormModel.partCount];
      float zOffset = -3.5f;
      int i = -1892572854 ^ -1892572854;
      while (i < this.parts.length) {
         try {
            this.parts[i] = new ModelPart(this, WormModel.partOffsets[i][-1477427197 ^ -1477427197], WormModel.partOffsets[i][-519541444 ^ -519541443]);
            // The X and Z origins are minus half the width and depth, which centres the box on its
            // pivot; a width of 4 spans x from -2 to 2.
            this.parts[i].addBox(WormModel.partSizes[i][-786411005 ^ -786411005] * -0.5f, 0.0f, WormModel.partSizes[i][1217586345 ^ 1217586347] * -0.5f, WormModel.partSizes[i][263980459 ^ 263980459], WormModel.partSizes[i][766089166 ^ 766089167], WormModel.partSizes[i][-429186215 ^ -429186213]);
            // The pivot Y is a fixed line minus the segment's height, so segments of different
            // heights all end at that same line.
            this.parts[i].setRotationPoint(0.0f, (584293112 ^ 584293088) - WormModel.partSizes[i][862992832 ^ 862992833], zOffset);
         } catch (final PayloadException failure) {
            throw rethrow(failure);
         }
         // the next segment is placed half of this depth plus half of its own depth further along
         if (i < this.parts.length - (437884759 ^ 437884758)) {
            if (WormModel.assertionsDisabled) {
               throw null;
            }
            // For example, depths 2 then 4 advance zOffset by (2 + 4) * 0.5 = 3, which places the
            // next centre so the two boxes touch.
            zOffset += (WormModel.partSizes[i][1770204987 ^ 1770204985] + WormModel.partSizes[i + (-1743141838 ^ -1743141837)][-1041906391 ^ -1041906389]) * 0.5f;
         }
         ++i;
      }
   }

   @Override
   public void setRotationAngles(final float par1, final float par2, final float par3, final float par4, final float par5, final float par6, final Entity2 e) {
      final long key = WormModel.cipherKey ^ (0x97bfd165feab4c92L ^ 0x97bf9c6b83ebd86dL);
      final int codeEnabled = Flags.secondary();
      int i = 1446671923 ^ 1446671923;
      while (i < this.parts.length) {
         // The phase steps by 0.15π per segment, so the wave travels along the body; the yaw
         // amplitude grows with each segment's distance from a fixed middle index.
         this.parts[i].rotateAngleY = MathHelper.fastCos(par3 * 0.9f + i * 0.15f * 3.1415927f) * 3.1415927f * 0.01f * ((92803256 ^ 92803257) + Math.abs(i - (-2035056952 ^ -2035056950)));
         // The sideways offset is scaled by the distance from the same middle index, so the
         // segment at that index stays on the axis (abs gives 0) while the ends sway the most.
         this.parts[i].rotationPointX = MathHelper.fastSin(par3 * 0.9f + i * 0.15f * 3.1415927f) * 3.1415927f * 0.1f * Math.abs(i - (-1670442487 ^ -1670442485));
         ++i;
         if (codeEnabled != 0) {
            break;
         }
      }
   }

   /**
    * Returns the exception unchanged so callers can throw it in one statement.
    */
   private static PayloadException rethrow(final PayloadException failure) {
      return failure;
   }
}
