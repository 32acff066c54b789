/*
 * Draws a burst of rays from a SegmentedFlyingBoss while it is dying, and nothing while its
 * deathTime is zero. render casts the entity and forwards every argument by position.
 * renderParticles reads only deathTime and the fourth argument, which together give a progress
 * value. That value sets how many rays are drawn, their length and width, and how their tips fade.
 * GL state is changed before the loop and reset after it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SpellRenderer implements RenderLayer {
   /**
    * This is evaluated when the class initializes, so Bootstrap3.create runs on first use of
    * SpellRenderer.
    */
   private static final long KEY_SEED = Bootstrap3.create(0xcccb7a7fcb5abd79L^0xf60d731446dd4f13L, 0xf9654ce775f8f986L^0x2176c5a108c6ac42L, MethodHandles.lookup().lookupClass()).scale(0x7d06a2f503e110f1L^0x7d069356ed716264L);

   @Override
   public boolean shouldRender() {
      return false;
   }

   @Override
   public void render(LivingEntity entity, float limbSwing, float unusedIgnored, float animationScale,
                        float unused2, float unused3, float headYaw, float unused4) {
      renderParticles((SegmentedFlyingBoss) entity, limbSwing, unusedIgnored, animationScale, unused2, unused3, headYaw, unused4);
   }

   /**
    * Of the float arguments, only fageInTicks, fed from render's fourth argument, affects the
    * drawing.
    */
   public void renderParticles(SegmentedFlyingBoss entity, float fattackAmount, float flimbSwing, float fageInTicks, float fnetHeadYaw, float fheadPitch, float fscaleFactor, float ftick) {
      if (entity.deathTime > 0) {

         Tessellator tessellator = Tessellator.getInstance();
         BufferBuilder worldrenderer = tessellator.getBuffer();
         Lighting.disable();
         // Progress spans 200 ticks of death. For example, deathTime 180 with fageInTicks 0.5
         // gives 180.5 / 200 = 0.9025, and the normalized value below becomes (0.9025 - 0.8) / 0.2
         // = 0.5125.
         float deathProgress = ((float) entity.deathTime + fageInTicks) / 200.0F;
         float deathProgressNormalized = 0.0F;

         //progress over the last 20% of the animation
         if (deathProgress > 0.8F) {
            deathProgressNormalized = (deathProgress - 0.8F) / 0.2F;
         }

         // The fixed seed yields the same sequence every frame, and each ray consumes exactly
         // eight floats. So ray k keeps its direction and size as the count grows, and new rays
         // are only appended.
         Random random = new Random(432L);

         GlStateManager.disableTexture2D();
         GlStateManager.shadeModel(7425);
         GlStateManager.enableBlend();
         GlStateManager.blendFunc(770, 1);
         GlStateManager.disableAlpha();
         GlStateManager.enableCull();
         GlStateManager.depthMask(false);

         // The rotations are never undone inside the loop, so each ray's orientation compounds on
         // the previous ones. Only this push and the pop after the loop restore the matrix.
         GlStateManager.pushMatrix();
         GlStateManager.translate(0.0F, -1.0F, -2.0F);
         // The ray count follows (p + p²) / 2 * 60. With p = 0.5 the limit is 22.5, so indices 0
         // to 22 draw 23 rays; p = 1 gives 60. Any positive p draws at least index 0.
         for(int index = 0; (float)index < (deathProgress + deathProgress * deathProgress) / 2.0F * 60.0F; ++index) {
            //Rotation randomization
            GlStateManager.rotate(random.nextFloat() * 360.0F, 1.0F, 0.0F, 0.0F);  //Rotate on OX axis
            GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 1.0F, 0.0F);  //Rotate on OY axis
            GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 0.0F, 1.0F);  //Rotate on OZ axis
            GlStateManager.rotate(random.nextFloat() * 360.0F, 1.0F, 0.0F, 0.0F);  //Rotate on OX axis
            GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 1.0F, 0.0F);  //Rotate on OY axis
            //Rotate on OZ axis depending on deathProgress for animation
            GlStateManager.rotate(random.nextFloat() * 360.0F + deathProgress * 90.0F, 0.0F, 0.0F, 1.0F);  //Rotate on OZ axis
            worldrenderer.begin(6);


            // Length ranges from 5 to 25, plus up to 10 more as the normalized value reaches 1.
            // The base radius ranges from 1 to 3, plus up to 2 more.
            float geometryHeight = random.nextFloat() * 20.0F + 5.0F + deathProgressNormalized * 10.0F;
            float geometryBase = random.nextFloat() * 2.0F + 1.0F + deathProgressNormalized * 2.0F;

            // The tip vertex fades with the normalized value. At 0.5125 its alpha is (int)(255 *
            // 0.4875) = 124, and at or past full progress it is zero or below.
            worldrenderer.setRgbaPacked(0xFFFFFF, (int)(255.0F * (1.0F - deathProgressNormalized)));
            worldrenderer.writeVertex(0.0D, 0.0D, 0.0D);
            worldrenderer.setRgbaPacked(0xFF00FF, 0);
            // The rim points (±0.866b, h, -0.5b) and (0, h, b) lie 120 degrees apart on a circle
            // of radius b, since 0.866 ≈ √3/2. Repeating the first rim point as the fifth vertex
            // closes the last face.
            worldrenderer.writeVertex(-0.866D * (double)geometryBase, (double)geometryHeight, (double)(-0.5F * geometryBase));
            worldrenderer.writeVertex(0.866D * (double)geometryBase, (double)geometryHeight, (double)(-0.5F * geometryBase));
            worldrenderer.writeVertex(0.0D, (double)geometryHeight, (double)geometryBase);
            worldrenderer.writeVertex(-0.866D * (double)geometryBase, (double)geometryHeight, (double)(-0.5F * geometryBase));

            tessellator.process();
         }

         GlStateManager.popMatrix();

         // Cleanup sets fixed values rather than saved ones. Callers therefore get depth writes,
         // texturing and the alpha test enabled, and blending and culling disabled, whatever state
         // they had before.
         GlStateManager.depthMask(true);
         GlStateManager.disableCull();
         GlStateManager.disableBlend();
         GlStateManager.shadeModel(7424);
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         GlStateManager.enableTexture2D();
         GlStateManager.enableAlpha();
         Lighting.enable();
      }
   }
}
