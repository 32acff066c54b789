/*
 * Draws a jagged, translucent vertical bolt for a SpawnEffect entity out of stacked square tubes,
 * seeded by the entity's boltVertex so one seed gives the same shape every frame. renderEntityAt
 * casts and forwards to renderNoiseGrid, and resolveLocation forwards to createPattern, which
 * returns null. Blending is turned on and texturing off between a push and pop of GL state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class NoiseGridRenderer extends Renderer2 {
   private static final long decryptionKey = Bootstrap3.create(0x26682411ef85af41L ^ 0x5904184fd16a30efL,
         0x4c07bc90a3706807L ^ 0x3a50618b616623e9L, MethodHandles.lookup().lookupClass()).scale(0x4b7fe9f1cb4936eaL ^ 0x4b7f9ff4e688689fL);

   protected ResourceLocation createPattern(SpawnEffect entity) {
      return null;
   }

   public void renderNoiseGrid(SpawnEffect entity, double x, double y, double z, float yaw, float partialTicks) {
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      GlStateManager.pushState();
      GlStateManager.enableBlend();
      GlStateManager.disableTexture();
      // In OpenGL, 770 is GL_SRC_ALPHA and 1 is GL_ONE, so the colours add onto what is already
      // drawn.
      GlStateManager.blendFunc(770, 1);
      double[] offsetsX = new double[8];
      double[] offsetsZ = new double[8];
      double endX = 0.0D;
      double endZ = 0.0D;
      Random random = new Random(entity.boltVertex);

      // Walks from segment 7 down to 0, storing the drift so far and then adding a step in [-5,
      // 5]; endX ends as the total drift, and offsetsX[7] is always 0.
      for (int segment = 7; segment >= 0; --segment) {
         offsetsX[segment] = endX;
         offsetsZ[segment] = endZ;
         endX += (double)(random.nextInt(11) - 5);
         endZ += (double)(random.nextInt(11) - 5);
      }

      for (int layer = 0; layer < 4; ++layer) {
         // Reseeding with the same value for each layer makes all four layers follow the same path
         // and differ only in width.
         Random branchRandom = new Random(entity.boltVertex);

         for (int branch = 0; branch < 3; ++branch) {
            int start = 7;
            int end = 0;
            // Branch 0 covers segments 7 to 0; branch 1 covers 6 to 4 and branch 2 covers 5 to 3,
            // each starting from the main path's offset at that segment.
            if (branch > 0) {
               start = 7 - branch;
            }

            if (branch > 0) {
               end = start - 2;
            }

            double offsetX = offsetsX[start] - endX;
            double offsetZ = offsetsZ[start] - endZ;

            for (int segment = start; segment >= end; --segment) {
               double previousX = offsetX;
               double previousZ = offsetZ;
               if (branch == 0) {
                  offsetX += (double)(branchRandom.nextInt(11) - 5);
                  offsetZ += (double)(branchRandom.nextInt(11) - 5);
               } else {
                  // Side branches jitter in [-15, 15], three times the main bolt's range.
                  offsetX += (double)(branchRandom.nextInt(31) - 15);
                  offsetZ += (double)(branchRandom.nextInt(31) - 15);
               }

               buffer.begin(5);
               float brightness = 0.5F;
               buffer.setRgbaFloat(0.9F * brightness, 0.9F * brightness, 1.0F * brightness, 0.3F);
               // The radius is 0.1, 0.3, 0.5 or 0.7 by layer; on the main bolt it is scaled by
               // segment, so layer 1 at segment 7 gives 0.3 × 1.7 = 0.51 at the top and 0.3 × 1.6
               // = 0.48 at the bottom.
               double upperRadius = 0.1D + (double)layer * 0.2D;
               if (branch == 0) {
                  upperRadius *= (double)segment * 0.1D + 1.0D;
               }

               double lowerRadius = 0.1D + (double)layer * 0.2D;
               if (branch == 0) {
                  lowerRadius *= (double)(segment - 1) * 0.1D + 1.0D;
               }

               // Corners 0 to 3 go round the square, and corner 4 repeats corner 0 to close the
               // tube.
               for (int corner = 0; corner < 5; ++corner) {
                  double upperX = x + 0.5D - upperRadius;
                  double upperZ = z + 0.5D - upperRadius;
                  if (corner == 1 || corner == 2) {
                     upperX += upperRadius * 2.0D;
                  }

                  if (corner == 2 || corner == 3) {
                     upperZ += upperRadius * 2.0D;
                  }

                  double lowerX = x + 0.5D - lowerRadius;
                  double lowerZ = z + 0.5D - lowerRadius;
                  if (corner == 1 || corner == 2) {
                     lowerX += lowerRadius * 2.0D;
                  }

                  if (corner == 2 || corner == 3) {
                     lowerZ += lowerRadius * 2.0D;
                  }

                  // The lower edge uses the new offset at height segment × 16, and the upper edge
                  // uses the previous offset one segment higher, so consecutive segments join.
                  buffer.writeVertex(lowerX + offsetX, y + segment * 16, lowerZ + offsetZ);
                  buffer.writeVertex(upperX + previousX, y + (segment + 1) * 16, upperZ + previousZ);
               }

               tessellator.process();
            }
         }
      }

      GlStateManager.disableBlend();
      GlStateManager.enableTexture();
      GlStateManager.popState();
   }

   @Override
   protected ResourceLocation resolveLocation(Entity2 entity) {
      return this.createPattern((SpawnEffect)entity);
   }

   @Override
   public void renderEntityAt(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderNoiseGrid((SpawnEffect)entity, x, y, z, yaw, partialTicks);
   }

   public NoiseGridRenderer(EntityRenderManager renderManager) {
      super(renderManager);
   }
}
