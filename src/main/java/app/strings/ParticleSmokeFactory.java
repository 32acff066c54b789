/*
 * Factory that ignores the id and args and passes position and velocity to a new ParticleSmoke.
 */
package app.strings;

public class ParticleSmokeFactory implements ParticleFactory
{
	public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleID, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] args)
    {
        return new ParticleSmoke(flags, x, y, z, velX, velY, velZ);
    }
}
