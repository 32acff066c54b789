/*
 * Builds an ExplosionParticle with its default frame offset, colour and size. particleId and
 * parameters are not used.
 */
package app.strings;

public class PlainExplosionFactory implements ParticleFactory
{
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    return new ExplosionParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
 }
}
