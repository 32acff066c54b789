/*
 * Factory that ignores the id and args and passes position and velocity to a new ParticleRain.
 */
package app.strings;

public class ParticleRainFactory implements ParticleFactory
{
	public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleID, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] args)
    {
        return new ParticleRain(flags, x, y, z, velX, velY, velZ);
    }
}
