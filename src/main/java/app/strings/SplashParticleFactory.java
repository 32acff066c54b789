/*
 * Ignores the id and params and builds a SplashParticle at default scale 1 from position and
 * velocity.
 */
package app.strings;

public class SplashParticleFactory implements ParticleFactory
{
    @Override
    public Particle create(int id, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] params)
    {
        return new SplashParticle(flags, x, y, z, velX, velY, velZ);
    }
}
