/*
 * Builds an ExplosionParticle and also uses the three speed arguments as its red, green and blue.
 * The same values still feed the constructor's zero test and vertical speed.
 */
package app.strings;

public class PositionedExplosionFactory implements ParticleFactory
{
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    ExplosionParticle explosionparticle = new ExplosionParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
    explosionparticle.setColor((float)xSpeedIn, (float)ySpeedIn, (float)zSpeedIn);
    return explosionparticle;
 }
}
