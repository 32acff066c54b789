/*
 * Builds an ExplosionParticle, shrinks it with multiplySize(0.15F) and colours it from the three
 * speed arguments. Those arguments also drive the constructor's motion setup, and particleId and
 * parameters are ignored.
 */
package app.strings;

public class ScaledExplosionFactory implements ParticleFactory {
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    ExplosionParticle explosionparticle = new ExplosionParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
    explosionparticle.multiplySize(0.15F);
    explosionparticle.setColor((float)xSpeedIn, (float)ySpeedIn, (float)zSpeedIn);
    return explosionparticle;
 }
}
