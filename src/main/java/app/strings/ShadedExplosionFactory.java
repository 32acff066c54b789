/*
 * Builds an ExplosionParticle with a fixed frame offset and a tint where red equals blue and green
 * is zero.
 */
package app.strings;

public class ShadedExplosionFactory implements ParticleFactory
{
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    ExplosionParticle explosionparticle = new ExplosionParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
    explosionparticle.setOffset(14445834 ^ 14445978);
    // Brightness is f = draw * 0.5 + 0.35. For example, a draw of 0.4 gives f = 0.55, so red and
    // blue are both 0.55.
    float f = worldIn.random.nextFloat() * 0.5F + 0.35F;
    explosionparticle.setColor(1.0F * f, 0.0F * f, 1.0F * f);
    return explosionparticle;
 }
}
