package app.strings;

public class EnchantParticleFactory implements ParticleFactory
{
    public static boolean debugChecksOff;

    @Override
    public Particle create(int particleID, World event, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int[] parameters) {
    	// Speeds are passed on as the offset from the origin, not as a velocity.
    	return new SmokeParticle5(event, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
