/*
 * Makes a dust particle at the given place and motion, ignoring the id and colour arguments.
 */
package app.strings;

public class FadeParticleFactory2 implements ParticleFactory {
	public static boolean guardFlag;

	@Override
	public Particle create(int id, World flags, double x, double y, double z, double motionX,
			double motionY, double motionZ, int[] colors) {
		return new DustParticle(flags, x, y, z, motionX, motionY, motionZ);
	}
}
