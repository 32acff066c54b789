/*
 * Builds a TerrainParticle for item id params[0]; the metadata is params[1] or 0, or the params
 * length when the flag is set.
 */
package app.strings;

public class TerrainParticleFactory implements ParticleFactory
{
    @Override
    public Particle create(int id, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] params)
    {
        int flag = Flags.nextFlags();
        return new TerrainParticle(flags, x, y, z, velX, velY, velZ, Item.fromId(params[0]), flag != 0 ? params.length : params.length > 1 ? params[1] : 0);
    }
}
