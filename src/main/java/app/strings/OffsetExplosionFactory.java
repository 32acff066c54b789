/*
 * Builds an ExplosionParticle from the given position and speeds, then sets a fixed frame offset
 * so tick() picks from a shifted texture range. particleId and parameters are unused.
 */
package app.strings;

public class OffsetExplosionFactory implements ParticleFactory
{
 public static boolean assertionsDisabled;

 @Override
 public Particle create(int particleId, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
 {
    ExplosionParticle explosionparticle = new ExplosionParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
    explosionparticle.setOffset(1518670848 ^ 1518670992);
    return explosionparticle;
 }
}
