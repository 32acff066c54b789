/*
 * Ignores velocity, id and params and builds a TerrainParticle of Items.fragment with metadata 0.
 */
package app.strings;

public class TerrainParticleFactoryA implements ParticleFactory
{
    @Override
    public Particle create(int particleId, World particleFlags, double x, double y, double z, double velocityX, double velocityY, double velocityZ, int[] params)
    {
        return new TerrainParticle(particleFlags, x, y, z, Items.fragment);
    }
}
