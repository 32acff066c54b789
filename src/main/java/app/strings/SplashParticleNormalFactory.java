/*
 * Creates SplashParticle2 with Material.indexedModifier and ignores the ID, speeds and parameters,
 * so it takes the non-special tint and landing path.
 */
package app.strings;

public class SplashParticleNormalFactory implements ParticleFactory
{
	public static boolean debugChecksOff;

	@Override
	public Particle create(int particleID, World event, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		return new SplashParticle2(event, x, y, z, Material.indexedModifier);
	}
}
