/*
 * Builds a SmokeParticle from position and speeds; the particle ID and parameters are dropped.
 */
package app.strings;

public class SmokeParticleFactory implements ParticleFactory {
	@Override
	public Particle create(int particleID, World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) {
		return new SmokeParticle(flags, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
	}
}
