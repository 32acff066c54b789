/*
 * Builds a flame particle from the given position and motion, then replaces its texture index and
 * sets its color to full white before returning it.
 */
package app.strings;

public class BurstFlameFactory implements ParticleFactory {
    public static boolean assertionsDisabled;

    @Override
    public Particle create(int i, World world, double x, double y, double z, double motionX, double motionY, double motionZ, int[] extra) {
        FlameParticle2 particle = new FlameParticle2(world, x, y, z, motionX, motionY, motionZ);
        particle.setTextureIndex((int) (0L ^ 288910808L ^ 288910730L));
        particle.setColor(1.0F, 1.0F, 1.0F);

        return particle;
    }

}
