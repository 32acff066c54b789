/*
 * Creates a FadingParticle2 at the given point with the default 2.0 scale; id and colors are not
 * used.
 */
package app.strings;

public class RisingParticleFactory implements ParticleFactory {
	public static boolean guardFlag;

	@Override
	public Particle create(int id, World flags, double x, double y, double z, double motionX,
			double motionY, double motionZ, int[] colors) {
		return new FadingParticle2(flags, x, y, z, motionX, motionY, motionZ);
	}
}
