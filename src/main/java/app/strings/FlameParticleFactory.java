/*
 * Builds a FlameParticle and passes the three speed arguments as its red, green and blue values.
 * particleId and parameters are ignored.
 */
package app.strings;

public class FlameParticleFactory implements ParticleFactory
{
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    return new FlameParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, (float)xSpeedIn, (float)ySpeedIn, (float)zSpeedIn);
 }
}
