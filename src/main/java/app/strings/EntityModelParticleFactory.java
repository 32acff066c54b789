/*
 * Factory that ignores the id, the velocity and args, and builds an EntityModelParticle at the
 * given position.
 */
package app.strings;

public class EntityModelParticleFactory implements ParticleFactory
{
	public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleID, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] args)
    {
    	return new EntityModelParticle(flags, x, y, z);
    }
}
