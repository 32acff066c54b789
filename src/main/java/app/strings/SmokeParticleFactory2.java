/*
 * Makes a SmokeParticle4 at the given spot and speed for the client's pipeline; the id and extra
 * arguments are ignored.
 */
package app.strings;

public class SmokeParticleFactory2 implements ParticleFactory {
    public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleId, World world, double x, double y, double z, double speedX, double speedY, double speedZ, int[] args) {
        return new SmokeParticle4(GameClient.getInstance().getPipeline(), world, x, y, z, speedX, speedY, speedZ);
    }
}
