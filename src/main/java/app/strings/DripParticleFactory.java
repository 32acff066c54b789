/*
 * Builds a DripParticle at the given coordinates; the particle ID, speeds and parameters are not
 * passed on.
 */
package app.strings;

public class DripParticleFactory implements ParticleFactory {
	@Override
	public Particle create(int particleID, World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) {
		return new DripParticle(flags, xCoordIn, yCoordIn, zCoordIn);
	}
}
