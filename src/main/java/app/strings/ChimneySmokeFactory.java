/*
 * Builds a SmokeParticle2 at the requested position for each request, passing the three speed
 * values on and ignoring the id and parameters.
 */
package app.strings;

public class ChimneySmokeFactory implements ParticleFactory {

    public static boolean assertionsDisabled;

    @Override
    public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) {
        // The speed arguments are used as motion here.
        return new SmokeParticle2(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
    }

}
