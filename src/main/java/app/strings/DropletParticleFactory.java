/*
 * Factory that makes a DropletParticle at the given position, ignoring the id, the speeds and the
 * extra args.
 */
package app.strings;

public class DropletParticleFactory implements ParticleFactory {
    public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleId, World world, double x, double y, double z, double speedX, double speedY, double speedZ, int[] args) {
        return new DropletParticle(world, x, y, z);
    }
}
