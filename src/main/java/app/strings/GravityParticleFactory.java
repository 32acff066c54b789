/*
 * Builds a GravityParticle from the given position and velocity, ignoring the integer and array
 * arguments.
 */
package app.strings;

public class GravityParticleFactory implements ParticleFactory {
	public static boolean assertionsDisabled;

	@Override
	public Particle create(int i, World world, double x, double y, double z, double vx, double vy, double vz, int[] aint) {
		Particle fireworksspark = new GravityParticle(world, x, y, z, vx, vy, vz);
		return fireworksspark;
	}
}
