/*
 * Builds a default splash particle, keeps blue but scales red to 0.3 and green to 0.8 of their
 * random start, then advances one frame.
 */
package app.strings;

public class SplashParticleSpawner implements ParticleFactory
{
    @Override
    public Particle create(int particleId, World particleFlags, double x, double y, double z, double velocityX, double velocityY, double velocityZ, int[] params)
    {
        SplashParticle particle = new SplashParticle(particleFlags, x, y, z, velocityX, velocityY, velocityZ);
        particle.setColor(particle.getRed() * 0.3F, particle.getGreen() * 0.8F, particle.getBlue());
        particle.advanceFrame();
        return particle;
    }
}
