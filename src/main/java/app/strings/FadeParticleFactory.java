/*
 * Builds a FadeParticle from the given position and speeds; the particle ID and parameters are not
 * used.
 */
package app.strings;

public class FadeParticleFactory implements ParticleFactory {
	@Override
	public Particle create(int particleID, World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) {
		return new FadeParticle(flags, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
	}
}
