/*
 * Builds a TrailParticle at the given position and velocity, scales it to 0.99, and sends its
 * copies to the game client's shared particle manager.
 */
package app.strings;

public class TrailParticleFactory implements ParticleFactory {
	public static boolean assertionsDisabled;

	@Override
	public Particle create(int i, World world, double x, double y, double z, double vx, double vy, double vz, int[] aint) {
		Particle fireworksspark = new TrailParticle(world, x, y, z, vx, vy, vz, GameClient.getInstance().particleManager);
		fireworksspark.setScale(0.99F);
		return fireworksspark;
	}
}
