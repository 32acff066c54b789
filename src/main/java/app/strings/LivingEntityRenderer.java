/*
 * Draws a living entity in one pass: doRender pushes a matrix, copies swing, child and riding
 * state into the model, then translates to the position, turns by body yaw, flips the axes and
 * lifts by a fixed offset. Yaw, pitch and limb swing are interpolated between ticks by
 * partialTicks before the model is posed, drawn with an optional tint pass, and followed by each
 * layer in the order it was added. Rotation, age and scaling each run through a chain of protected
 * hooks ending in applyDeathRotation, interpolateAngle and an empty preRenderScale, so a subclass
 * may override any link. A failure while drawing is logged, and the matrix is popped either way.
 */
package app.strings;

import java.util.List;

import com.google.common.collect.Lists;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Draws a living entity with its model: places and turns it, scales it, animates the model from
 * the limb swing and head angles, then draws the model and its layers. Subclasses hook in under
 * several names; each base hook hands on to the next one of the same step.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity> extends Renderer2<T> {
   private static final Logger logger = LogManager.getLogger();
   protected ModelBase model;
   /**
    * renderLayers casts every entry to RenderLayer, so anything else put in this list fails there
    * and is caught and logged by doRender.
    */
   protected List layers = Lists.newArrayList();

   public LivingEntityRenderer(EntityRenderManager renderManager, ModelBase model, float shadowSize) {
      super(renderManager);
      this.model = model;
      this.shadowSize = shadowSize;
   }

   public boolean addLayer(RenderLayer layer) {
      return this.layers.add(layer);
   }

   public boolean removeLayer(RenderLayer layer) {
      // Removes the first equal entry and returns false when the layer was never added.
      return this.layers.remove(layer);
   }

   public ModelBase getRenderer() {
      return this.model;
   }

   public ModelBase getMainModel() {
      return this.model;
   }

   @Override
   public void doRender(T entity, double x, double y, double z, float yaw, float partialTicks) {
      // The matching popMatrix sits after the try block, so the matrix stack stays balanced even
      // when drawing throws.
      GlStateManager.pushMatrix();
      GlStateManager.disableCull();
      ModelBase model = this.getRenderer();
      model.scaleFactor = entity.getSwingProgress(partialTicks);
      // Most models read showModel as "draw as a child"; the biped reads isChild.
      model.showModel = entity.isChild();
      model.isChild = entity.isChild();
      model.isRiding = entity.isRiding();

      try {
         float bodyYaw = this.interpolateRotation(entity.prevBodyYaw, entity.bodyYaw, partialTicks);
         float headYaw = this.interpolateRotation(entity.prevHeadYaw, entity.headYaw, partialTicks);
         // The head angle is passed relative to the body: body 30 and head 50 give 20.
         float netHeadYaw = headYaw - bodyYaw;
         // Pitch is interpolated in a straight line, without the wrapping that interpolateRotation
         // applies to yaw.
         float pitch = entity.prevPitch + (entity.pitch - entity.prevPitch) * partialTicks;
         this.renderEntityBase(entity, x, y, z);
         float ageInTicks = this.getAgeInTicks(entity, partialTicks);
         this.applyRotations(entity, ageInTicks, bodyYaw, partialTicks);
         GlStateManager.enableRescaleNormal();
         // Negating X and Y turns the space 180 degrees about Z; preRenderCallback then scales in
         // this flipped space.
         GlStateManager.scale(-1.0F, -1.0F, 1.0F);
         this.preRenderCallback(entity, partialTicks);
         // Applied after preRenderCallback, so any scale set there also scales this lift.
         GlStateManager.translate(0.0F, -1.5078125F, 0.0F);
         float limbSwingAmount = entity.prevLimbSwingAmount + (entity.limbSwingAmount - entity.prevLimbSwingAmount) * partialTicks;
         // Steps limbSwing back by the part of the tick not yet reached: limbSwing 10, amount 0.5,
         // partialTicks 0.25 give 10 - 0.375 = 9.625.
         float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1.0F - partialTicks);
         if (entity.isChild()) {
            // Tripling the phase makes a child's limbs cycle three times as fast.
            limbSwing *= 3.0F;
         }

         // Only the upper bound is clamped, so the stride amplitude never exceeds a full one.
         if (limbSwingAmount > 1.0F) {
            limbSwingAmount = 1.0F;
         }

         GlStateManager.enableAlpha();
         model.renderExtra(entity, limbSwing, limbSwingAmount, partialTicks);
         model.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, pitch, 0.0625F, entity);
         this.renderLayerPass(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, pitch, 0.0625F);
         // Layers always start with depth writes on, whatever the model pass left.
         GlStateManager.depthMask(true);
         this.renderLayers(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, pitch, 0.0625F);
         GlStateManager.disableRescaleNormal();
      } catch (Exception e) {
         logger.error("Failed to draw an entity", e);
      }

      GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
      GlStateManager.enableTexture2D();
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      GlStateManager.enableCull();
      GlStateManager.popMatrix();
      super.doRender(entity, x, y, z, yaw, partialTicks);
   }

   /** Draws the model, tinted red while the entity is hurt or dying and by the color multiplier. */
   protected void renderLayerPass(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      if (!this.isRenderable(entity)) {
         return;
      }

      if (!this.bindEntityTexture(entity)) {
         return;
      }

      // Brightness is sampled, and computeColor called, with 0 partial ticks.
      int color = this.computeColor(entity, entity.getBrightness(0.0F), 0.0F);
      boolean hurt = entity.hurtTime > 0 || entity.deathTime > 0;
      this.getRenderer().render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
      // The tint runs when the alpha byte is non-zero: 0x80FF8000 has alpha 128, so it draws.
      if (hurt || (color >> 24 & 255) > 0) {
         GlStateManager.disableTexture2D();
         GlStateManager.enableBlend();
         GlStateManager.blendFunc(770, 771);
         // 770 and 771 are source alpha and one minus source alpha; 514 is an equal depth test, so
         // the second draw only colors pixels the first draw left at the same depth, and 515
         // restores less-or-equal.
         GlStateManager.depthFunc(514);
         // Hurt wins over any color multiplier: a red wash at 0.3 alpha.
         if (hurt) {
            GlStateManager.color(1.0F, 0.0F, 0.0F, 0.3F);
         } else {
            // 0x80FF8000 gives red 1.0, green 128/255 (about 0.50), blue 0 and alpha about 0.50.
            GlStateManager.color((float)(color >> 16 & 255) / 255.0F, (float)(color >> 8 & 255) / 255.0F, (float)(color & 255) / 255.0F, (float)(color >> 24 & 255) / 255.0F);
         }
         this.getRenderer().render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
         GlStateManager.depthFunc(515);
         GlStateManager.disableBlend();
         GlStateManager.enableTexture2D();
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      }
   }

   protected void renderLayers(T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      for (Object each : this.layers) {
         RenderLayer layer = (RenderLayer)each;
         layer.render(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
      }
   }

   /** Packed ARGB that tints the model; no tint by default. */
   protected int computeColor(T entity, float brightness, float partialTicks) {
      return 0;
   }

   protected boolean isRenderable(Entity2 entity) {
      return !entity.isInvisible();
   }

   /**
    * Wraps the change into [-180, 180) so the turn takes the short way: prev 350, current 10 gives
    * delta -340, wrapped to 20, and partialTicks 0.5 returns 360; the result itself is not
    * wrapped.
    */
   protected float interpolateRotation(float prev, float current, float partialTicks) {
      float delta = current - prev;
      while (delta < -180.0F) {
         delta += 360.0F;
      }
      while (delta >= 180.0F) {
         delta -= 360.0F;
      }
      return prev + partialTicks * delta;
   }

   protected void renderEntityBase(T entity, double x, double y, double z) {
      GlStateManager.translate((float)x, (float)y, (float)z);
   }

   protected float getAgeInTicks(T entity, float partialTicks) {
      return this.interpolateAngle(entity, partialTicks);
   }

   protected float interpolateAngle(T entity, float partialTicks) {
      // For example, 40 ticks lived and partialTicks 0.25 give 40.25.
      return (float)entity.ticksExisted + partialTicks;
   }

   protected void applyRotations(T entity, float ageInTicks, float bodyYaw, float partialTicks) {
      this.applyLivingRotation(entity, ageInTicks, bodyYaw, partialTicks);
   }

   protected void applyLivingRotation(T entity, float ageInTicks, float bodyYaw, float partialTicks) {
      this.applyEntityTransforms(entity, ageInTicks, bodyYaw, partialTicks);
   }

   protected void applyEntityTransforms(T entity, float ageInTicks, float bodyYaw, float partialTicks) {
      this.applyDeathRotation(entity, ageInTicks, bodyYaw, partialTicks);
   }

   /** Turns the body to its yaw and, while dying, tips it over on its side. */
   protected void applyDeathRotation(T entity, float ageInTicks, float bodyYaw, float partialTicks) {
      GlStateManager.rotate(180.0F - bodyYaw, 0.0F, 1.0F, 0.0F);
      if (entity.deathTime > 0) {
         // Tilt grows with the square root of elapsed death time and reaches full at deathTime +
         // partialTicks of 13.5; deathTime 6 with partialTicks 0 gives sqrt(5 / 20 * 1.6) =
         // sqrt(0.4), about 0.63, or roughly 57 of the default 90 degrees.
         float progress = ((float)entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F;
         progress = (float)Math.sqrt((double)progress);
         if (progress > 1.0F) {
            progress = 1.0F;
         }
         GlStateManager.rotate(progress * this.getDeathMaxRotation(entity), 0.0F, 0.0F, 1.0F);
      }
   }

   protected float getDeathMaxRotation(T entity) {
      return this.getEntityRotationAngle(entity);
   }

   protected float getEntityRotationAngle(T entity) {
      return 90.0F;
   }

   protected void preRenderCallback(T entity, float partialTicks) {
      this.applyPreRenderTransform(entity, partialTicks);
   }

   protected void applyPreRenderTransform(T entity, float partialTicks) {
      this.preRenderScale(entity, partialTicks);
   }

   /**
    * Last link of the preRenderCallback chain; it runs inside the flipped, turned space, before
    * the fixed lift.
    */
   protected void preRenderScale(T entity, float partialTicks) {
   }

   /** Moves held items into place for a model that holds them; nothing by default. */
   public void onRenderComplete() {
   }

   @Override
   protected boolean canRenderName(T entity) {
      return this.shouldRender(entity);
   }

   protected boolean shouldRender(Entity2 entity) {
      // The cast to T is unchecked, so the entity is only checked when shouldRenderName uses it.
      return this.shouldRenderName((T)entity);
   }

   protected boolean shouldRenderName(T entity) {
      // Hides the name of the renderManager's livingPlayer, of invisible entities and of any
      // entity that something is riding.
      return entity != this.renderManager.livingPlayer && !entity.isInvisible() && entity.riddenByEntity == null;
   }
}
