/*
 * Particle that draws a living entity's model, and only once onUpdate has lazily created a reset
 * Dolphin for it. render places the model relative to the viewing entity's yaw and pitch. It draws
 * with blending, a fixed lightmap level and an alpha that rises and falls with the particle's
 * life. The constructor fixes the particle in place, with no gravity or motion.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

/*
 * Particle that renders an entity model in front of the camera.
 */
public class EntityModelParticle extends Particle
{
    private LivingEntity renderedEntity;
	public static boolean assertionsDisabled;
    private static final long decryptKey = Bootstrap3.create(0x6940e624c8487058L ^ 0xeb516897294ad00bL, 0xf2633641338b35bdL ^ 0x10e85e7060eb3ebfL, MethodHandles.lookup().lookupClass())
            .scale(0xd7b79d6e156dc7b9L ^ 0xd7b70b5073608606L);

    /**
     * Renders the particle
     */
    @Override
    public void render(BufferBuilder bb, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
    {
    	long key = decryptKey ^ (0xe21c74e83b09868aL ^ 0xe21c42027681f750L);

        // Before the first onUpdate there is no entity, so nothing is drawn.
        if (this.renderedEntity != null)
        {
            EntityRenderManager e = GameClient.getInstance().getRenderManager();
            e.setRenderPosition(viewOffsetX, viewOffsetY, viewOffsetZ);

            float fadeFraction = 0.42553192f;
            // Life fraction, e.g. age 10, partialTicks 0.5 and maxAge 20 give 0.525.
            float progress = ((float)this.age + partialTicks) / (float)this.maxAge;
            float fixedLightingValue = 240.0F;

            GlStateManager.setDepthMask( (  1436080659L ^  1436080658L )  != 0);
            GlStateManager.enableBlend();
            GlStateManager.disableLighting();
            GlStateManager.blendFunc(-517168688 ^ -517168430, 1062793084 ^ 1062792319);
            
            // Both lightmap coordinates are forced to 240, so world light has no effect on the
            // model.
            OpenGlHelper.setLightmapCoords(OpenGlHelper.lightmapTexture, fixedLightingValue, fixedLightingValue);

            GlStateManager.pushMatrix();
            // Alpha is 0.05 at birth and death and peaks at 0.55 when progress is 0.5.
            GlStateManager.color(1.0f, 1.0f, 1.0f, 0.05f + 0.5f * MathHelper.fastSin(progress * 3.1415927f));
            GlStateManager.translate(0.0f, 1.8f, 0.0f);
            GlStateManager.rotate(180.0f - entity.yaw, 0.0f, 1.0f, 0.0f);
            float customTimeFactor = 150.0f;
            // The tilt sweeps back 150 degrees over the particle's life, offset by the viewer's
            // pitch.
            GlStateManager.rotate(60.0f - customTimeFactor * progress - entity.pitch, 1.0f, 0.0f, 0.0f);
            GlStateManager.translate(0.0f, -0.4f, -1.5f);
            GlStateManager.scale(fadeFraction, fadeFraction, fadeFraction);

            // These yaw fields are zeroed every frame, so only the matrix rotations above orient
            // the model.
            this.renderedEntity.bodyYaw = 0.0f;
            this.renderedEntity.yaw = 0.0f;
            this.renderedEntity.prevHeadYaw = this.renderedEntity.prevYaw = 0.0f;
            e.doRenderEntity(this.renderedEntity, 0.0D, 0.0D, 0.0D, 0.0f, partialTicks);
            // Pop restores the matrix pushed above, so the transforms affect only this entity.
            GlStateManager.popMatrix();

            GlStateManager.disableLighting();
        }
    }
    
    @Override
    public void onUpdate()
    {
    	long key = decryptKey ^ (0x190803a846196d5aL ^ 0x1908707152e37d3cL);

        super.onUpdate();

        // The entity is created on the first update only; later updates reuse it.
        if (this.renderedEntity == null)
        {
            Dolphin entityhorse = new Dolphin(this.world);
         
            entityhorse.resetState();

            this.renderedEntity = entityhorse;
        }
    }

    @Override
    public int getRenderPass()
    {
        return 1212759391 ^ 1212759388;
    }
    
    protected EntityModelParticle(World flags, double x, double y, double z)
    {
        super(flags, x, y, z, 0.0D, 0.0D, 0.0D);
        gravity = 0.0f;
        motionX = motionY = motionZ = 0.0D;
        red = green = blue = 1.0f;
        maxAge = -421464441 ^ -421464423;
    }
}
