package app.strings;

public class CloudParticleFactory implements ParticleFactory
{

	@Override
	public Particle create(int id, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] params)
	{
		// Velocity is passed unchanged; params are ignored.
		return new FlameParticle3(flags, x, y, z, velX, velY, velZ);
	}
	
}
