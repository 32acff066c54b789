package app.strings;

/**
 * The bright flash where a firework bursts: a large soft glow that swells and fades within four
 * ticks.
 */
public class FlashParticle extends Particle {
    public FlashParticle(World world, double x, double y, double z) {
        super(world, x, y, z);
        this.maxAge = 4;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 viewer, float partialTick, float rotX, float rotY, float rotZ, float eyeRotX, float eyeRotY) {
        float progress = ((float)this.age + partialTick - 1.0F) * 0.25F;
        this.size = 7.1F * (float)Math.sin(progress * Math.PI);
        this.scale = 0.6F - progress * 0.5F;
        super.render(buffer, viewer, partialTick, rotX, rotY, rotZ, eyeRotX, eyeRotY);
    }
}
