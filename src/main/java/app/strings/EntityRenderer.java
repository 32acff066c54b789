/*
 * Renders leashed creatures on top of the base living-entity renderer: each typed override casts
 * its argument to Creature and forwards to a Creature method. Drawing runs the parent's body
 * render and then renderLeash, which interpolates both the creature and its leash holder by
 * partialTicks and emits two crossed strips between them. Visibility is widened so that a creature
 * whose holder is in view still renders, and name checks go through canDrawLeash. The overrides
 * rely on callers passing a Creature, or the cast throws ClassCastException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class EntityRenderer extends LivingEntityRenderer
{

   private static final long seed = Bootstrap3.create(0x6a883c646490278fL ^ 0x8203008f4ea6fe99L, 0x8997bc4bc187bd4eL ^ 0x8c7d87f881230248L, MethodHandles.lookup().lookupClass()).scale(0xaa18a887bb6f06e8L ^ 0xaa18739ad665c2fcL);
   public static boolean disabled;
   
   /**
    * The body is drawn first, then the leash, and both use the same camera-relative x, y, z.
    */
   public void render(Creature entity, double x, double y, double z, float yaw, float partialTicks)
   {
      super.doRender(entity, x, y, z, yaw, partialTicks);
      this.renderLeash(entity, x, y, z, yaw, partialTicks);
   }
   
   /**
    * Delegates to isVisibleTo, so culling also considers the leash holder's box.
    */
   @Override
   public boolean shouldRender(final Entity2 entity, final Visitor3 visitor, double x, double y, double z)
   {
      return this.isVisibleTo((Creature) entity, visitor, x, y, z);
   }
   
   @Override
   protected boolean shouldRenderName(LivingEntity entity)
   {
      return this.canDrawLeash((Creature) entity);
   }
   
   @Override
   public void doRender(LivingEntity entity, double x, double y, double z, float yaw, float partialTicks)
   {
      this.render((Creature) entity, x, y, z, yaw, partialTicks);
   }
   
   /**
    * Both render entry points funnel into the Creature overload, so body and leash always draw
    * together.
    */
   @Override
   public void render(final Entity2 entity, final double x, final double y, final double z, float yaw, float partialTicks)
   {
      this.render((Creature) entity, x, y, z, yaw, partialTicks);
   }
   
   /**
    * Linear blend where delta 0 gives start and 1 gives end, e.g. lerp(10, 20, 0.25) = 12.5.
    */
   private double lerp(double start, double end, double delta)
   {
      return start + (end - start) * delta;
   }
   
   protected void renderLeash(Creature entity, double x, double y, double z, float yaw, float partialTicks)
   {
      // Skipped in the shadow pass only while Config reports enabled; without a holder there is
      // nothing to draw.
      if(Config.isEnabled() && Shaders.isShadowPass) return;
      final Entity2 vehicle = entity.getLeashHolder();
      if(vehicle == null) return;

      // Lowers the start by half the gap between 1.6 and the eye height, e.g. an eye height of 0.6
      // moves y down 0.5, and an eye height of 1.6 leaves it unchanged.
      y -= (1.6 - (double) entity.getEyeHeight()) * 0.5;
      final Tessellator tessellator = Tessellator.getDefault();
      final BufferBuilder data = tessellator.getData();
      // The holder's yaw and pitch are blended with half of partialTicks, then converted from
      // degrees to radians.
      double animation = this.lerp(vehicle.prevYaw, vehicle.yaw, (double) (partialTicks * 0.5F)) * 0.01745329238474369;
      double angle = this.lerp(vehicle.prevPitch, vehicle.pitch, (double) (partialTicks * 0.5F)) * 0.01745329238474369;
      double yaw_sin = Math.cos(animation);
      double yaw_cos = Math.sin(animation);
      double pitch_sin = Math.sin(angle);
      // With these fixed values the end point lands on the holder's interpolated x and z, 0.25
      // above 0.7 of its eye height.
      if(vehicle instanceof PhysicalEntity)
      {
         yaw_sin = 0.0D;
         yaw_cos = 0.0D;
         pitch_sin = -1.0D;
      }
      double pitch_cos = Math.cos(angle);
      // Holder end point: the interpolated position is moved 0.7 along one rotation term and 0.5
      // along the other scaled by the pitch cosine; y sits at 70% of eye height, minus half the
      // pitch sine and 0.25.
      double target_x = this.lerp(vehicle.prevPosX, vehicle.posX, partialTicks) - yaw_sin * 0.7 - yaw_cos * (double) 0.5F * pitch_cos;
      double target_y = this.lerp(vehicle.prevPosY + (double) vehicle.getEyeHeight() * 0.7, vehicle.posY + (double) vehicle.getEyeHeight() * 0.7, partialTicks) - pitch_sin * (double) 0.5F - (double) 0.25F;
      double target_z = this.lerp(vehicle.prevPosZ, vehicle.posZ, partialTicks) - yaw_cos * 0.7 + yaw_sin * (double) 0.5F * pitch_cos;
      // Attachment point on the creature, a quarter turn past its interpolated body yaw, at 0.4 of
      // its width from the center.
      double angle_offset = this.lerp((double) entity.prevBodyYaw, (double) entity.bodyYaw, (double) partialTicks) * 0.01745329238474369 + (Math.PI / 2D);
      double cos_offset = Math.cos(angle_offset) * (double) entity.width * 0.4;
      double sin_offset = Math.sin(angle_offset) * (double) entity.width * 0.4;
      double final_target_x = this.lerp(entity.prevPosX, entity.posX, partialTicks) + cos_offset;
      double final_target_y = this.lerp(entity.prevPosY, entity.posY, partialTicks);
      double final_target_z = this.lerp(entity.prevPosZ, entity.posZ, partialTicks) + sin_offset;
      // The camera-relative start gets the same sideways shift as the world-space start, so both
      // describe the same point.
      x += cos_offset;
      z += sin_offset;
      // Span from creature to holder in world space; each vertex adds a fraction of it to the
      // camera-relative start.
      float delta_x = (float) (target_x - final_target_x);
      float delta_y = (float) (target_y - final_target_y);
      float delta_z = (float) (target_z - final_target_z);
      GlStateManager.pushState();
      GlStateManager.enableBlend();
      GlStateManager.disableTexture();
      // The shader begin and end hooks wrap both strips when Config is enabled.
      boolean lightFlag = Config.isEnabled();
      if(lightFlag) ShadersRender.beginLeash();

      final double step = 0.025;
      data.begin(5);
      int i;
      // Runs 25 steps, i = 0 to 24, each writing two vertices 0.025 apart; the color alternates
      // per step, so the leash shows bands.
      for(i = 0; i <= 24; ++i)
      {
         if(i % 2 == 0)
         {
            data.setRgbaFloat(0.5F, 0.4F, 0.3F, 1.0F);
         }
         else
         {
            data.setRgbaFloat(0.35F, 0.28F, 0.21000001F, 1.0F);
         }
         // t = i/24 runs from 0 to 1. The vertical offset is delta_y*(t*t+t)/2 plus (24-i)/18 +
         // 0.125: about 1.458 at i = 0, 0.375*delta_y + 0.792 at i = 12, and delta_y + 0.125 at i
         // = 24, so the cord bends and ends 0.125 above the holder point.
         float target = (float) i / 24;

         data.writeVertex((double) x + (double) delta_x * (double) target + 0.0, (double) y + (double) delta_y * (double) (target * target + target) * 0.5 + (double) ((24.0F - (float) i) / 18.0F + 0.125F), (double) z + (double) delta_z * (double) target);
         data.writeVertex((double) x + (double) delta_x * (double) target + 0.025, (double) y + (double) delta_y * (double) (target * target + target) * 0.5 + (double) ((24.0F - (float) i) / 18.0F + 0.125F) + 0.025, (double) z + (double) delta_z * (double) target);
      }
      tessellator.process();
      // In the second strip each pair is offset in y and z instead of x and y, so it crosses the
      // first strip.
      data.begin(5);
      for(i = 0; i <= 24; ++i)
      {
         if(i % 2 == 0)
         {
            data.setRgbaFloat(0.5F, 0.4F, 0.3F, 1.0F);
         }
         else
         {
            data.setRgbaFloat(0.35F, 0.28F, 0.21000001F, 1.0F);
         }
         float target = (float) i / 24;
         data.writeVertex((double) x + (double) delta_x * (double) target + 0.0, (double) y + (double) delta_y * (double) (target * target + target) * 0.5 + (double) ((24.0F - (float) i) / 18.0F + 0.125F) + 0.025, (double) z + (double) delta_z * (double) target);
         data.writeVertex((double) x + (double) delta_x * (double) target + 0.025, (double) y + (double) delta_y * (double) (target * target + target) * 0.5 + (double) ((24.0F - (float) i) / 18.0F + 0.125F), (double) z + (double) delta_z * (double) target + 0.025);
      }
      tessellator.process();
      if(Config.isEnabled()) ShadersRender.endLeash();
      GlStateManager.disableBlend();
      GlStateManager.enableTexture();
      GlStateManager.popMatrix();
   }

   /**
    * Visible if the parent test passes; otherwise only a leashed creature with a non-null holder
    * can still show, decided by whether the visitor accepts the holder's bounding box.
    */
   public boolean isVisibleTo(Creature entity, Visitor3 visitor, double x, double y, double z)
   {
      if(super.shouldRender(entity, visitor, x, y, z)) return true;
      else if(!entity.getLeashed() || entity.getLeashHolder() == null) return false;
      else return visitor.visitBox(entity.getLeashHolder().getBoundingBox());
   }

   public EntityRenderer(EntityRenderManager renderManager, ModelBase modelBase, float shadowSize)
   {
      super(renderManager, modelBase, shadowSize);
   }
   
   @Override
   protected boolean shouldRender(Entity2 entity)
   {
      return this.canDrawLeash((Creature) entity);
   }

   /**
    * Splits the packed brightness into a remainder and a quotient by constant divisors and passes
    * them, as floats, as the two lightmap coordinates.
    */
   public void renderOverlay(Creature entity, float partialTicks)
   {
      int brightnessForRender;
      brightnessForRender = (entity.getBrightnessForRender(partialTicks));
      int i = brightnessForRender % (int) ((long) -1015723093 ^ -1015788629);
      int j = brightnessForRender / (int) ((long) 1421307880 ^ 1421242344);
      float lightmapX = (float) i;
      float lightmapY = (float) j;
      TextureBinder.setLightmapCoords(TextureBinder.lightmap, lightmapX / 1.0F, lightmapY / 1.0F);
   }

   /**
    * Requires the parent name check. After that a sneaking creature passes and one without a
    * custom name fails, and the rest pass only if it is renderManager.livingPlayer.
    */
   protected boolean canDrawLeash(Creature entity)
   {
      if(!super.shouldRenderName(entity)) return false;
      if(entity.isSneaking()) return true;
      if(!entity.hasCustomName()) return false;
      return entity == renderManager.livingPlayer;
   }
}
